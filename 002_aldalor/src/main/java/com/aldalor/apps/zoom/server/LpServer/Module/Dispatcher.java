package com.aldalor.apps.zoom.server.LpServer.Module;

import com.aldalor.apps.zoom.server.LpServer.core.HttpRequest;
import com.aldalor.apps.zoom.server.LpServer.core.HttpResponse;
import com.aldalor.apps.zoom.server.LpServer.core.controllers.state.NativeBridge;
import com.aldalor.apps.zoom.server.LpServer.exceptions.PropertyException;
import com.aldalor.apps.zoom.server.LpServer.command.parser.ImageRequest;
import com.aldalor.apps.zoom.server.LpServer.context.RequestState;
import com.aldalor.apps.zoom.server.LpServer.license.LicenseManager;

/** A dispatcher receives HTTP requests and dispatches them to the correct
 * handling module.
 */
public class Dispatcher implements ReceiveRequests {

  //Members

  public static final String IIP_POOL = "IIP";

  private ProtocolParser parser;
  private Communication communication;
  private PreLayer preLayer;
  private FileRetrieval fileRetrieval;
  private Implement implement;
  private boolean initialized = false;

  //Methods

  /** Dispatch a single request through the system
      @param state [I-O] the state object for the requested file retrieval, which
        generates the pathway by which this request will be dispatched.
  */
  private void dispatch(RequestState state) {

    // A request that fails to parse ends here, without being processed or written to the usage
    // log.
    if (!parser.Parse(state))  /* Pass the HTTP request to the IIP command parser */
    {
      return;
    }

    preLayer.AnalyzeAndGeneratePolicy(state);

    // Only requests marked for further processing continue into the Implement stage.
    if (!state.isComplete())
      return;

    implement.ProcessRequest(state);

    UsageLog.write(state);
  }

  /** Setup this dispatcher instance.

    @exception ModuleException if anything causes an early exit action.
  */
  private void initialize() throws ModuleException {
    try {
      parser = new ProtocolParser();
      preLayer = new PreLayer();
      fileRetrieval = new FileRetrieval();

      implement = new Implement();

      // The retriever must be set on ImageRequest before Communication opens bindings, because
      // requests can arrive as soon as the bindings open.
      ImageRequest.setRetriever(fileRetrieval);

      communication = new Communication(this,
        "MGIServer.IIP.IpAddress",
        "MGIServer.IIP.Port",
        "MGIServer.IIP.ReadMaxConcurrentThreads",
        "MGIServer.IIP.KeepAliveMaxConcurrentThreads",
        "MGIServer.IIP.ReadTimeout",
        "MGIServer.IIP.WatchdogTickDuration",
        "MGIServer.IIP.SpawnThreadAfterTicks",
        "MGIServer.IIP.ImplementMaxConcurrentThreads",
        "MGIServer.IIP.WriteMaxConcurrentThreads",
        Dispatcher.IIP_POOL,
        true);

/* Pass the Iip Communication object to the NativeBridge. */
      NativeBridge.setIipCommunication(communication);
     }
    catch (PropertyException e) {
      initialized = false;
      throw new ModuleException(e.getMessage());
    }

    initialized = true;
  }

  /** Generate a new instance of a IIP server implementation object.  Maintains
	references to all the components of the system as a whole.

   	@exception ModuleException if anything causes an early exit action.
  */
  public Dispatcher() throws ModuleException {
    SysLog.WriteDebugLog("Dispatcher.Started");
    initialize();
  }

  /** receive an Http request and dispatch it to the correct module to process that 
	   request. Flushes the request state once it has been dispatched. Without an
	   enabled license an IIP error is set on the response instead.
   */
  public void Request(HttpRequest req, HttpResponse resp, String imagePath) {
    RequestState state = null;
    LicenseManager lc = ServerGateway.getLicenseController();
    // A missing or disabled license sets error 1100 on the response and creates no request state.
    if((lc)== null || (!lc.isEnabled())) {
        IipError.SetIipError(1100, resp); // no valid license
    } else {
        state = new RequestState(req, resp, imagePath);
        dispatch(state);
        // The state is flushed even when dispatch returned early.
        state.flush();
    }
    
  }

}
