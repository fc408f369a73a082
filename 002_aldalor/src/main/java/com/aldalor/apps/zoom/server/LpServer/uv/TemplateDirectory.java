package com.aldalor.apps.zoom.server.LpServer.uv;

import com.aldalor.apps.zoom.server.LpServer.Module.ServerGateway;
import com.aldalor.apps.zoom.server.LpServer.api.CommandHandle;
import com.aldalor.apps.zoom.server.LpServer.api.Copyable;
import com.aldalor.apps.zoom.server.LpServer.api.Identified;

import java.io.File;

/**
 * The class <code>TemplateDirectory</code> holds the file names for the Assistants template menu.
 * TemplateDirectory is held in the CacheController.
 */
public class TemplateDirectory implements Identified {

  /**
   * The repeating section tag for the description of an Assistant template file.
   */
  private static final String TEMPLATE_DESC_KEY = "TEMPLATE_DESC";

  /**
   * The repeating section tag for the index of a template file name.
   */
  private static final String TEMPLATE_INDEX_KEY = "TEMPLATE_INDEX";

  private static final String PATH_SEPARATOR = "/";

  /**
   * The repeating section tag for a template file name.
   */
  private static final String TEMPLATE_FILE_KEY = "TEMPLATE_FILE";

  private Copyable templates;
  private int count;
  private int totalLength;
  private String directory;

  /**
   * Constructs a TemplateDirectory for the given directory.
   * The TEMPLATE_INDEX, TEMPLATE_DESC, and TEMPLATE_FILE elements of each file
   * are stored in the templates and their lengths are summed up.
   *
   * @param directory full pathname of the directory to be processed.
   * @param localizedPathElement the path prefix of the template file names, or null.
   */
  public TemplateDirectory( String directory, String localizedPathElement) {
    CommandHandle cp = ServerGateway.getMergeEngineController().createOptions();
    File localDir = new File(directory);
    // A missing directory keeps an empty list, so its REPEAT block prints no row.
    templates = cp.newIterator();

    // A missing or non-directory path gives count 0, totalLength 0 and a null label.
    if (!localDir.isDirectory()) {
      count = 0;
      totalLength = 0;
      return;
    }

    totalLength = 0;
    this.directory = directory;
    int row = 0;
    // Only non-directory entries are listed, in whatever order File.list returns them.
    String[] list = localDir.list(new FileOnlyFilter());
    for (row = 0; row < list.length; row++) {
      String indexStr = String.valueOf(row);
      // Each row stores three entries, and totalLength sums their character lengths. For row 3
      // with file "a.html" and prefix "uv", the sum is 1 + 6 + 9 = 16.
      templates.setEntry(row, TEMPLATE_INDEX_KEY, indexStr);
      totalLength += indexStr.length();

      templates.setEntry(row, TEMPLATE_DESC_KEY, list[row]);
      totalLength += list[row].length();

      String fileName;
      if (localizedPathElement != null) {
        // With a prefix, the file entry becomes prefix/name, while the description stays the bare
        // name.
        fileName = new StringBuffer(localizedPathElement).append(PATH_SEPARATOR).append(list[row]).toString();
        templates.setEntry(row, TEMPLATE_FILE_KEY, fileName);
        totalLength += fileName.length();
      }
      else {
        fileName = list[row];
        templates.setEntry(row, TEMPLATE_FILE_KEY, fileName);
        totalLength += fileName.length();
      }

    }
    count = row;
  }

  public String getLabel() {
    return directory;
  }

  /**
   * This returns the summed entry length, not a position.
   */
  public int getIndex() {
    return totalLength;
  }

  /**
   * Returns the number of templates in directory.
   *
   * @return the number of templates in directory.
   */
  public int getCount() {
    return count;
  }

  /**
   * Returns a clone of the templates of the directory.
   *
   * @return a clone of the templates of the directory.
   */
  public Copyable getTemplates() {
    // Callers get a clone rather than the cached instance.
    return (Copyable) templates.clone();
  }
}
