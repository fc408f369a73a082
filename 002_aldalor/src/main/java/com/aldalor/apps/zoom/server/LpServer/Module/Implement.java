/*
 * Renders the response for each command in a parsed request, reuses cached results where it can,
 * and writes everything to the HTTP output. ProcessRequest walks each image, then each page
 * context in it, and branches on the session command's render policy. Key 3 copies the existing
 * body. Key 6 writes a localized error. Any other key notifies listeners and runs the protocol
 * command through writeImageResponse, using the cache controller when the policy is initial. The
 * command table's Request listeners are told projectOpened, setProjectEnabled and projectClosed
 * per context, layersChanged per image, and viewChanged once per request. Every branch ends in
 * copyResponse.
 */
package com.aldalor.apps.zoom.server.LpServer.Module;

import com.aldalor.apps.zoom.server.LpServer.api.ImageRequest;
import com.aldalor.apps.zoom.server.LpServer.api.GraphicsState;
import com.aldalor.apps.zoom.server.LpServer.api.ProtocolCommand;
import com.aldalor.apps.zoom.server.LpServer.api.RequestContext;
import com.aldalor.apps.zoom.server.LpServer.api.ServerRequest;
import com.aldalor.apps.zoom.server.LpServer.util.CacheKey;
import com.aldalor.apps.zoom.server.LpServer.core.HttpResponse;
import com.aldalor.apps.zoom.server.LpServer.core.RenderPolicy;
import com.aldalor.apps.zoom.server.LpServer.core.command.CommandTable;
import com.aldalor.apps.zoom.server.LpServer.context.ContextList;
import com.aldalor.apps.zoom.server.LpServer.context.PageContext;
import com.aldalor.apps.zoom.server.LpServer.context.RequestState;
import com.aldalor.apps.zoom.server.LpServer.context.ResponseBody;
import com.aldalor.apps.zoom.server.LpServer.core.events.cache.CacheController;
import com.aldalor.apps.zoom.server.LpServer.session.SessionCommand;
import com.aldalor.apps.zoom.server.LpServer.listener.Request;

import java.util.Locale;
import java.util.Vector;

class Implement {
    /**
     * Fetched once from ServerGateway when the instance is built, and shared by every request this
     * instance processes.
     */
    private CacheController cacheController;

    public Implement() {
        SysLog.WriteDebugLog("Implement.Started");
        cacheController = ServerGateway.getCacheController();
    }

    /**
     * The body's bytes are replaced only when implement returns non-null; otherwise the bytes
     * already in responseBody stay. The name receives the command's MIME type, which copyResponse
     * later sends as the content type. A fresh render always reports false to setProjectEnabled,
     * even under an initial policy, and then fires projectClosed.
     */
    private void writeImageResponse(String imagePath, ProtocolCommand protocolCommand, SessionCommand sessionCommand, Vector entries, PageContext pageContext, ResponseBody responseBody) {
        byte[] rawBytes;
        if ((rawBytes = protocolCommand.implement(sessionCommand)) != null) {
            responseBody.setBytes(rawBytes);
        }
        responseBody.setName(protocolCommand.getMimeType());
        responseBody.setType(imagePath);
        pageContext.setBody(responseBody);
        notifyListenersAfter(entries, false, pageContext);
        notifyContextListeners(entries, pageContext);
    }

    /**
     * When the policy carries no error, nothing is written and no listener is told, so the caller
     * copies the body unchanged. The client sees the message in the resolved locale, while the log
     * always gets the Locale.US text under code 3000.
     */
    private void writeErrorResponse(RenderPolicy renderPolicy, Vector entries, PageContext pageContext, ResponseBody responseBody) {
        Locale locale = pageContext.getStateView().resolveLocale(renderPolicy);
        IipError iipError;
        if ((iipError = renderPolicy.getError()) != null) {
            responseBody.setBytes(iipError.GetMessageBytes(locale));
            responseBody.setName(IipError.GetMimeTypeString());
            pageContext.setBody(responseBody);
            notifyContextListeners(entries, pageContext);
            SysLog.WriteIIPErrorLog(iipError.getMessage(Locale.US), 3000);
        }
    }

    /**
     * Each notify helper walks entries in order and casts every element to listener Request, so a
     * non-Request element throws ClassCastException.
     */
    private void notifyContextListeners(Vector entries, RequestContext requestContext) {
        for (int i = 0; i < entries.size(); i++)
            ((Request) entries.elementAt(i)).projectClosed(requestContext);
    }

    private void notifyListenersAfter(Vector entries, boolean isInitial, RequestContext requestContext) {
        for (int i = 0; i < entries.size(); i++)
            ((Request) entries.elementAt(i)).setProjectEnabled(requestContext, isInitial);
    }

    private void notifyListenersBefore(Vector entries, RequestContext requestContext) {
        for (int i = 0; i < entries.size(); i++)
            ((Request) entries.elementAt(i)).projectOpened(requestContext);
    }

    private void notifyItemListeners(Vector entries, ImageRequest imageRequest) {
        for (int i = 0; i < entries.size(); i++)
            ((Request) entries.elementAt(i)).layersChanged(imageRequest);
    }

    private void notifyGroupListeners(Vector entries, ServerRequest serverRequest) {
        for (int i = 0; i < entries.size(); i++)
            ((Request) entries.elementAt(i)).viewChanged(serverRequest);
    }

    /**
     * The explicit locale string is computed once per request and is used only when building cache
     * keys.
     */
    public void ProcessRequest(RequestState request) {
        HttpResponse httpResponse = request.getOutput();
        CommandTable commandTable = request.getHandler();
        String protocolName = commandTable.getName();
        Vector entries = commandTable.getEntries();
        Locale explicitLocale;
        String localeAsString = null;
        if ((explicitLocale = request.getExplicitLocale()) != null)
            localeAsString = explicitLocale.toString();
        for (int i = 0; i < request.getImageCount(); i++) {
            ContextList contextList = request.getImage(i);
            // The title comes from the listener that PreLayer installs on the context list, which
            // is the acquired session image.
            String absoluteImagePath = contextList.getListener().getTitle();
            String imagePath = contextList.getName();
            int contextCount = contextList.getContextCount();
            for (int j = 0; j < contextCount; j++) {
                PageContext pageContext = contextList.getContext(j);
                SessionCommand sessionCommand = pageContext.getResponse();
                ProtocolCommand protocolCommand = pageContext.getRequest();
                RenderPolicy renderPolicy = sessionCommand.resolveRenderPolicy();
                int policyKey = renderPolicy.getKey();
                boolean isInitial = renderPolicy.isInitial();
                ResponseBody responseBody = (ResponseBody) pageContext.getBody();
                // Key 3 writes the page's current body as it is, with no listener notifications.
                if (policyKey == 3) {
                    copyResponse(responseBody, httpResponse);
                } else if (policyKey == 6) {
                    writeErrorResponse(renderPolicy, entries, pageContext, responseBody);
                    copyResponse(responseBody, httpResponse);
                } else {
                    // Every other key fires projectOpened before any output for this context.
                    notifyListenersBefore(entries, pageContext);
                    // Policies that are not initial are rendered on every request and never looked
                    // up in or stored to the cache.
                    if (!isInitial) {
                        writeImageResponse(absoluteImagePath, protocolCommand, sessionCommand, entries, pageContext, responseBody);
                        copyResponse(responseBody, httpResponse);
                    } else {
                        // cacheKeyAsString stays null when hashKey is null or the path was refused by
                        // the resolver (null), so such commands are rendered every time, never cached.
                        String cacheKeyAsString = null;
                        String sessionCommandPath = sessionCommand.getPath();
                        String hashKey = protocolCommand.hashKey();
                        // If no explicit locale was given, the locale comes from the policy, which
                        // must be a GraphicsState or the cast throws.
                        String innerLocalAsString = localeAsString != null ? localeAsString : request.resolveLocale((GraphicsState) renderPolicy).toString();
                        // The cache key covers protocol, locale, image, command, policy and file modification time.
                        if (hashKey != null && absoluteImagePath != null) {
                            // Parts are appended with no separator. For example, "IIP,1.0" +
                            // "en_US" + the absolute path + the image name + the hash key + the
                            // policy key string + the modification time, then the command path if
                            // present.
                            StringBuffer cacheKeyBuffer = new StringBuffer(256);
                            cacheKeyBuffer.append(protocolName);
                            cacheKeyBuffer.append(innerLocalAsString);
                            cacheKeyBuffer.append(absoluteImagePath);
                            cacheKeyBuffer.append(imagePath);
                            cacheKeyBuffer.append(hashKey);
                            cacheKeyBuffer.append(renderPolicy.toKeyString());
                            // Because the file's modification time is in the key, an edited image
                            // yields a new key and cannot hit an older entry.
                            cacheKeyBuffer.append(ImageLoader.getDefault().getFileLastModified(absoluteImagePath));
                            if (sessionCommandPath != null)
                                cacheKeyBuffer.append(sessionCommandPath);
                            cacheKeyAsString = cacheKeyBuffer.toString();
                        }
                        CacheKey cacheKey = null;
                        if (cacheKeyAsString != null) {
                            cacheKey = new CacheKey(cacheKeyAsString);
                            ResponseBody referenceResponseBody = (ResponseBody) cacheController.getElement(cacheKey);
                            // On a hit, the cached body becomes the page body, listeners get
                            // setProjectEnabled(true), no render or projectClosed happens, and
                            // continue moves to the next context. layersChanged for the image
                            // still runs after the loop.
                            if (referenceResponseBody != null) {
                                pageContext.setBody(referenceResponseBody);
                                notifyListenersAfter(entries, true, pageContext);
                                copyResponse(referenceResponseBody, httpResponse);
                                continue;
                            }
                            // On a miss, a new ResponseBody is rendered into, so the object stored
                            // in the cache is not the body that came with the page context.
                            responseBody = new ResponseBody();
                        }
                        writeImageResponse(absoluteImagePath, protocolCommand, sessionCommand, entries, pageContext, responseBody);
                        // The result is stored only when a key exists and the body's getIndex() is
                        // above zero; otherwise it is rendered again next time.
                        if (cacheKeyAsString != null && responseBody.getIndex() > 0)
                            cacheController.addElement(cacheKey, responseBody);
                        copyResponse(responseBody, httpResponse);
                    }
                }
            }
            // Runs once per image after all its contexts, passing the context list as the
            // ImageRequest.
            notifyItemListeners(entries, contextList);
        }
        notifyGroupListeners(entries, request);
    }

    /**
     * A null body writes nothing. The content type is the body's name, which the render path sets
     * to the MIME type.
     */
    private void copyResponse(ResponseBody responseBody, HttpResponse httpResponse) {
        if (responseBody != null) {
            httpResponse.setContentType(responseBody.getName());
            httpResponse.write(responseBody.getBytes());
        }
    }
}
