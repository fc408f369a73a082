/*
 * A temporary document tree is created and the server is started on it once per JVM. After that,
 * requests are served in-process. read turns raw request bytes into an HttpRequest, Request runs
 * parser, policy and processing in that order, and get writes the response out exactly as it would
 * go to a socket. iipError and body let tests compare a reply body with the exact error text
 * expected.
 */
package com.aldalor.apps.zoom.server.LpServer.Module;

import static org.junit.Assert.*;

import com.aldalor.apps.zoom.server.LpServer.StartTest;
import com.aldalor.apps.zoom.server.LpServer.config.ServerConfigKeys;
import com.aldalor.apps.zoom.server.LpServer.context.RequestState;
import com.aldalor.apps.zoom.server.LpServer.core.HttpRequest;
import com.aldalor.apps.zoom.server.LpServer.core.HttpResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The server started once from the runtime kit without a licence key (so the Dispatcher answers
 * every request with error 1100), and the parts Dispatcher.dispatch runs behind that check, applied
 * to a RequestState built from request bytes.
 */
class PipelineHarness implements ReceiveRequests {
    /**
     * This is set by the first start and read by write; it is null before then.
     */
    static File dir;
    /**
     * This holds the single instance, and it is only assigned inside the synchronized start.
     */
    private static PipelineHarness started;
    /**
     * This is package-visible so tests can run the parser alone. One instance serves every
     * request.
     */
    final ProtocolParser parser = new ProtocolParser();
    private final PreLayer preLayer = new PreLayer();
    private final Implement implement = new Implement();

    /** Images under dir/images, servercomponents under dir/sc, the default document dir/index.html. */
    static synchronized PipelineHarness start() throws Exception {
        // Later calls skip all setup and return the same harness, so the configuration of the
        // first call holds for the whole run.
        if (started == null) {
            dir = Files.createTempDirectory("http").toFile();
            new File(dir, "images").mkdir();
            new File(dir, "sc").mkdir();
            write("index.html", "<HTML><BODY>index</BODY></HTML>");
            write("secret.html", "secret");
            write("images/page.html", "<HTML><BODY>page</BODY></HTML>");
            write("images/pic.gif", "GIF89a-pic");
            write("images/readme.txt", "readme");
            write("sc/button.gif", "GIF89a-button");
            ServerConfigKeys.applyDefaults();
            // "Test Realm" is the realm the 401 test expects in WWW-Authenticate. Each port comes
            // from a separate freePort call.
            new ServerGateway(StartTest.kit(dir, "MGIServer.IIP.Port=" + freePort(), "MGIServer.Admin=OFF",
                    "MGIServer.Cache=OFF", "MGIServer.Http.Realm=Test Realm", "MGIServer.Http.MaxContentLength=100",
                    "MGIServer.Image.Directory=" + dir.getPath() + "/images/",
                    "MGIServer.Image.VirtualDirectory.servercomponents=" + dir.getPath() + "/sc/",
                    "MGIServer.DefaultDocument=" + dir.getPath() + "/index.html",
                    "MGIServer.AccessControl.Directory=" + dir.getPath() + "/", "Test.Port=" + freePort()));
            // Startup must succeed with the licence controller disabled, which is the case the
            // class comment describes.
            assertTrue(ServerGateway.getStateController().start());
            assertFalse(ServerGateway.getLicenseController().isEnabled());
            started = new PipelineHarness();
        }
        return started;
    }

    static void write(String name, String text) throws IOException {
        Files.write(new File(dir, name).toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
    }

    /**
     * Port 0 lets the system choose a free port. The socket is closed by try-with-resources before
     * the number is returned.
     */
    static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) { return s.getLocalPort(); }
    }

    /** What Dispatcher.Request does once the licence check has passed. */
    public void Request(HttpRequest request, HttpResponse response, String binding) {
        // If Parse returns false, or the policy leaves the state incomplete (for example a 401 for
        // a login policy), processing and the usage log are skipped. flush runs on every path, so
        // a reply is always produced.
        RequestState state = new RequestState(request, response, binding);
        if (parser.Parse(state)) {
            preLayer.AnalyzeAndGeneratePolicy(state);
            if (state.isComplete()) {
                implement.ProcessRequest(state);
                UsageLog.write(state);
            }
        }
        state.flush();
    }

    /** A request read from its bytes, as ReadSocketThread reads it. */
    static HttpRequest read(String raw) {
        HttpRequest request = new HttpRequest();
        // readRequest must return true, and the raw text is the assertion message. The client
        // address is added afterwards because it is not part of the bytes.
        assertTrue(raw, request.readRequest(new DataInputStream(new ByteArrayInputStream(raw.getBytes(StandardCharsets.ISO_8859_1)))));
        request.put("ip_address", "127.0.0.1");
        return request;
    }

    /** The reply to "GET /?query HTTP/1.0", as written on the socket. */
    String get(String query) throws IOException {
        HttpResponse response = new HttpResponse();
        Request(read("GET /?" + query + " HTTP/1.0\r\n\r\n"), response, "ServerBinding0");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        response.send(new DataOutputStream(out));
        // ISO-8859-1 maps each byte to one char, so binary bodies survive the conversion
        // unchanged.
        return out.toString("ISO-8859-1");
    }

    /** An IIP error reply body: Error/<len>:<class> <number> <query> <message in UTF-16BE> CRLF. */
    static String iipError(int errorClass, int number, String query, String message) {
        // The message is encoded as UTF-16BE and each byte becomes one char, so the length counts
        // bytes. For example, class 2, number 1, empty query and message "ab" give "2 1  " (5
        // chars) plus 4 bytes, which is "Error/9:".
        String rest = errorClass + " " + number + " " + query + " "
                + new String(message.getBytes(StandardCharsets.UTF_16BE), StandardCharsets.ISO_8859_1);
        return "Error/" + rest.length() + ":" + rest + "\r\n";
    }

    static String body(String reply) {
        // The body starts after the first blank line. If there is none, indexOf returns -1 and the
        // substring starts at index 3.
        return reply.substring(reply.indexOf("\r\n\r\n") + 4);
    }
}
