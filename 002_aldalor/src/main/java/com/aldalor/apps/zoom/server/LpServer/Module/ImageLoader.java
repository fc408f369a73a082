/*
 * Keeps a bounded cache of decoded image readers keyed by canonical path, shared through
 * getDefault. getImage reuses a cached reader unless the file's modification time has changed;
 * then it drops the entry and notifies listeners with ID 1. On a miss it opens a CachedStream, or
 * a BlobInputStream for "##" database names, asks CodecRegistry for a reader and caches it.
 * recentPaths orders paths from least to most recently used, and its first entry is evicted once
 * the count reaches maxImages. getImage does all cache lookups and updates under a lock on the
 * path map.
 */
package com.aldalor.apps.zoom.server.LpServer.Module;

import com.aldalor.codecs.CodecRegistry;
import com.aldalor.media.codec.core.DecodedImage;
import com.aldalor.media.codec.core.ImageData;
import com.aldalor.apps.zoom.server.database.BlobInputStream;
import com.aldalor.stream.CachedStream;

import java.awt.AWTEventMulticaster;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;

public class ImageLoader {
  /**
   * Event ID sent when a cached file turns out to have changed.
   */
  public static final int ID_FILE_UPDATED = 1;
  private static volatile ImageLoader instance;
  private int maxImages;
  private HashMap imagesByPath;
  private LinkedList recentPaths;
  private ActionListener listener;

  public ImageLoader() {
    this.imagesByPath = new HashMap();
    this.recentPaths = new LinkedList();

    // Cache size until setMaxImages is called.
    this.maxImages = 10;
  }

  public void addActionListener(ActionListener actionListener) {
    // The multicaster chains listeners so one field can notify several.
    this.listener = AWTEventMulticaster.add(this.listener, actionListener);
  }

  // Paths starting with "##" name database entries and are left as they are
  public static String canonicalizePath(String path) throws IOException {
    return path.startsWith("##") ? path : new File(path).getCanonicalPath();
  }

  public void checkinImage(String path) throws IOException {
    throw new IOException("checkin/out feature not implemented yet");
  }

  public void checkoutImage(String path) throws IOException {
    throw new IOException("checkin/out feature not implemented yet");
  }

  public void closeImage(String path) throws IOException {
    throw new IOException("close feature not implemented yet");
  }

  /**
   * Double-checked lazy creation; the volatile field makes the new instance visible to other
   * threads.
   */
  public static ImageLoader getDefault() {
    if (instance == null) {
      synchronized (ImageLoader.class) {
        if (instance == null) {
          instance = new ImageLoader();
        }
      }
    }
    return instance;
  }

  public long getFileLastModified(String path) {
    // -1 for database names; File.lastModified gives 0 for a missing file.
    return path.startsWith("##") ? -1L : new File(path)
        .lastModified();
  }

  public DecodedImage getImage(String path)
      throws IOException {
    String canonicalPath = canonicalizePath(path);
    synchronized (this.imagesByPath) {
      File file = path.startsWith("##") ? null : new File(canonicalPath);

      ImageLoader.CachedImage cachedImage = (ImageLoader.CachedImage) this.imagesByPath
          .get(canonicalPath);
      // Database entries have no file and are never revalidated.
      if ((cachedImage != null) && (file != null)
          && (cachedImage.lastModified != file.lastModified())) {
        this.imagesByPath.remove(canonicalPath);
        this.recentPaths.remove(canonicalPath);
        cachedImage = null;
        if (this.listener != null) {
          this.listener.actionPerformed(new ActionEvent(this, 1, canonicalPath));
        }
      }
      if (cachedImage == null) {
        cachedImage = new ImageLoader.CachedImage();
        if (path.startsWith("##")) {
          cachedImage.source = new BlobInputStream(path.substring("##"
              .length()));
        } else {
          // The time is stored so the next call can detect a change.
          cachedImage.lastModified = file.lastModified();
          cachedImage.source = new CachedStream(file);
        }
        try {
          cachedImage.image = CodecRegistry.createReader(path,
              cachedImage.source, null);
          // No codec for the file's extension
          if (cachedImage.image == null)
            throw new IOException("No reader");
        } catch (Throwable e) {
          // Nothing is cached for a reader failure, so its source is closed and the cause passed on.
          cachedImage.source.close();
          throw new IOException("Cannot read " + path, e);
        }

        // Evict the least recently used image
        if (this.recentPaths.size() >= this.maxImages) {
          // With maxImages 10 and ten cached paths, loading an eleventh removes the first path in
          // recentPaths.
          Object oldestPath = this.recentPaths.removeFirst();
          ImageLoader.CachedImage evicted = (ImageLoader.CachedImage) this.imagesByPath
              .remove(oldestPath);

          if ((evicted.source instanceof CachedStream)) {
            ((CachedStream) evicted.source).markForRelease();
          }
        }
        this.imagesByPath.put(canonicalPath, cachedImage);
      } else {
        // A hit moves the path to the end of the list, making it the most recently used.
        this.recentPaths.remove(canonicalPath);
      }

      this.recentPaths.add(canonicalPath);

      return cachedImage.image;
    }
  }

  public int getMaxImages() {
    return this.maxImages;
  }

  public void removeActionListener(ActionListener actionListener) {
    this.listener = AWTEventMulticaster.remove(this.listener, actionListener);
  }

  public void setMaxImages(int maxImages) {
    // Takes effect on the next load, and a smaller value evicts only one entry per new load.
    this.maxImages = maxImages;
  }

  /**
   * A reader with its open source and the file time at load, -1 for database entries.
   */
  private static class CachedImage {
    DecodedImage image;
    ImageData source;
    long lastModified = -1L;
  }
}
