package com.aldalor.apps.zoom.server.LpServer.Module;

import com.aldalor.apps.zoom.server.LpServer.core.Assert;
import com.aldalor.apps.zoom.server.LpServer.core.controllers.state.NativeBridge;
import com.aldalor.apps.zoom.server.LpServer.core.RenderPolicy;
import com.aldalor.apps.zoom.server.LpServer.api.Request;
import com.aldalor.apps.zoom.server.LpServer.api.RequestContext;
import com.aldalor.apps.zoom.server.LpServer.application.ApplicationConfig;
import com.aldalor.apps.zoom.server.LpServer.command.parser.ImageRequest;
import com.aldalor.apps.zoom.server.LpServer.config.ErrorCodes;
import com.aldalor.apps.zoom.server.LpServer.session.SessionCommand;
import com.aldalor.apps.zoom.server.LpServer.StringUtil;

import java.text.MessageFormat;
import java.util.Locale;

/**
 * Handle the calling of the Native functions to retrieve the specified region of the image
 */
public class FileRetrieval {

  //Members

  private static final String messagePattern = "{0}, Image = {1}, Request = {2}";
  private static final MessageFormat messageFormat = new MessageFormat(messagePattern);

  private Object lock;
  private NativeInterface nativeInterface;
  private ApplicationConfig applicationController= ServerGateway.getApplicationController();

  private int insideCount;

  //Methods


  public FileRetrieval() {
        nativeInterface = NativeBridge.getNativeInterface();
        lock = new Object();
    }

  /**
   * @param req [I-O] request file retrieval
   * @param request [I] copy of the request into ImageRequest representation.
   */
  public byte[] Retrieve(Request req, ImageRequest request) {
    byte[] retBytes = null;
    int[] status = new int[1];
    SessionCommand opArgs = (SessionCommand)req;
    RenderPolicy policy = (RenderPolicy) ((SessionCommand)req).getRenderPolicy();
    RequestContext response = req.getResponse();
    String imageName = req.getAttributes().getTitle();

    int commandType = request.getCommandType();
    // Set status to initial value...
    status[0] = -1;

    // Count the callers inside the native code
    synchronized(lock) {
        // insideCount counts the callers currently inside native code; it is used only for debug
        // logging.
        insideCount++;
       SysLog.WriteDebugLog("Before Native : InsideCount = ", StringUtil.intToString(insideCount), 0);
    }
    // Call the native bridge.
    retBytes = nativeInterface.RetrieveFromNative(imageName, commandType,
                                                    request, policy, status, opArgs);
                // Bring down the insideCount
    synchronized(lock) {
        SysLog.WriteDebugLog("After Native : InsideCount = ", StringUtil.intToString(insideCount), 0);                
        insideCount--;
    }
    // Values outside the range of the error table fail here, before they are used to index
    // errorTable below.
    if (status[0] < 0 || status[0] > 1236) {
     Assert.fail("Unknown Error from Native : " + status[0]);
    }

    // On error the image bytes are replaced by a localized error message, and the MIME type is
    // changed to match.
    if (status[0] != 0) {
        // get the custom language string and transform into the byte[]
        Locale locale = response.getStateView().resolveLocale(policy);
        request.setMimeType(IipError.GetMimeTypeString());
        IipErrorInfo types = ErrorCodes.errorTable[status[0]];
        retBytes = types.GetMessageBytes(request.getQueryString(), null, locale);
        // The log always uses the US-English message, whatever locale the client receives.
        Object[] params = new Object[] {types.GetMessage(Locale.US), imageName, request.getQueryString()};
        SysLog.WriteIIPErrorLog(messageFormat.format(params), 3000);
    }

    return retBytes;
  }

}
