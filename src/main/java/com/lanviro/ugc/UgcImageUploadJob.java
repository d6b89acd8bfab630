/*
 * Uploads one user-chosen image as a background job: execute first copies the image to a temp file
 * when its path is an http URL, then scales it down to fit 1024 pixels on its long side, then
 * posts it as a multipart form with the user's id and caption. Start, progress, completion and
 * error are announced through app events that carry the job itself, so listeners read state and
 * progress from it. The cancelled flag is checked between steps, and cancel also stops a running
 * uploader. loadThumbnail can run alongside execute and waits on the downloaded copy for remote
 * images.
 */
package com.lanviro.ugc;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import app.Callback;

import com.miritix.ThreadPoolManager;
import com.miritix.Ui;
import com.miritix.Units;
import com.miritix.app.App;
import com.miritix.ui.CmsApp;
import com.miritix.ui.Rap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UgcImageUploadJob extends BackgroundJobService.BaseJob
    implements Callback<HttpURLConnection>, HttpMultipartUploader.FileProgressListener {

  public static  final String EVENT_UPLOAD_START = UgcImageUploadJob.class.getName() + ".uploadStart";
  public static  final String EVENT_UPLOAD_COMPLETE = UgcImageUploadJob.class.getName() + ".uploadComplete";
  public static  final String EVENT_UPLOAD_ERROR = UgcImageUploadJob.class.getName() + ".uploadError";
  public static  final String EVENT_PROGRESS = UgcImageUploadJob.class.getName() + ".progress";

  /**
   * Longest allowed edge in pixels after resizing; images already within it keep a scale of 1.
   */
  private static final float MAX_SIZE = 1024f;
  private String file;
  private File downloadedFile;
  private File resizedImage;
  /**
   * No code in this class changes it, so resizing runs unless resizedImage is already set.
   */
  private boolean resize = true;
  /**
   * Set by cancel and read by execute and by the thumbnail loop.
   */
  private boolean cancelled;
  private String caption;
  private HttpMultipartUploader uploader;
  public static final String IMAGE_UPLOAD_GROUP = "ugc_image_uploads";

  public enum State {
    CREATED,
    INPROGRESS,
    COMPLETE,
    ERROR,
  }

  private float progress = 0;

  /**
   * CREATED at construction, INPROGRESS while execute runs, then COMPLETE or ERROR; cancel also
   * sets COMPLETE.
   */
  State state;

  /**
   * The file string, a local path or an http URL, doubles as the job id, and every job joins the
   * shared upload group.
   */
  public UgcImageUploadJob( String file) {
    super();
    this.file = file;
    setId(file);
    setGroup(IMAGE_UPLOAD_GROUP);
    this.state = State.CREATED;
  }

  public String getCaption() {
    return caption;
  }

  /**
   * Built from the CMS config when the instance is created, not on each upload.
   */
  String url = CmsApp.config().svcUrl() + "UGCUploadImage.ashx";

  public State getState() {
    return state;
  }

  /**
   * Steps run in the order download, resize, upload, and each is skipped once cancelled is true;
   * any exception moves the job to ERROR and fires the error event.
   */
  @Override
  public void execute() {
    App.log().debug(this, "executing... %s", file);
    try {
      if (cancelled) return;
      state = State.INPROGRESS;
      App.events().trigger(EVENT_UPLOAD_START, this);
      // Remote images are copied to a temp file so resizing and upload can read them from disk.
      if (!cancelled && isRemoteFile()) {
        downloadedFile = downloadFile(file);
      }
      // When no resized file is produced, resizedImage stays null and upload falls back to the
      // downloaded or original file.
      if (!cancelled && resizedImage == null && resize) {
        resize();
      }
      if (!cancelled)
      {
        upload();
        // Uploader failures reach onError, which sets ERROR instead of throwing, so the state is
        // read after upload returns to pick the event.
        if (state == State.ERROR) {
          App.events().trigger(EVENT_UPLOAD_ERROR, this);
        } else {
          state = State.COMPLETE;
          App.events().trigger(EVENT_UPLOAD_COMPLETE, this);
        }
      }
      if (downloadedFile != null) {
        downloadedFile = null;
      }
      if (resizedImage != null) {
        resizedImage = null;
      }
    } catch (Exception e) {
      state = State.ERROR;
      App.log().error(this, e);
      onError(e);
      App.events().trigger(EVENT_UPLOAD_ERROR, this);
    }
    // Runs after the try, so the base job finishes after success, cancellation and failure alike.
    super.execute();
  }

  /**
   * Any path starting with "http", including https URLs, is treated as remote.
   */
  public boolean isRemoteFile() {
    return file.startsWith("http");
  }

  /**
   * Streams the response body in 1 KB chunks into a new temp file and returns that file;
   * contentLength is -1 when the server sends no length and is used only for logging.
   */
  private File downloadFile(String url) throws Exception {
    File location = PhotoUtils.createTempFile();
    App.log().debug(this, "downloading file: %s to  %s", url, location);
    URL u = new URL(url);
    HttpURLConnection c = (HttpURLConnection) u.openConnection();
    c.setRequestMethod("GET");
    c.setDoOutput(false);
    c.connect();
    InputStream in = c.getInputStream();
    FileOutputStream fos = new FileOutputStream(location);
    byte[] buffer = new byte[1024];
    int bytesRead = 0;
    int downloadedSize = 0;
    int contentLength = c.getContentLength();
    while ((bytesRead = in.read(buffer)) > 0) {
      fos.write(buffer, 0, bytesRead);
      downloadedSize = downloadedSize + bytesRead;
      App.log().debug(this, "downloadedSize: %s of %s", downloadedSize, contentLength);
    }
    fos.close();
    in.close();
    App.log().debug(this, "download complete %s to  %s", url, location);
    return location;
  }

  /**
   * Reads dimensions from the downloaded copy if there is one, otherwise from the original path.
   * For a portrait 3000x4000 image the height governs: scale = 1024/4000 = 0.256, target 768x1024;
   * other orientations use width, so 4000x3000 becomes 1024x768, and 800x600 keeps scale 1.
   */
  private void resize() throws Exception {
    String f = file;
    if (downloadedFile != null ) {
      f = downloadedFile.getAbsolutePath();
    }
    App.log().debug(this, "reszing file: %s", f);
    int[] imageInfo = PhotoUtils.getImageSize(f);
    int width = imageInfo[0];
    int height = imageInfo[1];
    PhotoUtils.Orientation orientation = PhotoUtils.getOrientation(imageInfo);
    float scale = 1.0f;
    switch (orientation) {
      case Portrait:
        if (height > MAX_SIZE) {
          scale = MAX_SIZE / height;
        }
        break;
      default:
        if (width > MAX_SIZE) {
          scale = MAX_SIZE / width;
        }
        break;
    }
    App.log().debug(this, "scale %s %s %s", scale, width, height);
    resizedImage = PhotoUtils.createTempFile();
    App.log().debug(this, "temp file %s ", resizedImage.getAbsolutePath());
    width = (int) (imageInfo[0] * scale);
    height = (int) (imageInfo[1] * scale);
    Bitmap bitmap = PhotoUtils.loadSampledBitmap(f, width, height);
    App.log().debug(this, "sample succeeded");
    boolean rt = PhotoUtils.compress(bitmap, resizedImage, 90);
    // Quality 90; if compression fails, the temp file is deleted and resizedImage cleared, so the
    // upload uses the unscaled image.
    if (!rt) {
      App.log().debug(this, "compress failed");
      deleteFile(resizedImage);
      resizedImage = null;
    }
  }


  /**
   * Delete failures are only printed, never rethrown.
   */
  public static void deleteFile(File f) {
    if (f != null && f.exists()) {
      try {
        f.delete();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Prefers the resized file, then the downloaded copy, then the original path. The uploader is
   * kept in a field so cancel can stop it, and this job receives its result, error and per-file
   * progress callbacks.
   */
  private void upload() {
    String toUpload = file;
    if (resizedImage != null ) {
      toUpload = resizedImage.getAbsolutePath();
    } else if (downloadedFile != null) {
      toUpload = downloadedFile.getAbsolutePath();
    }
    App.log().debug(this, "uploading file: %s", toUpload);
    uploader = new HttpMultipartUploader( url).callback( this);
    uploader
        .addForm("rapUserId", Rap.user().getRapUserId())
        .addForm("caption", caption)
        .addForm("siteName", "news24")
        .addForm("topic", "")
        .addFile("file", new File(toUpload), this)
        .upload();
  }

  /**
   * Only logs the HTTP status and fires a photo-upload event with the original file string; it
   * leaves state unchanged.
   */
  @Override public void onResult(HttpURLConnection result) {
    try {
      App.log().debug(this, "onResult %s", result.getResponseCode());
      App.log().debug(this, "onResult %s", result.getResponseMessage());
      App.events().trigger("ugc.photo.upload", file);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Marks the job ERROR; execute reads that state to fire the error event instead of completion.
   */
  @Override public void onError(Throwable e) {
    App.log().debug(this, "onError %s", e);
    App.log().error(this, e);
    state = State.ERROR;
  }
  /**
   * Runs on the shared thread pool. For a remote image it polls once a second for the downloaded
   * copy and reports a timeout error after 60 tries; it then decodes a bitmap sampled to about
   * 100dp square and delivers it on the UI thread, while errors go to the callback from the
   * background thread.
   */
  public void loadThumbnail(final Callback<Bitmap> callback) {
    new AsyncTask<Void, Void, Void>() {
      @Override protected Void doInBackground(Void... params) {
        try {
          File f = new File(file);
          int timeout = 0;
          while (isRemoteFile() && downloadedFile == null) {
            if (cancelled) return null;
            if (downloadedFile != null) {
              f = downloadedFile;
              break;
            }
            timeout += 1;
            if (timeout >= 60) {
              callback.onError(new Exception("Create thumbnail for " + file + " download timedout"));
              return null;
            }
            try {
              Thread.sleep(1000);
            } catch (Exception e) {
              // keep waiting for the download
            }
          }
          f = downloadedFile != null ? downloadedFile : f;
          final Bitmap bmp = PhotoUtils.loadSampledBitmap(f.getAbsolutePath(), Units.dp(100), Units.dp(100));
          Ui.runOnUiThread(new Runnable() {
            @Override public void run() {
              callback.onResult(bmp);
            }
          });
        } catch (Exception e) {
          callback.onError(e);
        }
        return null;
      }
    }.executeOnExecutor(ThreadPoolManager.getThreadPool());
  }

  @Override
  public void onProgress(HttpMultipartUploader uploader, File f, long uploadedSize, long fileSize) {
    // Converts bytes to a percentage: 512 of 2048 bytes gives 0.25, stored as 25.
    float progress = (float) uploadedSize / fileSize;
    setProgress(progress * 100);
    App.events().trigger(EVENT_PROGRESS, UgcImageUploadJob.this);
  }

  public float getProgress() {
    return progress;
  }

  public void setProgress(float progress) {
    this.progress = progress;
  }

  public void setCaption(String caption) {
    this.caption = caption;
  }

  /**
   * Sets the flag that execute checks between steps and stops an active uploader; the state
   * becomes COMPLETE, not ERROR.
   */
  public void cancel() {
    App.log().debug(this, "cancel");
    cancelled = true;
    if (uploader != null) {
      App.log().debug(this, "uploader cancel");
      uploader.cancel();
    } else {
      App.log().debug(this, "no uploader to cancel");
    }
    state = State.COMPLETE;
  }
}
