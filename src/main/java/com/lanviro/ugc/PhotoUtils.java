/*
 * Static helpers for the photo upload flow: launching the camera into a new file, turning a
 * chooser result into a path, reading an image's size and classifying its shape, decoding a
 * downsampled bitmap turned upright from its EXIF tag, writing JPEGs and making square thumbnails.
 * takePicture gets its output file from createTempFile and returns that path, which the caller
 * decodes once the camera reports back. loadSampledBitmap reads the bounds first, gets a reduction
 * factor from calculateInSampleSize, decodes, then applies getExifTransformMatrix.
 */
package com.lanviro.ugc;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;

import com.miritix.app.App;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoUtils {

    public static enum Orientation {
        Landscape, Portrait, Square
    }

    /**
     * The path is returned before the camera writes anything; the file already exists, empty,
     * because File.createTempFile creates it. The caller must keep this path to read the photo
     * when the result for requestCode arrives.
     */
    public static String takePicture(Activity activity, int requestCode) throws Exception {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = createTempFile();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        activity.startActivityForResult(intent, requestCode);
        return file.getAbsolutePath();
    }

    /**
     * Returns defaultReturnValue when the result intent carries no data URI; otherwise
     * FileUtils.getPath resolves the URI.
     */
    public static String getPathImageChooserIntentResponse(Activity activity, Intent data,
                                                           String defaultReturnValue) {
        if (data.getData() == null) {
            return defaultReturnValue;
        }
        return FileUtils.getPath(activity, data.getData());
    }

    /**
     * sizes is {width, height} as from getImageSize. The shape is Square when the sides differ by
     * less than 1% of the larger one: 1000x995 differs by 5, below 10, so Square; 1000x980 differs
     * by 20, so Landscape.
     */
    public static PhotoUtils.Orientation getOrientation(int[] sizes) {
        if (Math.abs(sizes[0] - sizes[1]) < Math.max(sizes[0] * 0.01, sizes[1] * 0.01)) {
            return Orientation.Square;
        } else if (sizes[0] > sizes[1]) {
            return Orientation.Landscape;
        }
        return Orientation.Portrait;
    }

    public static int[] getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode allocates no pixels and only fills outWidth and outHeight.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * On OutOfMemoryError with tryagain set, it logs, calls App.freeMemory and retries once with
     * tryagain false, so there is at most one retry. A second failure, or a first one with
     * tryagain false, returns null.
     */
    public static Bitmap loadSampledBitmap(String targetPath, int reqWidth, int reqHeight, boolean tryagain) {
        try {
            App.log().debug(PhotoUtils.class, "loadSampledBitmap: %s %s %s", targetPath, reqWidth, reqHeight);
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(targetPath, options);
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            options.outHeight = reqHeight;
            options.outWidth = reqWidth;
            // Must be cleared, or the second decodeFile would again fill in only the bounds and
            // return no bitmap.
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(targetPath, options);
            // EXIF errors are logged and swallowed, so an unreadable tag leaves the bitmap
            // unrotated instead of failing the load.
            try {
                Matrix transformMatrix = getExifTransformMatrix(targetPath);
                if (transformMatrix != null) {
                    // Redraws the whole bitmap through the matrix with filtering; a 90 or -90
                    // degree rotation swaps width and height.
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), transformMatrix, true);
                }
            } catch (Exception e) {
                App.log().warn(PhotoUtils.class, "exif transform failed... " + e.getMessage());
            }
            return bitmap;
        } catch (OutOfMemoryError error) {
            if (tryagain) {
                App.log().error(PhotoUtils.class, error);
                App.freeMemory();
                return loadSampledBitmap(targetPath, reqWidth, reqHeight, false);
            }
        }
        return null;
    }

    /**
     * Returns null for normal orientation and for any value not listed, so callers read null as no
     * transform; a missing tag counts as normal. The flip and transpose cases mirror horizontally
     * after rotating. An unreadable file makes the ExifInterface constructor throw, and that
     * exception reaches the caller.
     */
    public static Matrix getExifTransformMatrix(String path) throws Exception {
        ExifInterface ei = new ExifInterface(path);
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);
        Matrix m = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_NORMAL:
                return null;
            case ExifInterface.ORIENTATION_ROTATE_90:
                m.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                m.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                m.setRotate(-90);
                break;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                m.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                m.setRotate(180);
                m.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                m.setRotate(90);
                m.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                m.setRotate(-90);
                m.postScale(-1, 1);
                break;
            default:
                return null;
        }
        return m;
    }

    public static Bitmap loadSampledBitmap(String targetPath, int reqWidth, int reqHeight) {
        return loadSampledBitmap(targetPath, reqWidth, reqHeight, true);
    }

    /**
     * Bases the factor on the shorter side, rounded, then bumps odd results up to even. For
     * 4000x3000 with 800x600 requested: 3000/600 = 5, bumped to 6. A result of 1 is kept, so an
     * image at or below the requested size is decoded at full resolution.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Math.round can give 1, or even 0, here: 2000x200 against 800x600 rounds 200/600 to 0,
        // and BitmapFactory treats any value up to 1 as 1.
        if (height > reqHeight || width > reqWidth) {
            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
        }
        if (inSampleSize > 1 && inSampleSize % 2 != 0) inSampleSize++;
        App.log().debug(PhotoUtils.class, "img: (%sx%s) reqSize:(%sx%s) sample size: %s", width, height, reqWidth, reqHeight, inSampleSize);
        return inSampleSize;
    }

    /**
     * Returns null when no external files directory is reported. Any exception from
     * File.createTempFile is logged with the intended directory and name, then rethrown.
     */
    public static File createTempFile() throws Exception {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "photo_" + timeStamp;

        File storageDir = null;

        File[] dirs = ContextCompat.getExternalFilesDirs(App.instance(), null);
        if (dirs.length == 0) {
            App.log().debug(PhotoUtils.class, "ContextCompat.getExternalFilesDirs returned empty array");
            return null;
        }
        storageDir = new File(dirs[0], "photos");
        // Failure here is only logged; the mkdirs call below and createTempFile decide the
        // outcome.
        if (!storageDir.exists() && !storageDir.mkdirs()) {
            App.log().debug(PhotoUtils.class, "Could not create photo directory: " + storageDir.getAbsolutePath());
        }


        try {
            if (!storageDir.exists()) {
                storageDir.mkdirs();
            }
            File image = File.createTempFile(
                    imageFileName,  //prefix
                    ".jpeg",         //suffix
                    storageDir      //directory
            );
            return image;
        } catch (Exception e) {
            App.log().debug("PhotoUtils", "failed to create temp file: %s/%s", storageDir.toString(), imageFileName);
            throw e;
        }
    }


    /**
     * quality runs from 0 to 100 and the destination file is overwritten. It returns false after
     * printing the stack trace when any exception is thrown; true means writing, flushing and
     * closing raised none.
     */
    public static boolean compress(Bitmap bitmap, File destination, int quality) {
        try {
            FileOutputStream out = new FileOutputStream(destination);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
            out.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static final int THUMBSIZE = 100;

    /**
     * Decodes the full image, then ThumbnailUtils center-crops and scales it to a THUMBSIZE
     * square.
     */
    public static Bitmap getThumnail(String path) {

        return ThumbnailUtils
                .extractThumbnail(BitmapFactory.decodeFile(path), THUMBSIZE, THUMBSIZE);
    }

    /**
     * Broadcasts a media-mounted intent for the external storage root so that new photos get
     * picked up by the gallery; any exception is printed and ignored.
     */
    public static void reloadGallery() {
        try {
            App.instance().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
