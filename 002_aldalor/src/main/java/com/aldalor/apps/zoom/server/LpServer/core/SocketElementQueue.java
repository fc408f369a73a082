package com.aldalor.apps.zoom.server.LpServer.core;

import com.aldalor.apps.zoom.server.LpServer.util.BoundedQueue;

import java.io.IOException;

public class SocketElementQueue extends BoundedQueue {

    private final static int DEFAULT_CAPACITY=1000;

    public SocketElementQueue() {
        super(DEFAULT_CAPACITY);
    }

    public SocketElementQueue(int capacity) {
        super(capacity);
    }
    /**
     * Empties the queue, closing each element's socket.
     */
    public synchronized void closeAll(){
        while (!isEmpty()) {
            SocketElement se = pop();
            try {
                se.getSocket().close();
            } catch (IOException e) {
            }
        }
    }
    /**
     * Removes and returns the next queued element.
     * @return SocketElement
     */
    public synchronized SocketElement pop() {
        return (SocketElement)super.take();
    }
    /**
     * Push an element; returns whether the queue accepted it.
     * @param element SocketElement
     * @return boolean
     */
    public synchronized boolean push(SocketElement element) {
        // Returns false when the bounded queue is full, and the caller must deal with the refused
        // element.
        return super.put(element);
    }
}
