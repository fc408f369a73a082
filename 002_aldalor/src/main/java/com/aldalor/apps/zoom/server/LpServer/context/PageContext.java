/*
 * Holds one protocol command within a ContextList, the session command produced as its response,
 * and an optional ResponseBody. The RequestState is taken from the group at construction, so the
 * group must already hold its state. The owning ContextList calls flush, which starts the response
 * if one was set.
 */
package com.aldalor.apps.zoom.server.LpServer.context;

import com.aldalor.apps.zoom.server.LpServer.api.ImageRequest;
import com.aldalor.apps.zoom.server.LpServer.api.ProtocolCommand;
import com.aldalor.apps.zoom.server.LpServer.api.Request;
import com.aldalor.apps.zoom.server.LpServer.api.RequestContext;
import com.aldalor.apps.zoom.server.LpServer.api.ResourceContent;
import com.aldalor.apps.zoom.server.LpServer.api.ServerRequest;
import com.aldalor.apps.zoom.server.LpServer.session.SessionCommand;

public class PageContext extends PropertyHolder implements RequestContext {
    private static final char COMMA = ',';
    private static final char EQUALS_SIGN = '=';
    private static final char SPACE_CHAR = ' ';

    private ProtocolCommand request;
    private SessionCommand response = null;
    private RequestState state;
    private ContextList group;
    private ResponseBody body;

public PageContext(ContextList aGroup, ProtocolCommand aCommand) {
	super();
	
	request = aCommand;
	group = aGroup;
	state = group.getState();
}

public RequestState getState() {
	return state;
}

public ContextList getGroup() {
	return group;
}

public SessionCommand getResponse() {
	return response;
}

protected void flush() {
	// A context with no response is skipped, so flush does nothing until setResponse is called.
	if (response != null)
	 	response.start();
}

public void setBody(ResponseBody aBody) {
	body = aBody;
}

public void setResponse(SessionCommand aResponse) {
	response = aResponse;
}

public ProtocolCommand getRequest() {
	return request;
}

public ServerRequest getStateView() {
	return state;
}

public ImageRequest getGroupView() {
	return group;
}

public Request getResponseView() {
	return response;
}

public ResourceContent getBody() {
	// Lazily creates an empty body (text/plain, zero bytes) on first access so callers can fill
	// it; getBodyLength never creates one.
	if (body == null)
		body = new ResponseBody();
	return body;
}

public int getBodyLength() {
	// Returns 0 both when no body exists and when the body holds zero bytes.
	if (body != null)
		return body.getIndex();
	else
		return 0;
}

}
