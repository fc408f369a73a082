/*
 * Builds the server objects in the order NativeBridge.start does, without sockets or the
 * Dispatcher, using one new temporary folder for both access and image files. The licence load
 * runs before the extension startup, so the access extension sees the licence off.
 */
package com.aldalor.apps.zoom.server.access;

import static org.junit.Assert.*;

import com.aldalor.apps.zoom.server.LpServer.Module.Environment;
import com.aldalor.apps.zoom.server.LpServer.Module.NativeInterface;
import com.aldalor.apps.zoom.server.LpServer.Module.ServerGateway;
import com.aldalor.apps.zoom.server.LpServer.StartTest;
import com.aldalor.apps.zoom.server.LpServer.config.ServerConfigKeys;
import com.aldalor.apps.zoom.server.LpServer.core.DocumentProperties;
import com.aldalor.apps.zoom.server.LpServer.core.controllers.state.NativeBridge;
import com.aldalor.apps.zoom.server.LpServer.license.LicenseException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The server objects NativeBridge.start builds, in its order, without the sockets and the
 * Dispatcher: the licence is loaded (no key, so it is off) before ExtensionManager.startup loads the
 * access extension. The access directory and the image directory are one new temporary folder.
 */
public class AccessFixture {
    public static File start() throws Exception {
        File dir = Files.createTempDirectory("access").toFile();
        ServerConfigKeys.applyDefaults();
        // Both settings point at the same folder, and callers use the returned folder for the
        // access file and the images.
        new ServerGateway(StartTest.kit(dir, "MGIServer.AccessControl.Directory=" + dir.getPath() + "/",
                "MGIServer.Image.Directory=" + dir.getPath() + "/"));
        ServerGateway.getPropertyController().loadFile();
        NativeBridge.setNativeInterface(new NativeInterface());
        Environment.Init(NativeBridge.getNativeInterface());
        // There is no licence key, so a LicenseException is expected and ignored, and the
        // assertion then confirms the licence stayed off.
        try {
            ServerGateway.getLicenseController().load();
        } catch (LicenseException e) {
        }
        assertFalse(ServerGateway.getLicenseController().isEnabled());
        ServerGateway.getCacheController().createCache();
        DocumentProperties.initParsers();
        ServerGateway.getApplicationController().loadSettings();
        ServerGateway.getSessionController().initialize();
        ServerGateway.getSessionImageController().initIdGenerator();
        ServerGateway.getSessionCommandController().initialize();
        ServerGateway.getStateController().getApplication().start();
        ServerGateway.getProtocolController().registerProtocols();
        // The access extension is loaded only after the sessions, protocols and application have
        // started.
        ServerGateway.getExtensionController().startup();
        ServerGateway.getProtocolController().enable();
        return dir;
    }

    public static String read(File file) throws Exception {
        // ISO-8859-1 maps each byte to one char, so file contents compare exactly.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
    }
}
