/*
 * Base event whose source is a NativeBridge; only this package can construct it.
 */
package com.aldalor.apps.zoom.server.LpServer.core.controllers.state;

import java.util.EventObject;

public class NativeBridgeEvent extends EventObject {

    NativeBridgeEvent(NativeBridge source) {
        super(source);
    }

}
