package com.aldalor.apps.zoom.server.LpServer.Module;

import static org.junit.Assert.*;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The listener and its read, implement and write pools over a real loopback socket, bound to the
 * address and port its two properties name, handing each request to the pipeline behind the
 * licence check; a request for /bad is refused with 400 the way a receiver refuses what it cannot serve.
 */
public class CommunicationTest {
    /**
     * Shared by all tests in the class; pauseAndResume pauses it, so it must resume it before
     * returning.
     */
    static Communication communication;
    static int port;

    @BeforeClass
    public static void start() throws Exception {
        final PipelineHarness server = PipelineHarness.start();
        // Read from the same Test.Port property the listener is given below, so the client sockets
        // reach the bound port.
        port = Integer.parseInt(ServerGateway.getPropertyController().getProperty("Test.Port"));
        communication = new Communication((request, response, binding) -> {
                    // Requests for /bad get status 400 here and never reach the pipeline, so that
                    // test checks only how the listener turns a bare status into a reply. All
                    // other requests go to the harness.
                    if ("bad".equals(request.getHeader("pathinfo"))) response.setCount(400);
                    else server.Request(request, response, binding);
                }, "MGIServer.IIP.IpAddress", "Test.Port", "MGIServer.IIP.ReadMaxConcurrentThreads",
                "MGIServer.IIP.KeepAliveMaxConcurrentThreads", "MGIServer.IIP.ReadTimeout", "MGIServer.IIP.WatchdogTickDuration",
                "MGIServer.IIP.SpawnThreadAfterTicks", "MGIServer.IIP.ImplementMaxConcurrentThreads",
                "MGIServer.IIP.WriteMaxConcurrentThreads", "Test", true);
    }

    static Socket open() throws IOException {
        Socket socket = new Socket("127.0.0.1", port);
        // Ten-second read limit, so a reply that never comes fails the test instead of hanging it.
        socket.setSoTimeout(10000);
        return socket;
    }

    static void send(Socket socket, String request) throws IOException {
        OutputStream out = socket.getOutputStream();
        // ISO-8859-1 writes one byte per char, so the text lengths match the byte counts the
        // server reads.
        out.write(request.getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }

    /** One reply: the head up to the blank line and Content-length bytes of body; null at end of stream. */
    static String reply(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        StringBuilder text = new StringBuilder();
        // Reads single bytes up to the blank line, so nothing past this reply's head is taken from
        // the stream.
        while (text.indexOf("\r\n\r\n") < 0) {
            int c = in.read();
            // End of stream before any byte means the server closed the connection, which tests
            // check with assertNull; a cut-off head is returned as it is.
            if (c < 0) return text.length() == 0 ? null : text.toString();
            text.append((char) c);
        }
        // The match is case-sensitive, on the spelling the server writes. Without the header no
        // body bytes are read.
        Matcher length = Pattern.compile("Content-length: (\\d+)\r\n").matcher(text);
        for (int n = length.find() ? Integer.parseInt(length.group(1)) : 0; n > 0; n--) text.append((char) in.read());
        return text.toString();
    }

    @Test
    public void getAndKeepAlive() throws Exception {
        try (Socket socket = open()) {
            send(socket, "GET /?OBJ=delivery,1.0&FIF=pic.gif&CMD=retrieve HTTP/1.1\r\nHost: 127.0.0.1:" + port + "\r\n\r\n");
            String first = reply(socket);
            assertTrue(first, first.startsWith("HTTP/1.1 200 OK\r\nContent-type: image/gif\r\nContent-length: 10\r\n"));
            // An HTTP/1.1 reply without a Connection header leaves the connection open, so the
            // next request reuses this socket.
            assertTrue(first, first.endsWith("\r\n\r\nGIF89a-pic") && !first.contains("Connection:"));
            send(socket, "GET / HTTP/1.0\r\nConnection: keep-alive\r\n\r\n");
            String second = reply(socket);
            assertTrue(second, second.contains("\r\nConnection: keep-alive\r\n") && second.endsWith("<HTML><BODY>index</BODY></HTML>"));
            // HTTP/1.0 without keep-alive gets Connection: close, and the following read then sees
            // end of stream.
            send(socket, "GET / HTTP/1.0\r\n\r\n");
            assertTrue(reply(socket).contains("\r\nConnection: close\r\n"));
            assertNull(reply(socket));
        }
    }

    /** The body is read up to MGIServer.Http.MaxContentLength (100 here); a longer one closes the connection unanswered. */
    @Test
    public void postBody() throws Exception {
        try (Socket socket = open()) {
            send(socket, "POST /?OBJ=delivery,1.0&FIF=page.html&CMD=retrieve HTTP/1.1\r\nContent-Length: 5\r\n\r\nhello");
            assertTrue(reply(socket).endsWith("\r\n\r\n<HTML><BODY>page</BODY></HTML>"));
            // the body was consumed: the next request on the connection is read from its first byte
            send(socket, "GET / HTTP/1.1\r\nConnection: close\r\n\r\n");
            assertTrue(reply(socket).endsWith("\r\n\r\n<HTML><BODY>index</BODY></HTML>"));
        }
        try (Socket socket = open()) {
            send(socket, "POST /?OBJ=delivery,1.0&FIF=page.html&CMD=retrieve HTTP/1.1\r\nContent-Length: 101\r\n\r\n");
            assertNull(reply(socket));
        }
    }

    @Test
    public void notFoundAndBadRequest() throws Exception {
        try (Socket socket = open()) {
            send(socket, "GET /?OBJ=delivery,1.0&FIF=none.gif&CMD=retrieve HTTP/1.1\r\n\r\n");
            String missing = reply(socket);
            assertTrue(missing, missing.startsWith("HTTP/1.1 404 Not Found\r\n")
                    && missing.endsWith("\r\n\r\n<HTML><BODY><H1>The requested file was not found.</H1><br></BODY></HTML>"));
            send(socket, "GET /bad HTTP/1.1\r\n\r\n");
            String bad = reply(socket);
            assertTrue(bad, bad.startsWith("HTTP/1.1 400 Bad Request\r\n")
                    && bad.endsWith("\r\n\r\n<HTML><BODY><H1>The request could not be understood.</H1><br></BODY></HTML>"));
        }
    }

    /** While paused, a new connection waits unanswered; after resuming it is served. */
    @Test
    public void pauseAndResume() throws Exception {
        communication.PauseAllCommunication();
        try (Socket socket = open()) {
            try {
                send(socket, "GET / HTTP/1.0\r\n\r\n");
                // Shortened only after sending, so the paused wait lasts half a second. Reaching
                // fail means a reply arrived.
                socket.setSoTimeout(500);
                fail("answered while paused: " + reply(socket));
            } catch (SocketTimeoutException expected) {
            } finally {
                // In finally, so a failed assertion cannot leave the shared listener paused for
                // the other tests.
                communication.ContinueCommunications();
            }
            // The request sent while paused is still queued on this connection and is answered
            // after resuming.
            socket.setSoTimeout(10000);
            assertTrue(reply(socket).endsWith("\r\n\r\n<HTML><BODY>index</BODY></HTML>"));
        }
    }
}
