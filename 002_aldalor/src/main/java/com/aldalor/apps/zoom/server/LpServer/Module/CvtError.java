/*
 * Reads an error image into memory on first use and caches its bytes; the constructor builds the
 * file path from a configured error directory plus the given name, and the mime methods describe
 * the image as JPEG.
 */
package com.aldalor.apps.zoom.server.LpServer.Module;

import com.aldalor.apps.zoom.server.LpServer.config.ServerConfigKeys;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * class CvtError
 */

public class CvtError {

  //Members

  private File imageFile;
  /**
   * Filled by GetErrorImage on the first call that finds the file, so later calls return it
   * without rereading.
   */
  private byte[] imageBytes;

  //Methods


  public CvtError(String badPWFile) {
        // Get the File Location of the Error Image
    imageFile = new File(
        ServerGateway.getPropertyController().getProperty(ServerConfigKeys.errorCvtErrorDirectory)
        + badPWFile
        );
 }



  public byte[] GetErrorImage() {

      // Read the File into Memory and return

      if(imageBytes == null && imageFile.exists()) 
      {
        try
        {
          int len = (int)imageFile.length();
          FileInputStream fis = new FileInputStream(imageFile);
          imageBytes = new byte[len];
          fis.read(imageBytes);
          fis.close();
        }
        catch(IOException e)
        {
          SysLog.WriteDebugLog("CvtError: " + e.getMessage());
        }
      }

      // Null when the file is missing; a missing file is checked again on every call.
      return imageBytes;
  }

  public int GetMimeType() {
        return 2; // JPEG
    }
  
  public String GetMimeTypeString() {
      return "image/jpeg";
  }

}
