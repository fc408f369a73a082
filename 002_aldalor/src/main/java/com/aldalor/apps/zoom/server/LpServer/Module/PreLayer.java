/*
 * Prepares session state for a parsed request before rendering. It reads basic-auth credentials,
 * gets or creates the session, acquires a session image per requested image and a session command
 * per page context, and stores them on the ContextList (listener) and PageContext (response),
 * where Implement reads them. After each acquisition, fireEvent dispatches the event selected by
 * the shared core RequestState, and isPolicyAllowed checks that layer's render policy. Flag 0x40
 * sets the output headers and ends the whole method early. For the "iip,1.0" protocol, each image
 * must also be admitted by the application or the request is cancelled with error 1102.
 */
package com.aldalor.apps.zoom.server.LpServer.Module;

import com.aldalor.apps.zoom.server.LpServer.config.HttpConstants;
import com.aldalor.apps.zoom.server.LpServer.core.Assert;
import com.aldalor.apps.zoom.server.LpServer.core.RenderPolicy;
import com.aldalor.apps.zoom.server.LpServer.context.ContextList;
import com.aldalor.apps.zoom.server.LpServer.context.PageContext;
import com.aldalor.apps.zoom.server.LpServer.context.RequestState;
import com.aldalor.apps.zoom.server.LpServer.core.events.command.SessionCommandController;
import com.aldalor.apps.zoom.server.LpServer.session2.SessionManager;
import com.aldalor.apps.zoom.server.LpServer.core.events.session.SessionController;
import com.aldalor.apps.zoom.server.LpServer.session.Application;
import com.aldalor.apps.zoom.server.LpServer.session.NameKey;
import com.aldalor.apps.zoom.server.LpServer.session.Session;
import com.aldalor.apps.zoom.server.LpServer.session.SessionCommand;
import com.aldalor.apps.zoom.server.LpServer.session.SessionImage;
import com.aldalor.apps.zoom.server.LpServer.session.TransactionLayer;

public class PreLayer {
	/**
	 * These static fields are overwritten by each constructor call, so all instances use the
	 * controllers from the most recent one.
	 */
	private static  SessionController	sessionController;
	private static  SessionManager		sessionImageController;
	private static  SessionCommandController sessionCommandController;
	
	public PreLayer() {
		sessionController  = ServerGateway.getSessionController();
		sessionImageController   = ServerGateway.getSessionImageController();
		sessionCommandController = ServerGateway.getSessionCommandController();
		
		SysLog.WriteDebugLog("PreLayer.Started");
	}
	
	// Begin a new event. This is where the session, session images and
	// session commands are acquired. This routine also parses the http
	// basic authentication header, if present.
	public void AnalyzeAndGeneratePolicy(RequestState state) {
		long eventStart = state.getStartTime();

		// The header is looked up under the lowercase key "authorization". Without it, empty user
		// and password strings are passed on.
		String strAuth = (String) state.getRequest().get("authorization");
		StringBuffer strUsername = new StringBuffer();
		StringBuffer strPassword = new StringBuffer();
		if (strAuth != null && strAuth != "") {
			HttpConstants.parseHeaderLine(strAuth, strUsername, strPassword);
		}

		// A fresh core RequestState is passed to each acquire call and is then read by fireEvent
		// to choose which event to fire.
		com.aldalor.apps.zoom.server.LpServer.core.RequestState requestState = new com.aldalor.apps.zoom.server.LpServer.core.RequestState();
		NameKey keyDummie = new NameKey(null,null, null);
		Application app = ServerGateway.getStateController().getApplication();
		
        Session session = app.getOrCreateSession(state, strUsername.toString(), strPassword.toString(), eventStart, requestState);
        this.fireEvent(requestState, session, state);

        //
        // If the session is not allowed to continue the http response
        // headers are set and the transaction stops.
        //

        state.setStatsSink(session);

        // The session-level check runs first, so a blocked session stops before any image is
        // acquired.
        if (!isPolicyAllowed(session, state)) {
            return;
        }

        // The handler name is lowercased before comparison, so any casing of "iip,1.0" enables the
        // IIP checks.
        boolean fIWI = "iip,1.0".equals(state.getHandler().getName().toLowerCase());
        String moduleName = state.getHandler().getDescription();

        //
        // Start looping over requested images, within each image  we loop
        // over all of the commands associated with that image.
        //

        int imageCount = state.getImageCount();
        for(int i = 0; i < imageCount; i++) {

          ContextList contextList = state.getImage(i);
            int contextCount = contextList.getContextCount();

            String title = contextList.getName();
           
            // The resolved key is used only by addImage and recordNamed, that is, only for IIP
            // requests.
            String key = ServerGateway.getSessionImageController().resolveKey(title);
            SessionImage spImage = session.acquireImage(moduleName, title, eventStart, requestState);



            this.fireEvent(requestState, spImage, contextList);

            // Implement takes the absolute image path from this listener's title.
            contextList.setListener(spImage);

            //
            // For an IIP request, an error is written and the request
            // cancelled if the image cannot be added.
            //

            if (fIWI) {
            	
                // A refused image writes error 1102, cancels the request, and skips every
                // remaining image and command.
                if  (!app.addImage(key)) {
                    IipError.SetIipError(1102, state.getOutput());
                    state.cancel();
                    return;
                }
            }

           
            // addImage runs before this check, while recordNamed runs only once the image passes
            // it.
            if (!isPolicyAllowed(spImage, state)) {
                return;
            }

            if (fIWI) {
                    app.recordNamed(key, 1);
            }


            //
            // Loop over the commands in this image ...
            //

            for(int j = 0; j < contextCount; j++) {

            	PageContext pageContext = contextList.getContext(j);

                SessionCommand sessionCommand = spImage.createCommand(pageContext, eventStart, requestState);

                // Implement later reads this command back through getResponse.
                pageContext.setResponse(sessionCommand);

                this.fireEvent(requestState, sessionCommand, pageContext);

                // Returning here leaves earlier commands in place but acquires none for the
                // remaining contexts and images.
                if (!isPolicyAllowed(sessionCommand, state)) {
                    return;
                }


            }

        }
	}
	


    // Policy flag 0x40 stops the transaction after the output headers are set.
    private boolean isPolicyAllowed(TransactionLayer layer, RequestState state ) {

        boolean fAllowed = true;

      RenderPolicy  _pRenderPolicy = layer.resolveRenderPolicy();


        // Only bit 0x40 matters here. For example, key 0x41 is blocked, while key 0x03 is allowed.
        if ( 0 != (_pRenderPolicy.getKey() & 0x40)) {
            state.setOutputHeaders(_pRenderPolicy);
            fAllowed = false;
        }

        return fAllowed;

    }
    
    private void fireEvent( com.aldalor.apps.zoom.server.LpServer.core.RequestState requestState,  TransactionLayer layer, Object target) {
        // State 0 fires nothing, 3 session started, 5 user set, 6 image requested, 8 command
        // started, and any other value fails the assertion. The casts assume the state matches the
        // kind of layer and target passed in.
        int eventType = requestState.getState();
        switch (eventType) {
            case 0:
                break;

            case 3:
            {

                Session session = (Session) layer;
                sessionController.fireSessionStarted(session, (RequestState) target);

            }

                break;

            case 5:

            {
                Session session = (Session) layer;
                NameKey key = requestState.getKey();

                sessionController.fireSessionUserSet(session, (RequestState)target, key);
   
                RenderPolicy policy = session.resolveRenderPolicy();
                // The key is stored on the session only when its policy has flag 0x40 and a key is
                // present.
                if ((policy.getKey() & 0x40) != 0 && key != null) {
                    
                 session.setKey(key);
                }

               }
                break;


            case 6: {

                //
                // ImageOpening event.
                //
                sessionImageController.fireSessionImageRequested((SessionImage) layer, (ContextList) target);
                 }
                break;

            case 8:
                sessionCommandController.fireSessionCommandStarted( (SessionCommand) layer);
                break;


            default:
                Assert.fail("Trying to fire unknown event id = " + eventType);
                break;
        }

    }	
}
