package com.aldalor.apps.zoom.server.LpServer.uv;

import java.io.File;
import java.io.FilenameFilter;

/**
 *  Class <code>FileOnlyFilter</code> is a FilenameFilter that accepts only entries which are not directories.
 */
public class FileOnlyFilter implements FilenameFilter {

  /**
   * Checks whether an entry of the given directory is not a directory.
   *
   * @param directory File object specified directory information
   * @param file String name of the file in the directory
   * @return if the specified file is not a directory
   *
   */
  public boolean accept( File directory, String file ) {
    // Names are resolved against the listed directory. Any entry that is not a directory is
    // accepted, including one that no longer exists.
    return !(new File(directory, file).isDirectory());
  }

}
