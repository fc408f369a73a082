/*
 * Adapts ServerGateway's static getters to the ControllerHolder interface by forwarding each call
 * unchanged. It holds no state, so every result comes from the most recently constructed
 * ServerGateway, and one must exist before any method here is called.
 */
package com.aldalor.apps.zoom.server.LpServer.Module;

import com.aldalor.apps.zoom.server.LpServer.api.CacheController;
import com.aldalor.apps.zoom.server.LpServer.api.SessionController;
import com.aldalor.apps.zoom.server.LpServer.api.LicenseController;
import com.aldalor.apps.zoom.server.LpServer.api.ApplicationController;
import com.aldalor.apps.zoom.server.LpServer.api.MergeEngineController;
import com.aldalor.apps.zoom.server.LpServer.api.PropertyController;
import com.aldalor.apps.zoom.server.LpServer.api.StateController;
import com.aldalor.apps.zoom.server.LpServer.api.SessionImageController;
import com.aldalor.apps.zoom.server.LpServer.api.SysLogController;
import com.aldalor.apps.zoom.server.LpServer.api.ProtocolController;
import com.aldalor.apps.zoom.server.LpServer.api.ControllerHolder;
import com.aldalor.apps.zoom.server.LpServer.api.ExtensionController;
import com.aldalor.apps.zoom.server.LpServer.timer.TimerController;
import com.aldalor.apps.zoom.server.LpServer.api.Visitor;

/**
* Exposes the controllers held by {@link ServerGateway} through the {@link ControllerHolder}
* interface.
*
* @see ServerGateway
* @see ControllerHolder
*/

public class ServerGatewayInterfaceImplementation
implements ControllerHolder {

    /**
     * Each return compiles only because the concrete controller class held by ServerGateway is
     * assignable to the api type declared here.
     */
    public ApplicationController getApplicationController() {
        return ServerGateway.getApplicationController();
    }

    public CacheController getCacheController() {
        return ServerGateway.getCacheController();
    }

    public ExtensionController getExtensionController() {
        return ServerGateway.getExtensionController();
    }

    public LicenseController getLicenseController() {
        return ServerGateway.getLicenseController();
    }

    public MergeEngineController getMergeEngineController() {
        return ServerGateway.getMergeEngineController();
    }

    public PropertyController getPropertyController() {
        return ServerGateway.getPropertyController();
    }

    public ProtocolController getProtocolController() {
        return ServerGateway.getProtocolController();
    }

    /**
     * The session command controller is returned under the Visitor type.
     */
    public Visitor getSessionCommandController() {
        return ServerGateway.getSessionCommandController();
    }

    public SessionController getSessionController() {
        return ServerGateway.getSessionController();
    }

    public SessionImageController getSessionImageController() {
        return ServerGateway.getSessionImageController();
    }

    public StateController getStateController() {
        return ServerGateway.getStateController();
    }

    public SysLogController getSysLogController() {
        return ServerGateway.getSysLogController();
    }

    /**
     * This method returns the concrete TimerController from the timer package, while every other
     * method returns a type from the api package.
     */
    public TimerController getTimerController() {
        return ServerGateway.getTimerController();
    }

}
