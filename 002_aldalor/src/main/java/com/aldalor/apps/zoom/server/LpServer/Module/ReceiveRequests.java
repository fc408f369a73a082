/*
 * Callback contract for a handler that receives an HTTP request, its response and a page string.
 */
package com.aldalor.apps.zoom.server.LpServer.Module;

import com.aldalor.apps.zoom.server.LpServer.core.HttpRequest;
import com.aldalor.apps.zoom.server.LpServer.core.HttpResponse;

public interface ReceiveRequests {
    void Request(HttpRequest request, HttpResponse response, String page);
}
