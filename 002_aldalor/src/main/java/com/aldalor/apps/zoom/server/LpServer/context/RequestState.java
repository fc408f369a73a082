/*
 * Carries the state of one request: the HTTP request and response, the URI, a start time taken at
 * construction, the handling command table, an optional session and an ordered list of ContextList
 * images. Images are added in order and fetched by index. flush stamps the end time, records an
 * event on the session and then flushes each image, which in turn flushes its page contexts. The
 * locale is resolved through a fallback chain that ends at the application's render policy.
 */
package com.aldalor.apps.zoom.server.LpServer.context;

import com.aldalor.apps.zoom.server.LpServer.Module.Environment;
import com.aldalor.apps.zoom.server.LpServer.Module.ServerGateway;
import com.aldalor.apps.zoom.server.LpServer.core.Assert;
import com.aldalor.apps.zoom.server.LpServer.core.HttpRequest;
import com.aldalor.apps.zoom.server.LpServer.core.HttpResponse;
import com.aldalor.apps.zoom.server.LpServer.core.RenderPolicy;
import com.aldalor.apps.zoom.server.LpServer.core.command.CommandTable;
import com.aldalor.apps.zoom.server.LpServer.api.Configurable;
import com.aldalor.apps.zoom.server.LpServer.api.ContentSource;
import com.aldalor.apps.zoom.server.LpServer.api.GraphicsState;
import com.aldalor.apps.zoom.server.LpServer.api.ImageRequest;
import com.aldalor.apps.zoom.server.LpServer.api.ServerRequest;
import com.aldalor.apps.zoom.server.LpServer.api.SessionInfoEx;
import com.aldalor.apps.zoom.server.LpServer.i18n.LocaleUtil;
import com.aldalor.apps.zoom.server.LpServer.session.Session;

import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

public class RequestState extends PropertyHolder implements ServerRequest {

/**
 * Set only by cancel; once it is set, isComplete returns false whatever the output says.
 */
private boolean cancelled;
private Vector images;
private HttpRequest request;
private HttpResponse output;
private String uri;
private Session statsSink;
private CommandTable handler;
private Locale explicitLocale = null;
private long startTime;
/**
 * Stays zero until flush runs; ContextList.flush reads it, so it must be set before the images are
 * flushed.
 */
private long endTime;

public RequestState(HttpRequest aRequest, HttpResponse aResponse, String anUri){
	super();

	request = aRequest;
	output = aResponse;
	uri = anUri;

	images = new Vector();

	// Start and end times both come from Environment.GetTime, so they share one clock.
	startTime = Environment.GetTime();
}

public void addImage(ContextList aContextList) {
	images.addElement(aContextList);
}

public boolean isComplete() {
	// A cancelled request is never complete; otherwise the response output decides.
	if (cancelled)
		return false;
	else
		return output.isAllowed();
}

public HttpRequest getRequest() {
	return request;
}

public HttpResponse getOutput() {
	return output;
}

public int getOutputSize() {
	return output.getSize();
}

public String getUri() {
	return uri;
}

public CommandTable getHandler() {
	return handler;
}
public ContentSource getRequestInfo() {
	return request;
}

public long getStartTime() {
	return startTime;
}

public long getEndTime() {
	return endTime;
}

public ContextList getImage(int number) {
	ContextList requestImage = (ContextList) images.elementAt(number);
	// elementAt throws for an out-of-range index before this check is reached, so the assertion
	// catches only a stored null.
	Assert.assertTrue(requestImage != null , "requestImage == null");

	return requestImage;
}
public Locale getExplicitLocale() {
	return explicitLocale;
}

public Session getStatsSink() {
	return statsSink;
}

public Configurable getOutputInfo() {
	return output;
}

public ImageRequest getImageView(int number) {
	return getImage(number);
}

public int getImageCount() {
	return images.size();
}

public SessionInfoEx getStatsSinkView() {
	return statsSink;
}

public Locale getLocale() {
	// Passing no graphics state skips that step, so only the explicit, session and server-default
	// locales are consulted.
	return resolveLocale((GraphicsState) null);
}

/**
 * Explicit locale first, then the given state, then the session,
 * then the server default.
 */
public Locale resolveLocale(GraphicsState aState) {
	Locale locale = null;

	if (locale == null && explicitLocale != null)
		locale = explicitLocale;

	if (locale == null && aState != null)
		locale = aState.getLocale();

	// Example: with no explicit locale, no graphics state and a session whose render policy has a
	// locale, that locale is returned and the server default is never read.
	if (locale == null && statsSink != null)
		locale = statsSink.getRenderPolicy().getLocale();

	if (locale == null)
		locale = ServerGateway.getStateController().getApplication().getRenderPolicy().getLocale();

	return locale;
}

public void setStatsSink(Session aSession) {
	statsSink = aSession;
}

public void setHandler(CommandTable aHandler) {
	handler = aHandler;

	}

public void setOutputHeaders(RenderPolicy aStatus) {
	output.applyRequestStatus(aStatus);
}

public String getHandlerName() {
	// Throws NullPointerException if no handler has been set.
	return handler.getName();
}

public void setLocale(String aLocaleName) {
	// The parsed locale becomes the first choice in resolveLocale and is also applied to the
	// output.
	explicitLocale = LocaleUtil.parseLocale(aLocaleName);

	output.setLocale(explicitLocale);
}

public void setStatus(int aStatus) {
	output.setCount(aStatus);
}
public void cancel() {
	cancelled = true;
}
public Date getStartDate() {
	return new Date(startTime);
}

public void flush() {
	// The end time is set before the images are flushed because ContextList.flush passes it to its
	// listener.
	endTime = Environment.GetTime();

	if (statsSink != null)
		statsSink.recordEvent(1, endTime);

	// Images are flushed in the order they were added.
	Enumeration enumeration = images.elements();

	while (enumeration.hasMoreElements())
		((ContextList) enumeration.nextElement()).flush();
}
}
