/*
 * Counts distinct image paths and refuses new ones once a licensed number is reached; a limit of 0
 * disables counting. AddImage accepts unlimited use, known paths and paths with no file. When the
 * count is full it marks the license controller, logs the message and returns false.
 */
package com.aldalor.apps.zoom.server.LpServer.Module;

import com.aldalor.apps.zoom.server.LpServer.license.LicenseManager;

import java.io.File;
import java.util.Hashtable;

public class ImageLimiter {
  private boolean unlimited;
  private Hashtable loadedImages;
  private int maxImages = 0;
  private int currentImages;
  private String licenseMessage;
  private LicenseManager licenseController;
  private static final String MARKER_VALUE = "x";

  public ImageLimiter(int maxImages) {
    this.maxImages = maxImages;
    this.currentImages = 0;
    // With no limit the table, message and controller are never created.
    this.unlimited = (this.maxImages == 0);
    if (!this.unlimited) {
      this.licenseMessage = new StringBuffer()
          .append("This Zoom Server is licensed for ").append(this.maxImages)
          .append(" Zoom images. You have exceeded the image License for this Server,")
          .append("please reduce the number of images or contact your Example ZoomServer representative for a higher capacity Image License")
          .toString();

      // Two images beyond the licensed count are allowed: a licence of 10 refuses the 13th new
      // path.
      this.maxImages += 2;
      this.loadedImages = new Hashtable(this.maxImages);
      this.licenseController = ServerGateway.getLicenseController();
    }
  }

  public boolean AddImage(String path) {
    if (this.unlimited)
      return true;
    if (this.loadedImages.containsKey(path))
      return true;

    if (this.currentImages >= this.maxImages) {
      this.licenseController.setLoaded();
      SysLog.WriteSystemLog(this.licenseMessage, 1010);
      return false;
    }

    File file = new File(path);
    // A path with no file is accepted without being counted.
    if (!file.exists()) {
      return true;
    }
    synchronized (this) {
      // Only the key matters; the value is a marker.
      this.loadedImages.put(path, "x");
      this.currentImages += 1;
    }

    return true;
  }

  public int GetNumCurrentImages() {
    return this.currentImages;
  }
}
