/*
 * These tests run requests through one PipelineHarness that is started once for the class. Some
 * tests parse raw request bytes with the harness's ProtocolParser alone. Others use get, which
 * runs parsing, policy and processing and returns the reply as it would be written to a socket.
 * Tests that change shared server state, such as the command listener or the render policy,
 * restore it in a finally block, so later tests see the same setup even when an assertion fails.
 */
package com.aldalor.apps.zoom.server.LpServer.Module;

import static com.aldalor.apps.zoom.server.LpServer.Module.PipelineHarness.*;
import static org.junit.Assert.*;

import com.aldalor.apps.zoom.server.LpServer.api.GraphicsState;
import com.aldalor.apps.zoom.server.LpServer.api.RequestPair;
import com.aldalor.apps.zoom.server.LpServer.context.ContextList;
import com.aldalor.apps.zoom.server.LpServer.context.RequestState;
import com.aldalor.apps.zoom.server.LpServer.core.HttpRequest;
import com.aldalor.apps.zoom.server.LpServer.core.HttpResponse;
import com.aldalor.apps.zoom.server.LpServer.core.RenderPolicy;
import com.aldalor.apps.zoom.server.LpServer.listener.RequestPairListener;
import com.aldalor.apps.zoom.server.LpServer.session.Application;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** The request pipeline behind the licence check: query-string parsing, policy and IIP error replies. */
public class HttpPipelineTest {
    /**
     * This is shared by every test; PipelineHarness.start returns the same instance on later
     * calls.
     */
    static PipelineHarness server;

    @BeforeClass
    public static void start() throws Exception {
        server = PipelineHarness.start();
    }

    /**
     * Only the parser runs here, with no policy or processing step, and its boolean result must
     * equal expected. The state is returned so the test can inspect what the parser stored. The
     * empty line after the request line ends the header block.
     */
    static RequestState parsed(String query, boolean expected) {
        RequestState state = new RequestState(read("GET /?" + query + " HTTP/1.1\r\n\r\n"), new HttpResponse(), "ServerBinding0");
        assertEquals(expected, server.parser.Parse(state));
        return state;
    }

    @Test
    public void groupsCommandsByImage() {
        // OBJ=IIP,1.0 sets the handler name. FIF=a.fpx opens the first image, which gets one
        // command (Max-size). FIF=vd/b.fpx opens the second image, which gets Max-size and
        // Resolution-number, so the context counts are 1 and 2.
        RequestState state = parsed("OBJ=IIP,1.0&FIF=a.fpx&OBJ=Max-size&FIF=vd/b.fpx&OBJ=Max-size&OBJ=Resolution-number", true);
        assertEquals(2, state.getImageCount());
        ContextList first = state.getImage(0), second = state.getImage(1);
        assertEquals("a.fpx", first.getName());
        assertEquals(1, first.getContextCount());
        assertEquals("vd/b.fpx", second.getName());
        assertEquals(2, second.getContextCount());
        assertEquals("IIP,1.0", state.getHandlerName());
    }

    /** RST=<modifier> empties its slot only, also when the slot was never set; later modifiers keep theirs. */
    @Test
    public void resetClearsOneModifier() throws Exception {
        // The only error expected names QLT=abc, so neither RST produces an error of its own. The
        // 200 status shows that an IIP error still comes back as a normal reply with the IIP
        // content type.
        String reply = server.get("OBJ=IIP,1.0&FIF=a.fpx&RST=HEI&QLT=abc&RST=WID&CVT=JPEG");
        assertTrue(reply, reply.startsWith("HTTP/1.1 200 OK\r\nContent-type: application/vnd.netfpx\r\n"));
        assertEquals(iipError(2, 1, "", "QLT=abc is not a whole number."), body(reply));
    }

    @Test
    public void parseErrorsAnswerTheirIipErrors() throws Exception {
        // Each parse failure gives error class 2, number 1, an empty query field and the message
        // text.
        assertEquals(iipError(2, 1, "", "The request names no known protocol (OBJ=)."),
                body(server.get("OBJ=NOSUCH,1.0&FIF=a.fpx&OBJ=Max-size")));
        assertEquals(iipError(2, 1, "", "The request names no image: the FIF parameter is missing."),
                body(server.get("OBJ=IIP,1.0&OBJ=Max-size")));
        assertEquals(iipError(2, 1, "", "LNG=e is not a locale; the syntax is 2STRING language[_2STRING country[_STRING variant]]."),
                body(server.get("LNG=e&OBJ=IIP,1.0&FIF=a.fpx&OBJ=Max-size")));
    }

    /** LNG picks the locale of the reply: the German text of the test bundle, the base text otherwise. */
    @Test
    public void languageSelectsTheErrorText() throws Exception {
        assertEquals(iipError(2, 1, "", "Die Anfrage nennt kein Bild: der Parameter FIF fehlt."),
                body(server.get("LNG=de_DE&OBJ=IIP,1.0&OBJ=Max-size")));
        // With a well-formed request the parse succeeds, and the locale is stored on the state.
        assertEquals("de_DE", parsed("LNG=de_DE&OBJ=IIP,1.0&FIF=a.fpx&OBJ=Max-size", true).getLocale().toString());
    }

    /** Header names are stored in lower case and found in any case; a value may hold a colon. */
    @Test
    public void headersKeepValuesWithColons() {
        // A Content-Length of 4 covers exactly the four body bytes. The query from the request
        // line is stored as a header named querystring.
        HttpRequest request = read("POST /?OBJ=IIP,1.0 HTTP/1.1\r\nHost: h:8077\r\nContent-Length: 4\r\n\r\nbody");
        assertEquals("h:8077", request.getHeader("HOST"));
        assertEquals("body", new String(request.getBody()));
        assertEquals("OBJ=IIP,1.0", request.getHeader("querystring"));
    }

    @Test
    public void commandEventsFire() throws Exception {
        final List<RequestPair> started = new ArrayList<RequestPair>();
        RequestPairListener listener = new RequestPairListener() {
            public void sessionCommandStarted(RequestPair pair) { started.add(pair); }
            public void sessionCommandEnded(RequestPair pair) {}
        };
        // The listener goes to the controller's visit before the request, and the finally block
        // passes the same listener to accept even if the request throws or fails.
        ServerGateway.getSessionCommandController().visit(listener);
        try {
            assertTrue(server.get("OBJ=delivery,1.0&FIF=page.html&CMD=retrieve").startsWith("HTTP/1.1 200 OK"));
        } finally {
            ServerGateway.getSessionCommandController().accept(listener);
        }
        // One command in one request gives exactly one started event; ended events are not
        // counted.
        assertEquals(1, started.size());
    }

    /** A policy that asks for a login (key 0x42) stops the request with 401 and the configured realm. */
    @Test
    public void loginPolicyAnswers401WithRealm() throws Exception {
        // The policy is saved and restored because the application belongs to the harness and is
        // shared by every test.
        Application application = ServerGateway.getStateController().getApplication();
        GraphicsState saved = application.getRenderPolicy();
        application.setRenderPolicy(RenderPolicy.getSecondPolicy());
        try {
            String reply = server.get("OBJ=delivery,1.0&FIF=page.html&CMD=retrieve");
            assertTrue(reply, reply.startsWith("HTTP/1.1 401 Unauthorized\r\nWWW-Authenticate: basic realm=\"Test Realm\"\r\n"));
            // The body of page.html must not appear anywhere in the 401 reply.
            assertFalse(reply, reply.contains("page"));
        } finally {
            application.setRenderPolicy(saved);
        }
    }
}
