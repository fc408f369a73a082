/*
 * Stand-in for the control server (MGIServer.ControlServer.Address), which is outside code no registry
 * serves. A small HTTP server on a loopback port: it records every request it gets (method, path,
 * query, body), answers a GET with the file of that path under its directory (e.g.
 * /uv/default_template.html), accepts any other request that carries data (the hourly totals upload
 * is a GET with a query) with 200 and the data it received as the reply, and answers 404 otherwise.
 * Run: java com.aldalor.stubs.controlserver.ControlServer <port> <directory>
 */
package com.aldalor.stubs.controlserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class ControlServer {

    /** One request as it reached the server. */
    public static class Received {
        public final String method, path, query, body;

        Received(String method, String path, String query, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        public String toString() {
            return method + " " + path + (query == null ? "" : "?" + query);
        }
    }

    private final HttpServer server;
    private final File root;
    private final List<Received> received = new ArrayList<Received>();

    /** Binds 127.0.0.1:port (0 = a free port) and starts serving the files under root. */
    public ControlServer(int port, File root) throws IOException {
        this.root = root.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The requests received so far, oldest first. */
    public synchronized List<Received> getRequests() {
        return new ArrayList<Received>(received);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        synchronized (this) {
            received.add(new Received(ex.getRequestMethod(), path, query, body));
        }
        File file = new File(root, path).getCanonicalFile();
        byte[] reply = new byte[0];
        int status = 404;
        if (ex.getRequestMethod().equals("GET") && file.isFile() && file.getPath().startsWith(root.getPath())) {
            reply = Files.readAllBytes(file.toPath());
            if (file.getName().endsWith(".html")) ex.getResponseHeaders().set("Content-Type", "text/html");
            status = 200;
        } else if (query != null || body.length() > 0) {
            reply = ("received " + (query != null ? query : body)).getBytes(StandardCharsets.ISO_8859_1);
            status = 200;
        }
        ex.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply);
        }
    }

    public static void main(String[] args) throws IOException {
        ControlServer s = new ControlServer(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("control server stand-in on 127.0.0.1:" + s.getPort() + " serving " + s.root);
    }
}
