package com.aldalor.apps.zoom.server.LpServer.core.controllers.state;

import com.aldalor.apps.zoom.server.LpServer.Module.Admin.AdminExtension;
import com.aldalor.apps.zoom.server.LpServer.Module.Communication;
import com.aldalor.apps.zoom.server.LpServer.Module.CommunicationException;
import com.aldalor.apps.zoom.server.LpServer.Module.Dispatcher;
import com.aldalor.apps.zoom.server.LpServer.Module.Environment;
import com.aldalor.apps.zoom.server.LpServer.Module.ModuleException;
import com.aldalor.apps.zoom.server.LpServer.Module.NativeInterface;
import com.aldalor.apps.zoom.server.LpServer.Module.ServerGateway;
import com.aldalor.apps.zoom.server.LpServer.Module.SysLog;
import com.aldalor.apps.zoom.server.LpServer.core.Assert;
import com.aldalor.apps.zoom.server.LpServer.core.DocumentProperties;
import com.aldalor.apps.zoom.server.LpServer.session.Application;
import com.aldalor.apps.zoom.server.LpServer.events.EventSupport;
import com.aldalor.apps.zoom.server.LpServer.config.ServiceState;
import com.aldalor.apps.zoom.server.LpServer.StringUtil;
import com.aldalor.apps.zoom.server.LpServer.api.IntPair;
import com.aldalor.apps.zoom.server.LpServer.api.SessionStatus;
import com.aldalor.apps.zoom.server.LpServer.api.StateController;
import com.aldalor.apps.zoom.server.LpServer.license.LicenseException;
import com.aldalor.apps.zoom.server.LpServer.listener.StateListener;

import java.io.IOException;
import java.util.Enumeration;
import java.util.EventListener;

public class NativeBridge extends EventSupport
        implements StateListener, StateController {
    // Application instance controlled by this bridge
    private static Application m_application = null;
    // Communication interfaces
    private static Communication m_iipCommunication = null;
    private static Communication m_adminCommunication = null;
    // Dispatcher object
    private static Dispatcher m_dispatcher = null;
    // Interface to native server functions
    private static NativeInterface m_nativeInterface = null;
    private static AdminExtension m_adminExtension = null;
    // Current server state; ServiceState.getStateName gives its name
    private static int m_nState = 4;
    private static NativeBridge m_instance;
    /**
     * Constructs a NativeBridge and creates its Application instance.
     */
    public NativeBridge() {
        // Replaces the shared static Application, so constructing a second bridge discards the
        // first one's application.
        m_application = new Application();
    }

    /**
     * Sets the IIP communication instance.
     *
     * @param    iipCommunication the IIP communication
     */
    public static void setIipCommunication(Communication iipCommunication) {
        m_iipCommunication = iipCommunication;
    }

    /**
     * Sets the admin communication instance.
     *
     * @param    adminCommunication the admin communication
     */
    public static void setAdminCommunication(Communication adminCommunication) {
        m_adminCommunication = adminCommunication;
    }

    /**
     * Sets the NativeInterface instance.
     *
     * @param    nativeInterface the native interface
     */
    public static void setNativeInterface(NativeInterface nativeInterface) {
        m_nativeInterface = nativeInterface;
    }

    /**
     * Returns the Application instance.
     *
     * @return   the current Application instance
     */
    public Application getApplication() {
        return m_application;
    }

    /**
     * Returns the NativeInterface instance.
     *
     * @return   the current NativeInterface instance
     */
    public static NativeInterface getNativeInterface() {
        return m_nativeInterface;
    }

    /*
     * Pauses the IIP communication, if one is set.
     */
    private void pauseCommunications() {

        // Pause new processing
        if (m_iipCommunication != null)
            m_iipCommunication.PauseAllCommunication();
    }

    /*
     * Resumes the IIP communication and fires a state event.
     * On failure the prior state is restored and false is returned.
     */
    private synchronized boolean resumeCommunications() {
        int nOldState = m_nState;

        // State 5 marks the transition while communication resumes; it becomes 0 only on success.
        m_nState = 5;
        try {
            // Resume any normal operations
            if (m_iipCommunication != null)
                m_iipCommunication.ContinueCommunications();
        } catch (CommunicationException error) {
            SysLog.WriteCriticalErrorLog(
                    "Error reinitializing server: " + error.getMessage(), 2005);
            // Rolling back keeps the server in its paused state so a later start() can retry the
            // resume.
            m_nState = nOldState;
            return (false);
        }
        m_nState = 0;
        // Fired after the state is set to 0, so listeners reading getHeight see the running state.
        stateChanged(new StateEvent(this, nOldState));

        return (true);
    }

    /*
     * Stops the IIP and admin communication, giving them nDelay seconds.
     */
    private void stopCommunications(int nDelay) {

        // Notify each communication to shut down
        if (m_iipCommunication != null)
            m_iipCommunication.StopAllCommunication(nDelay * 1000);

        if (m_adminCommunication != null)
            m_adminCommunication.StopAllCommunication(nDelay * 1000);
    }

    /**
     * Blocks until TermNative returns true; with a native interface that never terminates this
     * loops forever. Interrupts are swallowed and the loop keeps retrying.
     */
    private void waitForNativeTermination() {
        // Retry native termination once a second until it succeeds
        while (m_nativeInterface != null) {
            if (m_nativeInterface.TermNative()) {
                m_nativeInterface = null;
                // Clearing the field ends the loop on the next check.
                continue;
            }
            try {
                Thread.currentThread().sleep(1000L);
            } catch (InterruptedException e) {
            }
        }
    }

    /*
     * Shuts down the application and all controllers, terminates the native interface,
     * fires the stop event, closes the log and runs the restart script before exiting the VM.
     */
    private void restartProcess() {
        // The application stops before the controllers so it no longer uses them while they shut
        // down.
        m_application.stop();
        ServerGateway.getPropertyController().shutdown();
        ServerGateway.getSysLogController().shutdown();
        ServerGateway.getLicenseController().unregisterTimer();
        ServerGateway.getTimerController().stop();
        ServerGateway.getCacheController().shutdown();
        ServerGateway.getExtensionController().stop();
        ServerGateway.getProtocolController().stop();
        ServerGateway.getMergeEngineController().stop();
        ServerGateway.getApplicationController().reset();

        ServerGateway.getSessionController().destroy();
        ServerGateway.getSessionImageController().releaseIdGenerator();
        ServerGateway.getSessionCommandController().destroy();
        m_adminExtension = null;
        m_dispatcher = null;
        waitForNativeTermination();

        // Notify listeners of the stop
        m_nState = 4;
        // The old state is given as 3 because this is reached only from the pending stop state.
        stateChanged(new StateEvent(this, 3));
        try {
            // The log is closed only after the final state event, so that event's system log line
            // is still written.
            SysLog.CloseStream();
        } catch (IOException e) {
            System.err.println("StateController: PendingStopToStopped: Unable to close SysLog");
        }

        String command;
        if (Environment.GetOsCategory() == 1) {
            command = "./restart.cmd";
        } else {
            command = "./killLPserver.sh 5";
        }
        try {
            // The script's exit status and output are ignored; the VM exits right after launching
            // it.
            Runtime.getRuntime().exec(command);
        } catch (IOException e) {
        }

        Runtime.getRuntime().exit(0);

        // Never reached, since exit(0) does not return.
        return;
    }

    /**
     * Called when a module stops. Once a stop is pending and both
     * communications are gone, the process is restarted.
     */
    public synchronized void onModuleStopped(String name) {

        // Throws NullPointerException on a null name.
        if (name.equals("IIP"))
            m_iipCommunication = null;
        if (name.equals("Admin"))
            m_adminCommunication = null;

        // A module stopping outside state 3 only clears its reference and does not restart.
        if (m_nState != 3) {
            return;
        }

        // The restart waits until both the IIP and the admin communication have reported their
        // stop.
        if (m_iipCommunication != null || m_adminCommunication != null) {
            return;
        }

        restartProcess();
    }

    /*
     * Adds a listener that is notified of state changes.
     */
    public void addListener(StateListener listener) {
        this.addListener((EventListener) listener);
    }

    /*
     * Removes a listener that is notified of state changes.
     */
    public void unregisterListener(StateListener listener) {
        this.removeListener(listener);
    }

    /*
     * Return the status of current sessions.
     */
    public SessionStatus getSessionStatus() {
        return m_application;
    }

    /*
     * Starts the server, or resumes it when it is paused.
     * Returns false when the server is neither stopped nor paused, or when startup fails.
     */
    public synchronized boolean start() {
        int nOldState;
        boolean isLVMset = false;

        // State 2 is paused; starting from it only resumes communication and skips the full
        // startup.
        if (m_nState == 2)
            return (resumeCommunications());
        else if (m_nState != 4) {
            return (false);
        }

        nOldState = m_nState;

        // State 5 marks startup in progress, so a second start() returns false until it ends.
        m_nState = 5;

        // Properties start first because the native interface, environment and log set up below
        // may read them.
        ServerGateway.getPropertyController().loadFile();


        try {
            setNativeInterface(new NativeInterface());
            isLVMset = true;
        } catch (ModuleException nie) {
            SysLog.WriteDebugLog("Unable to load Native Interface: " + nie.getMessage());
        }

        // Runs even when loading failed, in which case m_nativeInterface keeps whatever value it
        // already had.
        Environment.Init(m_nativeInterface);

        StringUtil.resetTimeZone();

        Assert.loadDebugSetting();

        SysLog.Init();

        // Logged only after SysLog.Init, since the load failure happened before the log existed.
        if (!isLVMset)
            SysLog.WriteCriticalErrorLog("Unable to load Native Interface. License validation may not be possible", 2001);

        ServerGateway.getSysLogController().initialize();
        ServerGateway.getTimerController().start();
        try {
            // An invalid license is logged but does not stop startup.
            ServerGateway.getLicenseController().load();
        } catch (LicenseException licenseException) {
            SysLog.WriteCriticalErrorLog("Your license key is invalid", 2002);
            SysLog.WriteDebugLog("Licensing error: " + licenseException);
        }

        ServerGateway.getCacheController().createCache();
        DocumentProperties.initParsers();

        ServerGateway.getApplicationController().loadSettings();
        ServerGateway.getSessionController().initialize();
        ServerGateway.getSessionImageController().initIdGenerator();
        ServerGateway.getSessionCommandController().initialize();

        // Startup the application
        m_application.start();

        // The protocol controller is initialized before extensions start and started only after
        // them.
        ServerGateway.getProtocolController().registerProtocols();
        ServerGateway.getExtensionController().startup();
        m_adminExtension = new AdminExtension(m_adminExtension);
        ServerGateway.getProtocolController().enable();
        ServerGateway.getMergeEngineController().start();

        // Without the native interface the state returns to 4 and no event fires, yet true is
        // still returned.
        if (!isLVMset) {
            // Without the native interface no dispatcher is created
            m_nState = nOldState;
            return true;
        }

        try {
            m_dispatcher = new Dispatcher();
        } catch (ModuleException nie) {
            SysLog.WriteCriticalErrorLog("Server Initialization Error: " + nie.getMessage(), 2004);
            m_dispatcher = null;
            // Terminate the native interface
            waitForNativeTermination();

            // Restore the state parameters
            m_nState = nOldState;
            // Startup failed and the state is back to 4.
            return false;
        }

        // Notify listeners
        m_nState = 0;
        stateChanged(new StateEvent(this, nOldState));

        return (true);
    }

    /*
     * Forwards a state change to every registered listener
     * and logs the current state.
     *
     * state            state change indication
     */
    public void stateChanged(IntPair state) {
        // Listeners are cast to IApplication, so only IApplication listeners may be registered.
        Enumeration eListener = getListeners();

        while (eListener.hasMoreElements())
            ((StateListener) eListener.nextElement()).stateChanged(state);

        // Logs the bridge's current state, not the one carried by the event.
        SysLog.WriteSystemLog("Zoom Server now " + ServiceState.getStateName(m_nState), 1014);
    }

    /*
     * Pauses the server when it is running, firing an event for the
     * pending state and another once communication is paused.
     *
     * nDelay           not used
     */
    public synchronized void pause(int nDelay) {
        int nOldState;

        if (m_nState == 0) {
            nOldState = m_nState;
            // State 1 is pause pending; listeners are told before communication pauses.
            m_nState = 1;
            stateChanged(new StateEvent(this, nOldState));
            pauseCommunications();
            m_nState = 2;
            // fire the event
            stateChanged(new StateEvent(this, 1));
        }
    }

    /*
     * Stops the server when it is running or paused by stopping all communication.
     *
     * nDelay           time in seconds the communications get to finish current requests
     */
    public synchronized void stop(int nDelay) {
        int nOldState;

        // Only running (0) or paused (2) servers can be stopped; other states are ignored.
        if (m_nState == 0 || m_nState == 2) {
            nOldState = m_nState;
            // Set before stopping communications so onModuleStopped, called as the modules stop,
            // sees the pending stop and can trigger the restart.
            m_nState = 3;

            stopCommunications(nDelay);
            // fire the event
            stateChanged(new StateEvent(this, nOldState));
            // The restart fires the final stop event
        }
    }

    /*
     * Returns the current state.
     */
    public synchronized int getState() {
        return (m_nState);
    }
}
