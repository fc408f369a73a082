/*
 * Holds one accepted client socket together with its request handler, a pool name, a numeric state
 * and per-request HttpRequest and HttpResponse objects. ServerSocketThread creates it right after
 * accept and pushes it onto the read queue. abort or close later shuts the socket and drops the
 * stream references, after which both return at once. The stream getters create their wrappers on
 * demand.
 */
package com.aldalor.apps.zoom.server.LpServer.core;

import com.aldalor.apps.zoom.server.LpServer.Module.ReceiveRequests;
import com.aldalor.apps.zoom.server.LpServer.Module.SysLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;

/**
 * An accepted client socket together with its streams, buffers and state.
 */
public class SocketElement {

    private ReceiveRequests requests;
    private Socket socket;
    private DataInputStream input;
    private DataOutputStream output;
    private HttpResponse buffers;
    private HttpRequest handler;
    private int state;
    private String name;

    /**
     * @param receive
     * @param socket
     * @param poolName
     * @throws SocketException
     */
    public SocketElement(ReceiveRequests receive, Socket socket, String poolName) throws SocketException {
        super();
        this.requests = receive;
        this.socket = socket;
        this.name = poolName;
        // Starts at 0, which isActive counts as inactive.
        this.state = 0;
    }

    public void abort() {
        // closeSocket nulls socket, so a repeated abort or close does nothing.
        if (socket == null) { return; }
        try {
            closeSocket();
        } catch (IOException e) {
            SysLog.WriteDebugLog("SocketElement: AbortSocket: " + e.getMessage());
        }
    }

    /**
     * Closes the socket and drops the streams.
     * @throws IOException
     */
    private void closeSocket() throws IOException {
        // If close throws, no field is cleared, so socket stays set and a later close or abort
        // tries again.
        socket.close();
        input = null;
        output = null;
        socket = null;
    }

    public void close() {
        if (socket == null) { return; }
        try {
            closeSocket();
        } catch (IOException e) {
            SysLog.WriteDebugLog("SocketElement: CloseSocket: " + e.getMessage());
        }
    }

    public int getState() {
        return state;
    }

    public HttpRequest getHandler() {
        return handler;
    }

    public HttpResponse getBuffers() {
        return buffers;
    }

    public DataInputStream getInputStream() throws IOException {
        // Each call builds a new buffered wrapper around the socket stream and replaces input.
        input = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        return input;
    }

    /**
     * @return String
     */
    public String getName() {
        return name;
    }

    /**
     * @return java.io.DataOutputStream
     * @exception IOException
     */
    public DataOutputStream getOutputStream() throws IOException {
        // Bytes written through this buffered stream reach the socket only once it is flushed or
        // closed.
        output = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        return output;
    }

    /**
     * @return ReceiveRequests
     */
    public ReceiveRequests getRequests() {
        return requests;
    }

    /**
     * @return java.net.Socket
     */
    public Socket getSocket() {
        return socket;
    }

    public void initBuffers() {
        // handler and buffers stay null until this runs; each call replaces both with new objects.
        handler = new HttpRequest();
        buffers = new HttpResponse();
    }

    /** States 1 and 2 count as active. */
    public boolean isActive() {
        return (this.state == RequestState.STATE_1 || this.state == RequestState.STATE_2);
    }

    /**
     * @param s int
     */
    public void setState(int s) {
        state = s;
    }
}
