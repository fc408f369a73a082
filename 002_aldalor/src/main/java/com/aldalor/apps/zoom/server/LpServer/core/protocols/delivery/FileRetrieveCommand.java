/*
 * Reads the requested file and returns its bytes as the response body. The inherited implement
 * runs first to set the file name, locale and mime type. If reading fails, the response gets
 * status 404, a warning is logged and null is returned.
 */
package com.aldalor.apps.zoom.server.LpServer.core.protocols.delivery;

import com.aldalor.apps.zoom.server.LpServer.Module.SysLog;
import com.aldalor.apps.zoom.server.LpServer.StringUtil;
import com.aldalor.apps.zoom.server.LpServer.api.Request;
import com.aldalor.apps.zoom.server.LpServer.api.ServerRequest;

import java.io.IOException;

/**
 * <code>FileRetrieveCommand</code> ProtocolCommand provides the implementation of the file delivery
 * feature.
 */
public class FileRetrieveCommand extends BaseDeliveryCommand {
  /**
   * Creates a   <code>FileRetrieveCommand</code> object.
   */
  public FileRetrieveCommand() {
    // getValue reports code 100 for this command.
    super((short) 100);
  }

  public byte[] implement(Request request) {
    super.implement(request);
    byte[] fileBytes = null;
    try {
      fileBytes = StringUtil.readFileBytes(getFileName());
    }
    catch (IOException ioe) {
      ServerRequest response = request.getResponse().getStateView();
      response.setStatus(404);
      SysLog.WriteWarningLog("File Delivery: Error reading file" + getFileName(), 4004);
    }
    return fileBytes;
  }
}
