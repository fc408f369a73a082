/*
 * Plugs the "uv,1.0" protocol into the server: the constructor registers the protocol, an assist
 * command and its option codes with the gateway's protocol registry, then subscribes to server
 * state events. State event 0 reads the MGIServer.Uv property and, when it is ON, creates the
 * UniversalViewer renderer; event 4 detaches the renderer and assistant from the timer controller.
 * Image requests reach loadLayers, which hands them to the renderer to build one UvRenderRequest.
 * setValue with an ImageRequest gathers merge tags into a Hashtable stored on that request, which
 * UvRenderRequest copies when it is built. Failures reach the caller as BadParamException carrying
 * an HTML error page.
 */
package com.aldalor.apps.zoom.server.LpServer.uv;

import com.aldalor.apps.zoom.server.LpServer.Module.ModuleException;
import com.aldalor.apps.zoom.server.LpServer.Module.ServerGateway;
import com.aldalor.apps.zoom.server.LpServer.Module.SysLog;
import com.aldalor.apps.zoom.server.LpServer.api.ImageRequest;
import com.aldalor.apps.zoom.server.LpServer.api.IntPair;
import com.aldalor.apps.zoom.server.LpServer.api.LocalizedRequest;
import com.aldalor.apps.zoom.server.LpServer.api.ProtocolCommand;
import com.aldalor.apps.zoom.server.LpServer.api.RequestContext;
import com.aldalor.apps.zoom.server.LpServer.api.ServerRequest;
import com.aldalor.apps.zoom.server.LpServer.exceptions.ProtocolParameterException;
import com.aldalor.apps.zoom.server.LpServer.exceptions.ProtocolSendException;
import com.aldalor.apps.zoom.server.LpServer.exceptions.CommandException;
import com.aldalor.apps.zoom.server.LpServer.exceptions.PropertyException;
import com.aldalor.apps.zoom.server.LpServer.exceptions.ProtocolException;
import com.aldalor.apps.zoom.server.LpServer.exceptions.BadParamException;
import com.aldalor.apps.zoom.server.LpServer.protocol.ProtocolRegistry;
import com.aldalor.apps.zoom.server.LpServer.listener.StateListener;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

public class UvModule implements LocalizedRequest, StateListener {

    /**
     * Set only in stateChanged; runCommand rejects every call until state event 0 has turned it
     * on.
     */
    private boolean uvEnabled;
    /**
     * Stays null until state event 0 finds the property ON and construction succeeds; several
     * methods branch on this null.
     */
    private UniversalViewer renderer;
    private UvAssistant assistHandler;
    /**
     * Shared with UvRenderRequest.loadMergeTags, which reads the same user property back, so both
     * sides must use this one key.
     */
    protected static final String MERGE_TAGS_KEY = "UvMergeTagsHashtable";
    private static final String EMPTY_STRING = "";
    private static final String DISABLED_MESSAGE = "Universal Viewing is disabled";

    /**
     * The protocol is added before the command and options that name it; any registry failure
     * becomes a ModuleException, and the state listener is attached only after every registration
     * has succeeded.
     */
    public UvModule() throws ModuleException {
        ProtocolRegistry registry = ServerGateway.getProtocolController();

        try {
            registry.addProtocol("uv,1.0", "fif", this);
            registerAssistCommand(registry);
            registerCommandCodes(registry);
        } catch (CommandException ex) {
            throw new ModuleException("uv,1.0");
        } catch (ProtocolException ex) {
            throw new ModuleException("uv,1.0");
        } catch (ProtocolSendException ex) {
            throw new ModuleException("uv,1.0");
        } catch (ProtocolParameterException ex) {
            throw new ModuleException("uv,1.0");
        }
        ServerGateway.getStateController().addListener(this);
    }

    private BadParamException buildErrorPage(String messageKey, Object[] params, Locale lang) {
        // With no renderer (UV is off or failed to start) the page is built without it.
        return new BadParamException(this.renderer == null ? UniversalViewer.buildErrorPage(messageKey, params, lang, null)
                : this.renderer.buildErrorPage(messageKey, params, lang), "text/html");
    }

    /**
     * A PropertyException from the assistant's constructor is caught with no further action, so
     * the command is not registered and assistHandler stays null; stateChanged checks for that
     * null.
     */
    private void registerAssistCommand(ProtocolRegistry registry) throws ProtocolSendException, ProtocolException {
        try {
            this.assistHandler = new UvAssistant();
            registry.addCommand("uv,1.0", "assist", this.assistHandler);
        } catch (PropertyException ex) {
        }
    }

    /**
     * Maps each option name to a distinct short code; the codes run from 0 to 11 with 3 not
     * assigned, and RECT is 9 while PAGE is 4.
     */
    private void registerCommandCodes(ProtocolRegistry registry) throws ProtocolParameterException, ProtocolException {
        registry.setOption("uv,1.0", "WID", (short) 0);
        registry.setOption("uv,1.0", "HEI", (short) 1);
        registry.setOption("uv,1.0", "INIT", (short) 2);
        registry.setOption("uv,1.0", "RECT", (short) 9);
        registry.setOption("uv,1.0", "PAGE", (short) 4);
        registry.setOption("uv,1.0", "CMD", (short) 5);
        registry.setOption("uv,1.0", "QLT", (short) 6);
        registry.setOption("uv,1.0", "ENABLEPASTMAXZOOM", (short) 7);
        registry.setOption("uv,1.0", "BGC", (short) 8);
        registry.setOption("uv,1.0", "ZFACTOR", (short) 10);
        registry.setOption("uv,1.0", "template", (short) 11);
    }

    public void projectOpened(RequestContext model) {
    }

    public void setProjectEnabled(RequestContext model, boolean done) {
    }

    public void projectClosed(RequestContext model) {
    }

    @Override
    public ProtocolCommand[] loadLayers(ImageRequest iReq, Vector tokens, String token, int cmdCode, Locale lang) throws BadParamException {
        // Without a renderer, whether UV is off or failed to start, every image request is
        // answered with the disabled page.
        if (this.renderer == null) {
            throw buildErrorPage(UvMessages.UV_DISABLED, null, lang);
        }
        // Returns a one-element array with the command built from the request tokens.
        return new ProtocolCommand[]{this.renderer.createCommand(iReq, tokens, token, lang)};
    }

    public void applyLocale(ServerRequest req, Locale lang) throws BadParamException {
    }

    public void setName(String requestId, Locale lang) throws BadParamException {
        // Passes an empty file id to the three-argument setValue, whose body is empty.
        setValue(requestId, EMPTY_STRING, lang);
    }

    public void setLocale(Locale lang) throws BadParamException {
        // Throws only when a renderer exists; with no renderer the call returns normally.
        if (this.renderer != null) {
            throw buildErrorPage(UvMessages.MISSING_REQUEST_OBJECT, null, lang);
        }
    }

    public void layersChanged(ImageRequest iReq) {
    }

    public void viewChanged(ServerRequest req) {
    }

    public void runCommand(String fileId, Locale lang) throws BadParamException {
        // The disabled check comes first, so a disabled module reports UV_DISABLED even when the
        // file id is also missing.
        if (!this.uvEnabled) {
            throw buildErrorPage(UvMessages.UV_DISABLED, null, lang);
        }
        // A null id, an empty one, or one of only whitespace such as "  " counts as a missing file
        // name.
        if (fileId == null || fileId.trim().equals(EMPTY_STRING)) {
            throw buildErrorPage(UvMessages.MISSING_FILE_NAME, null, lang);
        }
    }

    public void stateChanged(IntPair evt) {
        // Event 0 starts the viewer, event 4 releases its timers.
        if (evt.getHeight() == 0) {
            // The property is compared ignoring case, so "on" and "On" also enable the viewer.
            String uvOption = ServerGateway.getPropertyController().getProperty("MGIServer.Uv");
            if (uvOption.equalsIgnoreCase("ON")) {
                this.uvEnabled = true;
                try {
                    this.renderer = new UniversalViewer();
                } catch (PropertyException ex) {
                    // A failed start leaves renderer null, so loadLayers answers with
                    // UV_DISABLED.
                    this.uvEnabled = false;
                    // The failure text is written to the system log with code 2003.
                    SysLog.WriteSystemLog(ex.getMessage(), 2003);
                }
            } else {
                this.uvEnabled = false;
                // The disabled notice is logged with code 1002.
                SysLog.WriteSystemLog(DISABLED_MESSAGE, 1002);
            }
        } else if (evt.getHeight() == 4) {
            if (this.renderer != null) {
                // Each listener is removed only if it was created, since either may be null after
                // a failed start.
                ServerGateway.getTimerController().removeTimerListener(this.renderer);
            }
            if (this.assistHandler != null) {
                ServerGateway.getTimerController().removeTimerListener(this.assistHandler);
            }
        }
    }

    public void setValue(String requestId, String fileId, Locale lang) throws BadParamException {
    }

    /**
     * Ignored when there is no renderer. The tag table is created on the first call and stored on
     * the request, so later calls in the same request add to it; a repeated key replaces its
     * value, and Hashtable throws NullPointerException on a null key or value.
     */
    public void setValue(String str, String str1, Locale lang, ImageRequest iReq) throws BadParamException {
        if (this.renderer != null) {
            Hashtable tagSet = (Hashtable) iReq.getUserProperty(MERGE_TAGS_KEY);
            if (tagSet == null) {
                tagSet = new Hashtable();
                iReq.setUserProperty(MERGE_TAGS_KEY, tagSet);
            }
            tagSet.put(str, str1);
        }
    }
}
