/*
 * Pairs an int state code with a NameKey.
 */
package com.aldalor.apps.zoom.server.LpServer.core;

import com.aldalor.apps.zoom.server.LpServer.session.NameKey;

/** Holds a request state code and its key.
 */

public class RequestState {
    /**
     * The codes 0 to 9 are named here; SocketElement.isActive treats 1 and 2 as active.
     */
    public static final int STATE_0 = 0;
    public static final int STATE_1 = 1;
    public static final int STATE_2 = 2;
    public static final int STATE_3 = 3;
    public static final int STATE_4 = 4;
    public static final int STATE_5 = 5;
    public static final int STATE_6 = 6;
    public static final int STATE_7 = 7;
    public static final int STATE_8 = 8;
    public static final int STATE_9 = 9;

    /**
     * Starts at 0 with a null key until one of the setters is called.
     */
    private int state;
    private NameKey key;

    public int getState() {
        return state;
    }
    /**
     * @return NameKey
     */
    public NameKey getKey() {
        return key;
    }
    /**
     * @param s int
     */
    public void setState(int s) {
        // Leaves key unchanged, so a key set earlier stays attached to the new state.
        state = s;
    }
    /**
     * @param s int
     * @param k
     */
    public void setState(int s, NameKey k) {
        state = s;
        key = k;
    }
}
