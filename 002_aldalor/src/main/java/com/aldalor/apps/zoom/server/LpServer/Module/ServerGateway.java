/*
 * Builds the server's controller objects once and publishes them through static getters. The
 * constructor stores itself in the static instance field first, then creates each controller in a
 * fixed order, and finally passes itself to the extension controller's initialize. Every getter
 * reads through instance, so the values it returns come from the ServerGateway constructed most
 * recently. A second construction replaces all of them for later callers.
 */
package com.aldalor.apps.zoom.server.LpServer.Module;

import com.aldalor.apps.zoom.server.LpServer.application.ApplicationConfig;
import com.aldalor.apps.zoom.server.LpServer.core.controllers.state.NativeBridge;

/**
* Holds the references to the server's controller objects and hands them out through
* static accessors.
*/
public class ServerGateway {
    /**
     * This stays null until the first constructor call, and each later construction overwrites it.
     */
    private    static ServerGateway instance                        = null;

    private    ApplicationConfig applicationController;
    private    com.aldalor.apps.zoom.server.LpServer.core.events.session.SessionController sessionController;
    private    com.aldalor.apps.zoom.server.LpServer.session2.SessionManager imageSessionController;
    private    com.aldalor.apps.zoom.server.LpServer.core.events.command.SessionCommandController sessionCommandController;
    private    com.aldalor.apps.zoom.server.LpServer.license.LicenseManager licenseController;
    private    com.aldalor.apps.zoom.server.LpServer.properties.PropertiesManager propertyController;
    private    com.aldalor.apps.zoom.server.LpServer.core.events.cache.CacheController cacheController;
    private    NativeBridge stateController;
    private    com.aldalor.apps.zoom.server.LpServer.core.events.syslog.SysLogController sysLogController;
    private    com.aldalor.apps.zoom.server.LpServer.timer.TimerController timerController;
    private    com.aldalor.apps.zoom.server.LpServer.extension.ExtensionManager extensionController;
    private    com.aldalor.apps.zoom.server.LpServer.localization.BundleEncoder mergeEngineController;
    private    com.aldalor.apps.zoom.server.LpServer.protocol.ProtocolRegistry protocolController;

/**
* Creates the server's controller objects and registers this gateway with the extension controller.
*
* @param    controllerPath        the directory prefix for the MGIServer.properties file
*/
public ServerGateway (String controllerPath) {
    // This is assigned before any controller is built, so a getter called during that construction
    // finds this instance. Any field not yet assigned below still reads as null at that point.
    instance = this;

    sysLogController = new com.aldalor.apps.zoom.server.LpServer.core.events.syslog.SysLogController();
    timerController = new com.aldalor.apps.zoom.server.LpServer.timer.TimerController();
    licenseController = new com.aldalor.apps.zoom.server.LpServer.license.LicenseManager();
    protocolController = new com.aldalor.apps.zoom.server.LpServer.protocol.ProtocolRegistry();
    cacheController = new com.aldalor.apps.zoom.server.LpServer.core.events.cache.CacheController();
    applicationController = new ApplicationConfig();
    imageSessionController = new com.aldalor.apps.zoom.server.LpServer.session2.SessionManager();
    sessionController = new com.aldalor.apps.zoom.server.LpServer.core.events.session.SessionController();
    sessionCommandController = new com.aldalor.apps.zoom.server.LpServer.core.events.command.SessionCommandController();
    extensionController = new com.aldalor.apps.zoom.server.LpServer.extension.ExtensionManager();
    // The file path is plain string concatenation, so controllerPath needs a trailing separator,
    // or must be empty, for the file to resolve inside that directory. Controllers created above
    // this line get null from getPropertyController while they are being built.
    propertyController = new com.aldalor.apps.zoom.server.LpServer.properties.PropertiesManager(controllerPath + "MGIServer.properties");
    stateController = new NativeBridge();
    mergeEngineController = new com.aldalor.apps.zoom.server.LpServer.localization.BundleEncoder();

    // This runs last, after every field has been assigned, so the extension controller receives a
    // fully populated gateway.
    extensionController.initialize(this);
}

/**
 * Each getter dereferences instance, so calling one before any ServerGateway is constructed throws
 * NullPointerException.
 */
public static ApplicationConfig getApplicationController() {
    return instance.applicationController;
}
public static com.aldalor.apps.zoom.server.LpServer.core.events.cache.CacheController getCacheController() {
    return instance.cacheController;
}
public static com.aldalor.apps.zoom.server.LpServer.extension.ExtensionManager getExtensionController() {
    return instance.extensionController;
}
public static com.aldalor.apps.zoom.server.LpServer.license.LicenseManager getLicenseController() {
    return instance.licenseController;
}
public static com.aldalor.apps.zoom.server.LpServer.localization.BundleEncoder getMergeEngineController() {
    return instance.mergeEngineController;
}
public static com.aldalor.apps.zoom.server.LpServer.properties.PropertiesManager getPropertyController() {
    return instance.propertyController;
}
public static com.aldalor.apps.zoom.server.LpServer.protocol.ProtocolRegistry getProtocolController() {
    return instance.protocolController;
}
public static com.aldalor.apps.zoom.server.LpServer.core.events.command.SessionCommandController getSessionCommandController() {
    return instance.sessionCommandController;
}
public static com.aldalor.apps.zoom.server.LpServer.core.events.session.SessionController getSessionController() {
    return instance.sessionController;
}
/**
 * The getter is named getSessionImageController but returns the imageSessionController field.
 */
public static com.aldalor.apps.zoom.server.LpServer.session2.SessionManager getSessionImageController() {
    return instance.imageSessionController;
}
public static NativeBridge getStateController() {
    return instance.stateController;
}
public static com.aldalor.apps.zoom.server.LpServer.core.events.syslog.SysLogController getSysLogController() {
    return instance.sysLogController;
}
public static com.aldalor.apps.zoom.server.LpServer.timer.TimerController getTimerController() {
    return instance.timerController;
}
}
