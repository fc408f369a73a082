/*
 * Checked exception for license failures; the message constructor prefixes the given text with
 * "LicenseException: ", while the no-argument one uses the bare name.
 */
package com.aldalor.apps.zoom.server.LpServer.license;

public class LicenseException extends Exception
{
  private static final String DEFAULT_MESSAGE = "LicenseException";

  public LicenseException()
  {
    super("LicenseException");
  }

  public LicenseException(String p)
  {
    super(new StringBuffer().append("LicenseException: ").append(p).toString());
  }
}
