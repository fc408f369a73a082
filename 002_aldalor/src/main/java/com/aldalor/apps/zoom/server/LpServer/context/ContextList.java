/*
 * Groups the PageContext objects that belong to one image of a request, together with the shared
 * RequestState and an optional SessionImage listener. Contexts are added with addContext and read
 * back by index or as a copied enumeration. flush releases one use on the listener, stamped with
 * the state's end time, and then flushes each context in insertion order. The view methods return
 * the same objects typed as api interfaces.
 */
package com.aldalor.apps.zoom.server.LpServer.context;

import com.aldalor.apps.zoom.server.LpServer.api.ImageRequest;
import com.aldalor.apps.zoom.server.LpServer.api.RequestContext;
import com.aldalor.apps.zoom.server.LpServer.api.ServerRequest;
import com.aldalor.apps.zoom.server.LpServer.api.SessionState;
import com.aldalor.apps.zoom.server.LpServer.session.SessionImage;

import java.util.Enumeration;
import java.util.Vector;

public class ContextList extends PropertyHolder implements ImageRequest {

/**
 * Insertion-ordered list of PageContext; the indexes used by getContext follow this order and
 * shift down after a removal.
 */
private Vector contexts;
private RequestState state;
private SessionImage listener;
private String name;

public ContextList(RequestState aState) {
    super();

    state = aState;
    contexts = new Vector();
}

public void addContext(PageContext aContext) {
	contexts.addElement(aContext);
}

public void removeContext(PageContext aContext) {
	// The context is flushed before it is removed, so its pending response is still started.
	aContext.flush();
	
	contexts.removeElement(aContext);
}

/**
 * Snapshot of the contexts, or null when there are none.
 */
public Enumeration getContexts() {
	Enumeration enumeration = null;
	
	if (contexts != null && contexts.size() > 0)
		enumeration = ((Vector) contexts.clone()).elements();
	
	return enumeration;
}

public RequestState getState() {
	return state;
}

public PageContext getContext(int aNumber) {
	// Vector.elementAt throws ArrayIndexOutOfBoundsException when aNumber is outside 0 to size
	// minus 1.
	return (PageContext) contexts.elementAt(aNumber);
}

public SessionImage getListener() {
	return listener;
}

public void flush() {
	if (listener != null)
		listener.releaseUse(1, state.getEndTime());
	
	Enumeration enumeration = contexts.elements();
	
	while (enumeration.hasMoreElements())
		((PageContext) enumeration.nextElement()).flush();
}

public void setName(String aString) {
	name = aString;
}

public void setListener(SessionImage aSession) {
	listener = aSession;	
}

public String getName() {
	return name;
}

public ServerRequest getStateView() {
	return state;
}

public RequestContext getContextView(int index) {
	return getContext(index);
}

public int getContextCount() {
	return contexts.size();
}

public SessionState getListenerView() {
	return listener;
}
}
