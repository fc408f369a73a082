/*
 * Checks file delivery and the default document by sending raw request text through a
 * PipelineHarness started once for the class, then reading the status line, headers and body of
 * each reply. Most tests go through server.get. One test stops at the parser to look at the
 * request state it builds. Another calls server.Request directly and reads the HttpResponse. The
 * delivery-off test changes a shared server property, so it restores it before returning and the
 * other tests still see delivery enabled.
 */
package com.aldalor.apps.zoom.server.LpServer.Module;

import static com.aldalor.apps.zoom.server.LpServer.Module.PipelineHarness.*;
import static org.junit.Assert.*;

import com.aldalor.apps.zoom.server.LpServer.context.RequestState;
import com.aldalor.apps.zoom.server.LpServer.core.HttpResponse;
import com.aldalor.apps.zoom.server.LpServer.core.controllers.state.NativeBridge;
import com.aldalor.apps.zoom.server.LpServer.core.controllers.state.StateEvent;

import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.Test;

/** The delivery protocol and the default document, behind the licence check. */
public class FileDeliveryTest {
    /**
     * Shared by every test; built once in start() before any test runs.
     */
    static PipelineHarness server;

    @BeforeClass
    public static void start() throws Exception {
        server = PipelineHarness.start();
    }

    @Test
    public void deliversFileWithItsMimeType() throws Exception {
        String reply = server.get("OBJ=delivery,1.0&FIF=pic.gif&CMD=retrieve");
        // The length is 10 because the stored body "GIF89a-pic" is ten characters.
        assertTrue(reply, reply.startsWith("HTTP/1.1 200 OK\r\nContent-type: image/gif\r\nContent-length: 10\r\n"));
        assertEquals("GIF89a-pic", body(reply));
        // no MGIServer.MimeTypes entry for the extension (and no CMD): text/html
        String text = server.get("OBJ=delivery,1.0&FIF=readme.txt");
        // The check on the end of the reply confirms the blank line that ends the headers comes
        // right before the file's bytes.
        assertTrue(text, text.startsWith("HTTP/1.1 200 OK\r\nContent-type: text/html\r\n") && text.endsWith("\r\n\r\nreadme"));
        // An encoded '&' belongs to the file name; the value is decoded after the query is split.
        write("images/a&b.txt", "a and b");
        assertEquals("a and b", body(server.get("OBJ=delivery,1.0&FIF=a%26b.txt")));
    }

    @Test
    public void missingOrParentPathIsNotFound() throws Exception {
        String reply = server.get("OBJ=delivery,1.0&FIF=none.gif&CMD=retrieve");
        String text = "<HTML><BODY><H1>The requested file was not found.</H1><br></BODY></HTML>";
        // The 404 reply carries its own HTML text, and Content-length must equal that text's
        // length.
        assertTrue(reply, reply.startsWith("HTTP/1.1 404 Not Found\r\nContent-length: " + text.length() + "\r\n"));
        assertEquals(text, body(reply));
        reply = server.get("OBJ=delivery,1.0&FIF=../secret.html&CMD=retrieve");
        // A path that climbs out with ../ gets the same not-found answer, and none of the outside
        // file's content appears in the reply.
        assertTrue(reply, reply.startsWith("HTTP/1.1 404 Not Found\r\n") && !reply.contains("secret"));
    }

    @Test
    public void deliveryOffServesOnlyServerComponents() throws Exception {
        NativeBridge bridge = ServerGateway.getStateController();
        // Setting the property on its own is not enough; the state event that follows makes the
        // server take up the new value.
        ServerGateway.getPropertyController().setProperty("MGIServer.Delivery", "OFF");
        bridge.stateChanged(new StateEvent(bridge, 0));
        try {
            String reply = server.get("OBJ=delivery,1.0&FIF=pic.gif&CMD=retrieve");
            assertTrue(reply, reply.startsWith("HTTP/1.1 200 OK\r\nContent-type: text/html\r\n"));
            assertEquals("File delivery is disabled on this server.", body(reply));
            // Paths under servercomponents/ are still served while delivery is OFF.
            reply = server.get("OBJ=delivery,1.0&FIF=servercomponents/button.gif&CMD=retrieve");
            assertTrue(reply, reply.startsWith("HTTP/1.1 200 OK\r\nContent-type: image/gif\r\n"));
            assertEquals("GIF89a-button", body(reply));
        } finally {
            // Turning delivery back ON and firing the event again keeps later tests in this class
            // working, even if an assertion above failed.
            ServerGateway.getPropertyController().setProperty("MGIServer.Delivery", "ON");
            bridge.stateChanged(new StateEvent(bridge, 0));
        }
    }

    @Test
    public void otherPairsAreKeptAsDeliveryTags() {
        RequestState state = new RequestState(read("GET /?OBJ=delivery,1.0&FIF=page.html&CMD=retrieve&target=main HTTP/1.0\r\n\r\n"),
                new HttpResponse(), "ServerBinding0");
        // Only the parser runs here. The pair that is not a delivery keyword (target) ends up in
        // the DeliveryTagsHashtable under its upper-cased name, and it adds no second context.
        assertTrue(server.parser.Parse(state));
        Hashtable tags = (Hashtable) state.getImage(0).getUserProperty("DeliveryTagsHashtable");
        assertEquals("main", tags.get("TARGET"));
        assertEquals(1, state.getImage(0).getContextCount());
    }

    @Test
    public void rootAnswersTheDefaultDocument() throws Exception {
        HttpResponse response = new HttpResponse();
        // A bare "/" with no query string is answered with the default document.
        server.Request(read("GET / HTTP/1.0\r\n\r\n"), response, "ServerBinding0");
        assertEquals("text/html", response.getContentType());
        assertEquals("<HTML><BODY>index</BODY></HTML>", new String(response.getChunk(0), "ISO-8859-1"));
    }
}
