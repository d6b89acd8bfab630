package com.ibm.mce.sdk.util.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ibm.mce.sdk.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A cache implementation that performs LRU eviction using a file system.
 */
public class FileSystemLruImageCache implements ImageCache {

  public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp.\n" + //
          "5725E28, 5725S01, 5725I03\n" + //
          "\u05B2" + "\u00A9 Copyright Example Corp. 2015, ${YEAR}.\n" + //
          "US Government Users Restricted Rights - Use, duplication or disclosure\n" + //
          "restricted by GSA ADP Schedule Contract with Example Corp.\n\n";

  /**
   * 1048576 bytes; used only for the MB figures in the log messages, which round down, so 1.5MB is
   * shown as 1MB.
   */
  private static final long MB = 1024 * 1024;
  private static final String TAG = "MediaManager.ImageCacheFile";

  /**
   * Keeps the LRU order and the url-to-file map, and writes both to a JSON file after every change
   * so that the order survives a restart.
   */
  class FileBasedLruOrder {

    // Keys
    private static final String FILE_INDEX_KEY = "fileIndex";
    private static final String ORDER_KEY = "order";
    private static final String URL_KEY = "url";

    private LruOrder<ImageFileEntry> lruOrder;

    private long maxIndex;

    private FileSystemLruImageCache parent;

    private File storageFile;

    private Map<String, ImageFileEntry> urlToFileEntryMap;

    public FileBasedLruOrder(FileSystemLruImageCache parent, File file) throws IOException, JSONException {
      maxIndex = 0;
      this.parent = parent;
      storageFile = file;
      lruOrder = new LruOrder<ImageFileEntry>();
      urlToFileEntryMap = new HashMap<String, ImageFileEntry>();
      // A missing, empty or corrupt order file is replaced by a new, empty one rather than
      // failing.
      if (file.exists() == true) {
        try {
          readOrder();
          return;
        } catch (Exception e) {
          // We will fail if we cannot read the file, or if it has no
          // content, in either case we just start with a new one.
        }
      }

      // The file is missing or unreadable, so write an empty order
      saveOrder();
    }

    private JSONObject readJSON(File file) throws IOException, JSONException {
      FileInputStream iStream = new FileInputStream(file);
      if (iStream == null) {
        return null;
      }
      BufferedReader reader = new BufferedReader(new InputStreamReader(iStream));
      StringBuilder strBuilder = new StringBuilder();
      while (reader.ready() == true) {
        String line = reader.readLine();
        if (line == null) {
          break;
        } else {
          strBuilder.append(line).append("\n");
        }
      }
      reader.close();
      // Blank content makes the JSONObject constructor throw, and the constructor above then falls
      // back to a new empty order.
      return new JSONObject(strBuilder.toString().trim());
    }

    private void readOrder() throws IOException, JSONException {

      JSONObject data = readJSON(storageFile);
      JSONArray order = data.getJSONArray(ORDER_KEY);
      for (int i = 0; i < order.length(); i++) {
        JSONObject entry2 = order.getJSONObject(i);
        long idx = entry2.getLong(FILE_INDEX_KEY);
        String url = entry2.getString(URL_KEY);
        ImageFileEntry entry = new ImageFileEntry(url, idx);
        // Entries whose image file is gone are dropped while loading, and each loaded file counts
        // toward the parent's size. That may evict entries while loading is still going on.
        if (parent.isEntryValid(entry) == true) {
          lruOrder.add(entry);
          urlToFileEntryMap.put(url, entry);
          maxIndex = Math.max(maxIndex, idx);
          // This runs during construction, before the parent's lruOrder field is assigned, so
          // updateCapacity must not reach eviction at this point.
          parent.updateCapacity(true, entry);
        }
      }
    }

    private void saveOrder() throws IOException, JSONException {
      JSONObject data = new JSONObject();
      JSONArray order = new JSONArray();
      List<ImageFileEntry> cacheOrder = lruOrder.getOrder();
      for (ImageFileEntry entry : cacheOrder) {
        JSONObject item = new JSONObject();
        item.put(URL_KEY, entry.getUrl());
        item.put(FILE_INDEX_KEY, entry.getFileIndex());
        order.put(item);
      }
      data.put(ORDER_KEY, order);
      PrintWriter writer = new PrintWriter(storageFile);
      writer.println(data.toString());
      writer.close();
    }

    public synchronized ImageFileEntry createNewEntry(String url) throws IOException, JSONException {

      // File names come from a counter that only grows. The counter is advanced before use, so a
      // new file never reuses the highest index loaded from the order.
      maxIndex++;
      long newFileIndex = maxIndex;

      ImageFileEntry result = new ImageFileEntry(url, newFileIndex);
      lruOrder.add(result);
      urlToFileEntryMap.put(url, result);

      saveOrder();
      return result;
    }

    public synchronized ImageFileEntry getEntry(String url) throws JSONException, IOException {
      if (hasEntry(url) == false) {
        return null;
      } else {
        ImageFileEntry result = urlToFileEntryMap.get(url);
        // A lookup marks the entry as used and saves the order, so every read also writes the
        // order file.
        lruOrder.used(result);
        saveOrder();
        return result;
      }
    }

    public synchronized boolean hasEntry(String url) {
      return urlToFileEntryMap.containsKey(url);
    }

    public synchronized boolean isEmpry() {
      return lruOrder.isEmpty();
    }

    public synchronized void remove(ImageFileEntry entry) throws IOException, JSONException {
      lruOrder.remove(entry);
      urlToFileEntryMap.remove(entry.getUrl());
      saveOrder();
    }

    /**
     * The caller must make sure the order is not empty first; updateCapacity checks this before
     * calling.
     */
    public synchronized ImageFileEntry removeLeastRecentlyUsed() throws IOException, JSONException {
      ImageFileEntry entry = lruOrder.removeLeastRecentlyUsed();
      urlToFileEntryMap.remove(entry.getUrl());
      saveOrder();
      return entry;
    }

    public synchronized void validateOrder() throws IOException, JSONException {
      // Size is recomputed from the files that still exist, and entries whose files are missing
      // are dropped from both the order and the map.
      parent.size = 0;
      List<ImageFileEntry> toExamine = lruOrder.getOrder();
      Iterator<ImageFileEntry> iterator = toExamine.iterator();
      while (iterator.hasNext() == true) {
        ImageFileEntry current = iterator.next();
        if (parent.isEntryValid(current) == true) {
          parent.updateCapacity(true, current);
        } else {
          urlToFileEntryMap.remove(current.getUrl());
          lruOrder.remove(current);
        }
      }
      saveOrder();
    }
  }

  /**
   * Equality and hash code depend only on the URL, so two entries for the same URL with different
   * file indexes count as equal.
   */
  class ImageFileEntry {

    private long fileIndex;

    private String url;

    public ImageFileEntry(String url, long fileIndex) {
      this.url = url;
      this.fileIndex = fileIndex;
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (obj == null || getClass() != obj.getClass()) {
        return false;
      }
      ImageFileEntry that = (ImageFileEntry) obj;
      return url.equals(that.url);
    }

    public long getFileIndex() {
      return fileIndex;
    }

    public String getUrl() {
      return url;
    }

    @Override
    public int hashCode() {
      return url.hashCode();
    }
  }

  private long capacity;

  private File cacheFolder;

  private File externalCacheDir;

  private FileBasedLruOrder lruOrder;

  private long size;

  /**
   * Constructor.
   *
   * @param parentActivity
   *          The context used to locate the external cache directory.
   * @param maxSizeInBytes
   *          The maximum size in bytes this cache can be.
   */
  public FileSystemLruImageCache(Context parentActivity, long maxSizeInBytes) {
    capacity = maxSizeInBytes;
    size = 0;
    // When no external cache directory is available, cacheFolder stays null and every operation
    // returns early with no result.
    externalCacheDir = parentActivity.getExternalCacheDir();
    if (externalCacheDir == null || externalCacheDir.exists() == false) {
      return;
    }
    cacheFolder = new File(externalCacheDir, "/ibm-mce-android-sdk/cache/images");
    if (cacheFolder.exists() == false && cacheFolder.mkdirs() == false) {
      Logger.w(TAG, "Failed to create file cache folder " + cacheFolder);
      cacheFolder = null;
    }

    if (cacheFolder != null) {
      Logger.d(TAG, "File cache initiated with folder " + cacheFolder);
      try {
        lruOrder = new FileBasedLruOrder(this, new File(cacheFolder, "/order.json") );
      } catch (Exception exc) {
        // If the order file can't be set up, disable the file cache
        Logger.e(TAG, "Failed to initiate file cahe", exc);
        // The cache is turned off by clearing cacheFolder, which every public method checks first.
        cacheFolder = null;
      }
    }
  }

  private String getAllocationStatusString() {
    return "[" + (size / MB) + "MB / " + (capacity / MB) + "MB]";
  }

  private File getStoredImageFile(long index) {
    return new File(cacheFolder, "/" + index);
  }

  /**
   * Returns the image with the specified URL from the file cache.
   *
   * @param url
   *          The URL of the requested image.
   * @return If found, the specified bitmap. No bitmap is returned otherwise.
   */
  @Override
  public Bitmap getImage(String url) {

    if (cacheFolder == null || cacheFolder.exists() == false) {
      Logger.w(TAG, "Can't get image " + url + " from file cache. cache folder does not exist");
      return null;
    }

    try {
      ImageFileEntry entry = lruOrder.getEntry(url);
      if (entry == null) {
        Logger.d(TAG, "Can't get image " + url + " from file cache. Not found in cache");
        return null;
      }
      File imageFile = getStoredImageFile(entry.getFileIndex());
      // The index points to a file that was deleted outside this cache, so the whole order is
      // checked again to drop every such entry.
      if (imageFile.exists() == false) {
        Logger.w(TAG, "Can't get image " + url + " from file cache. File is missing. Revalidating cache");
        lruOrder.validateOrder();
        return null;
      }

      try {
        // If decodeStream cannot decode the file it returns null instead of throwing, so a corrupt
        // file is returned as null and is not deleted. The input stream is closed after decoding.
        FileInputStream iStream = new FileInputStream(imageFile);
        Bitmap result;
        try {
          result = BitmapFactory.decodeStream(iStream);
        } finally {
          iStream.close();
        }
        Logger.d(TAG, "Gor image " + url + " from file cache.");
        return result;
      } catch(IOException exc) {
        Logger.e(TAG, "Failed to image file for " + url + " from " + imageFile);
        imageFile.delete(); // well if it is corrupt just delete it
        lruOrder.remove(entry);
        throw exc;
      }
    } catch (Exception exc) {
      Logger.e(TAG, "Failed to load " + url + " image from file cache");
    }
    return null;
  }

  /**
   * Returns whether an image with the given URL is in the cache already.
   *
   * @param url
   *          The URL of the image to check for.
   * @return True if the image is in the cache. False otherwise.
   */
  @Override
  public boolean hasImage(String url) {
    if (cacheFolder == null || cacheFolder.exists() == false) {
      Logger.w(TAG, "Can't find image " + url + " in file cache. Cache folder does not exist");
      return false;
    }
    return lruOrder.hasEntry(url);
  }

  boolean isEntryValid(ImageFileEntry entry) {
    return getStoredImageFile(entry.getFileIndex()).exists();
  }

  /**
   * Returns true if this cache persists images, false otherwise.
   * @return true if this cache persists images, false otherwise.
   */
  @Override
  public boolean isPersistent() {
    return true;
  }

  /**
   * Stores the given bitmap to the backing file.
   *
   * @param url
   *          The original URL where the given bitmap originated from.
   * @param bitmap
   *          The bitmap to store in the file.
   */
  @Override
  public boolean storeImage(String url, Bitmap bitmap) {

    if (cacheFolder == null || cacheFolder.exists() == false) {
      Logger.w(TAG, "Can't store image " + url + " to file cache. Cache folder does not exist");
      return false;
    }

    if (bitmap == null) {
      Logger.w(TAG, "Can't store image " + url + " to file cache. Image is null");
      return false;
    }

    Logger.d(TAG, "Trying to store image in file cache: " + url);

    // An existing URL is never overwritten; refreshing it requires removing the entry first.
    if (hasImage(url) == true) {
      Logger.d(TAG, "Not storing " + url + " image in file cache. Already stored");
      return false;
    }

    try {
      // The entry is saved in the order before the file is written. If compressing fails, the
      // entry is removed again.
      ImageFileEntry entry = lruOrder.createNewEntry(url);
      File file = getStoredImageFile(entry.getFileIndex());
      try {
        // PNG compression ignores the quality value. The output stream is closed after compressing.
        FileOutputStream oStream = new FileOutputStream(file);
        try {
          bitmap.compress(Bitmap.CompressFormat.PNG, 100, oStream);
        } finally {
          oStream.close();
        }
        updateCapacity(true, entry);
        return true;
      } catch (Exception exc) {
        // Remove item form LRU
        lruOrder.remove(entry);
        throw exc;
      }
    } catch (Exception exc) {
      Logger.e(TAG, "Failed to store " + url + " image on file cache", exc);
      return false;
    }
  }

  /**
   * Adds or removes the file's current size. When allocating, least recently used entries are
   * evicted until size fits capacity. The entry just added is itself in the order, so a single
   * image larger than capacity can evict itself.
   */
  void updateCapacity(boolean allocate, ImageFileEntry entry) throws IOException, JSONException {
    File file = getStoredImageFile(entry.getFileIndex());
    if (file.exists() == true) {
      long entrySize = file.length();
      long inMb = entrySize / MB;
      if (allocate == true) {
        Logger.d(TAG, "Allocating " + inMb + "MB. Status: " + getAllocationStatusString());
        size += entrySize;
        while (size > capacity && lruOrder.isEmpry() == false) {
          ImageFileEntry leastRecentlyUsedEntry = lruOrder.removeLeastRecentlyUsed();
          File leastRecentlyUsedFile = getStoredImageFile(leastRecentlyUsedEntry.getFileIndex());
          if (leastRecentlyUsedFile.exists() == true) {
            size -= leastRecentlyUsedFile.length();
            leastRecentlyUsedFile.delete();
          }
        }
      } else {
        Logger.d(TAG, "Deallocating " + inMb + "MB. Status: " + getAllocationStatusString());
        size -= entrySize;
      }
      Logger.d(TAG, "Allocation status after: " + getAllocationStatusString());
    }
  }
}
