package com.aldalor.apps.zoom.server.LpServer.core.protocols.delivery;

import com.aldalor.apps.zoom.server.LpServer.Module.ServerGateway;
import com.aldalor.apps.zoom.server.LpServer.api.ProtocolCommand;
import com.aldalor.apps.zoom.server.LpServer.api.Request;
import com.aldalor.apps.zoom.server.LpServer.api.ShortSource;

import java.util.Locale;

/**
 * Base ProtocolCommand for the File delivery protocol.
 * Provides request path parsing and mime type resolution.
 */
public abstract class BaseDeliveryCommand implements ProtocolCommand, ShortSource {
  /**
   * Extension to use to indicate no extension.
   */
  private static final String NO_EXTENSION = " ";
  private static final char EXTENSION_SEPARATOR = '.';

  private short commandCode;
  private String fileName;
  private String extension;
  private Locale locale;
  private String mimeType;

  /**
   * Creates the command with the given command code.
   */
  protected BaseDeliveryCommand(short code) {
    commandCode = code;
  }

  /**
   * Parse out and populate fileName and extension fields from Request attributes.
   */
  protected void readRequestPath(Request request) {
    fileName = request.getAttributes().getTitle();
    // A path the resolver refused (a ".." segment) is null: it has no extension and cannot be read.
    int extIndex = (fileName == null) ? -1 : fileName.lastIndexOf(EXTENSION_SEPARATOR);
    // A null name or a name with no dot takes NO_EXTENSION, so the property looked up is
    // "MGIServer.MimeTypes." followed by a single space.
    if (extIndex == -1) {
      extension = NO_EXTENSION;
    }
    else {
      // Normalize the case of the extension.
      extension = fileName.substring(extIndex + 1).toLowerCase();
    }
    // This must run after extension is set, because the property key is built from it.
    loadMimeType();
  }

  /**
   * Resolve the locale of the request from its render policy.
   */
  protected void readLocale(Request request) {
    locale = request.getResponse().getStateView().resolveLocale(request.getRenderPolicy());
  }

  /**
   * Retrieve the mime type corresponding to extension.
   */
  private void loadMimeType() {
    String propertyName = new StringBuffer("MGIServer.MimeTypes.").append(extension).toString();
    mimeType = ServerGateway.getPropertyController().getProperty(propertyName);
    // An extension with no configured mime type property is served as text/html.
    if (mimeType == null) {
      mimeType = "text/html";
    }
  }

  public short getValue() {
    return commandCode;
  }

  /**
   * Returns the command type 0.
   */
  public int getCommandType() {
    return 0;
  }

  /**
   * The name of the file which this Command will retrieve.
   */
  protected String getFileName() {
    return fileName;
  }

  /**
   * The mime type corresponding to the extension of the requested file to be published.
   */
  public String getMimeType() {
    return mimeType;
  }

  /**
   * The protocol that instantiates this Command.
   */
  public String getProtocolName() {
    return "delivery,1.0";
  }

  /**
   * Returns NO_EXTENSION as the hash key.
   */
  public String hashKey() {
    return NO_EXTENSION;
  }

  /**
   * Prepares the request for delivery.
   */
  public byte[] implement(Request request) {
    // The locale is read before the path. The base class returns no body, so subclasses supply the
    // bytes.
    readLocale(request);
    readRequestPath(request);
    return null;
  }
}
