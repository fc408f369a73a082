package com.aldalor.apps.zoom.server.LpServer.core;

import com.aldalor.apps.zoom.server.LpServer.Module.Communication;
import com.aldalor.apps.zoom.server.LpServer.Module.ReceiveRequests;
import com.aldalor.apps.zoom.server.LpServer.Module.SysLog;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

public class ServerSocketThread extends Thread {

    private static final int DEFAULT_BACKLOG = 100;

    /**
     * Milliseconds that accept() blocks, so the run loop rechecks running and accepting at least
     * this often.
     */
    private static final int SO_TIMEOUT = 2000;

    private String name;
    private String bindAddress;
    private int port;
    private ReceiveRequests requests;
    private Communication communication;
    private ServerSocket serverSocket;
    private boolean running;
    private boolean accepting;
    private boolean paused;
    private int timeout;

    /**
     * ServerSocketThread constructor.
     * @param socketThreadPoolName The name of the socket thread pool that this thread is associated with
     * @param threadName The name of this thread
     * @param bindAddress NULL or empty for default
     * @param port The port on which to listen for connections
     * @param receive The handler of the requests accepted
     * @param to The read timeout for accepted sockets
     * @param comm
     */
    public ServerSocketThread(String socketThreadPoolName, String threadName, String bindAddress, int port, ReceiveRequests receive,
            int to, Communication comm) {
        super();
        this.name = threadName;
        this.bindAddress = bindAddress;
        this.port = port;
        this.requests = receive;
        this.timeout = to;
        this.communication = comm;
        this.running = true;
        this.accepting = true;
        this.paused = false;
        setName("[" + socketThreadPoolName + "]" + this.name);
        // Runs above normal priority so accepting new connections is not starved by the workers.
        this.setPriority(Thread.NORM_PRIORITY + 2);
    }

    /**
     * Wraps an accepted socket and hands it to the read queue.
     * @param socket
     */
    private void handleSocket(Socket socket) {
        // If setSoTimeout throws, request is still null, so the socket is closed directly.
        SocketElement request = null;
        try {
            socket.setSoTimeout(timeout);
            request = new SocketElement(requests, socket, name);
            communication.ReadSocketQueuePush(request);
        } catch (SocketException e) {
            if (request != null) {
                request.abort();
            } else {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }

    }

    /**
     * Closes the server socket and stops the run loop.
     * @throws PortException
     */
    public synchronized void close() throws PortException {
        try {
            if (serverSocket != null) {
                serverSocket.close();
                serverSocket = null;

                this.logStatus("Closed connection");
            }
        } catch (IOException e) {
            throw new PortException(getName() + ": CloseServerSocket: " + e.getMessage());
        }

        // tell the run loop to stop
        running = false;
        notify();
    }

    /**
     * @return java.lang.String
     */
    public String getBindAddress() {
        return bindAddress;
    }

    /**
     * @return int
     */
    public int getPort() {
        return port;
    }

    /**
     * Opens the server socket and starts the thread.
     * @throws PortException
     */
    public synchronized void open() throws PortException {

        // Reopening closes the old socket first, which also clears running.
        if (serverSocket != null) {
            close();
        }

        try {
            // A null or empty bind address listens on all local interfaces.
            if (bindAddress != null && !bindAddress.equals("")) {
                serverSocket = new ServerSocket(port, DEFAULT_BACKLOG, InetAddress.getByName(bindAddress));
            } else {
                serverSocket = new ServerSocket(port, DEFAULT_BACKLOG);
            }

            this.logStatus("Opened connection");
            serverSocket.setSoTimeout(SO_TIMEOUT);

        } catch (SocketException e) {
            serverSocket = null;
            throw new PortException(getName() + ": Setting timeout " + e.getMessage());
        } catch (IOException e) {
            serverSocket = null;
            throw new PortException(getName() + ": Constructing ServerSocket on port: " + e.getMessage());
        }

        // Thread.start() may only be called once, so a second open() throws
        // IllegalThreadStateException.
        start();
    }

    private void logStatus(String msg) {
        if (bindAddress != null) {
            msg = getName() + ": " + msg + " on IP and port: " + bindAddress + ":" + port;
        } else {
            msg = getName() + ": " + msg + " on port " + port;
        }

        SysLog.WriteSystemLog(msg, 1005);
    }

    public synchronized void resumeAccepting() {
        accepting = true;
        notify();
    }

    /**
     * Busy-waits while holding this monitor until run() sets paused; run() sets paused before it
     * needs the lock. Interrupts are ignored.
     */
    public synchronized void pauseAccepting() {
        accepting = false;

        // wait until the monitor loop is no longer accepting requests
        while (!paused) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e1) {
            }
        }
    }

    public void run() {
        while (running) {
            if (accepting) {
                try {
                    handleSocket(serverSocket.accept());
                } catch (InterruptedIOException e) {
                    // timeout
                } catch (java.io.IOException e) {
                    SysLog.WriteDebugLog("ServerSocketThread: IOException: " + e.getMessage());
                }
            } else {
                logStatus("No longer accepting requests");
                paused = true;

                synchronized (this) {
                    // Rechecked under the lock, so a resume or close that happened after paused
                    // was set is not missed.
                    if (running && !accepting) {
                        try {
                            wait(); // re-awakened from resumeAccepting() or close()
                        } catch (InterruptedException e) {
                        }
                    }
                }
                // Cleared without the lock, so after resumeAccepting a following pauseAccepting
                // waits until run sets paused again.
                paused = false;

                if (accepting) {
                    logStatus("Accepting requests");
                }
            }
        }
    }
}
