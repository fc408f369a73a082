/*
 * Read-only server settings: directory paths, charset, encoding, locale name, server and user
 * names, a secret, scale, port, thread count, timeout and version text.
 */
package com.aldalor.apps.zoom.server.LpServer.api;

public interface ServerProperties {

   String getBaseDir();

   String getCharset();

   String getConfigDir();

   String getDataDir();

   String getEncoding();

   String getHomeDir();

   String getLocaleName();

   String getLogDir();

   String getRootDir();

   String getSecret();

   String getServerName();

   float getScale();

   int getPort();

   int getThreadCount();

   int getTimeout();

   String getUserName();

   String getTempDir();

   String getVersionString();
}
