package com.aldalor.apps.zoom.server.LpServer.core.controllers.state;

import com.aldalor.apps.zoom.server.LpServer.api.IntPair;

/**
 * Event fired by the NativeBridge when its state changes.
 * getWidth returns the old state; getHeight returns the bridge's current state.
 */
public class StateEvent extends NativeBridgeEvent implements IntPair {

    /**
     * Holds only the old state; the new state is read live from the bridge, so a late reader sees
     * the bridge's current state, not the one at firing time.
     */
    private int state;

    public StateEvent(NativeBridge source, int nOldState) {
        super(source);
        state = nOldState;
    }

    /*
     * Returns old state.
     */
    public int getWidth() {
        return state;
    }

    /*
     * Returns new state.
     */
    public int getHeight() {
        // Throws ClassCastException if the source is not a NativeBridge, which the constructor
        // rules out.
        return ((NativeBridge) getSource()).getState();
    }

}
