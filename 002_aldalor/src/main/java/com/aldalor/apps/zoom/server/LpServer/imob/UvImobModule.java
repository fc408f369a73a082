package com.aldalor.apps.zoom.server.LpServer.imob;

import com.aldalor.apps.zoom.server.LpServer.Module.ModuleException;
import com.aldalor.apps.zoom.server.LpServer.Module.ServerGateway;
import com.aldalor.apps.zoom.server.LpServer.Module.SysLog;
import com.aldalor.apps.zoom.server.LpServer.exceptions.BadParamException;
import com.aldalor.apps.zoom.server.LpServer.exceptions.CommandException;
import com.aldalor.apps.zoom.server.LpServer.exceptions.ProtocolException;
import com.aldalor.apps.zoom.server.LpServer.exceptions.ProtocolParameterException;
import com.aldalor.apps.zoom.server.LpServer.exceptions.ProtocolSendException;
import com.aldalor.apps.zoom.server.LpServer.exceptions.PropertyException;
import com.aldalor.apps.zoom.server.LpServer.protocol.ProtocolRegistry;
import com.aldalor.apps.zoom.server.LpServer.api.ImageRequest;
import com.aldalor.apps.zoom.server.LpServer.api.IntPair;
import com.aldalor.apps.zoom.server.LpServer.api.LocalizedRequest;
import com.aldalor.apps.zoom.server.LpServer.api.ProtocolCommand;
import com.aldalor.apps.zoom.server.LpServer.api.RequestContext;
import com.aldalor.apps.zoom.server.LpServer.api.ServerRequest;
import com.aldalor.apps.zoom.server.LpServer.listener.StateListener;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * Module that registers the uvimob protocol and routes its requests to the viewer.
 * 
 */
public class UvImobModule implements LocalizedRequest, StateListener {

    protected final static String mergeTagsKey = "UvMergeTagsHashtable";

    private final static String emptyString = "";
    private final static String disabledMessage = "Universal Imob Viewing is disabled";

    private boolean enabled;
    private UvImobViewer renderer;

    /**
     * Registers the protocol and its parameters, then registers the module with the
     * state controller. The module starts disabled; the renderer is created once the
     * system event turns it on.
     * @throws ModuleException
     */
    public UvImobModule() throws ModuleException {
        // The registry is fetched once and used for the handler and every option below, so all
        // registrations land on the same controller.
        ProtocolRegistry reg = ServerGateway.getProtocolController();

        try {
            // The handler is registered before the options, so a failure in option setup still
            // leaves this module bound to the protocol name.
            reg.addProtocol( "uvimob,1.0", "imob", this );
            registerProtocol( reg );
            registerParameters( reg );
        } catch ( CommandException e ) {
            // Each checked failure from registration is collapsed into a ModuleException carrying
            // only the protocol name; the original cause is not kept.
            throw new ModuleException( "uvimob,1.0" );
        } catch ( ProtocolException e ) {
            throw new ModuleException( "uvimob,1.0" );
        } catch ( ProtocolSendException e ) {
            throw new ModuleException( "uvimob,1.0" );
        } catch ( ProtocolParameterException e ) {
            throw new ModuleException( "uvimob,1.0" );
        }

        // Listening starts only after registration succeeded; a thrown ModuleException leaves the
        // module unregistered with the state controller.
        ServerGateway.getStateController().addListener( this );
    }

    private BadParamException createErrorResponse( String errorCode, Object[] fields, Locale locale ) {
        // With no renderer (the viewer is off or failed to start) the page is built without it.
        return new BadParamException( renderer == null ? UvImobViewer.buildErrorPage( errorCode, fields, locale, null )
                : renderer.buildErrorPage( errorCode, fields, locale ), "text/html" );
    }

    /**
     * Does nothing.
     * @param reg registry that manages protocol.
     * @throws ProtocolSendException
     * @throws ProtocolException
     */
    private void registerProtocol( ProtocolRegistry reg ) throws ProtocolSendException, ProtocolException {}

    /**
     * Registers parameters with the viewer.
     * @param reg The registry that manages the protocol.
     * @throws ProtocolParameterException
     * @throws ProtocolException
     */
    private void registerParameters( ProtocolRegistry reg ) throws ProtocolParameterException, ProtocolException {
        // Each option name maps to a short index within the protocol; indices must stay unique per
        // protocol name.
        reg.setOption( "uvimob,1.0", "wid", (short) 0 );
        reg.setOption( "uvimob,1.0", "hei", (short) 1 );

        reg.setOption( "uvimob,1.0", "initrgn", (short) 2 );
        reg.setOption( "uvimob,1.0", "rgn", (short) 3 );
        reg.setOption( "uvimob,1.0", "page", (short) 4 );
        reg.setOption( "uvimob,1.0", "cmd", (short) 5 );

        reg.setOption( "uvimob,1.0", "qlt", (short) 6 );
        reg.setOption( "uvimob,1.0", "enablePastMaxZoom", (short) 7 );
        reg.setOption( "uvimob,1.0", "bgc", (short) 8 );

        // frame takes 10 and initframe takes 9, so the index order differs from the listing order
        // here.
        reg.setOption( "uvimob,1.0", "frame", (short) 10 );
        reg.setOption( "uvimob,1.0", "initframe", (short) 9 );
        reg.setOption( "uvimob,1.0", "dir", (short) 11 );
        reg.setOption( "uvimob,1.0", "newframe", (short) 12 );
        reg.setOption( "uvimob,1.0", "newrgn", (short) 13 );

        reg.setOption( "uvimob,1.0", "zfactor", (short) 14 );
        reg.setOption( "uvimob,1.0", "rotinc", (short) 15 );
        reg.setOption( "uvimob,1.0", "panpct", (short) 16 );

    }

    /**
     * Does nothing.
     * @param response Callback response used by request.
     */
    public void projectClosed( RequestContext response ) {}

    /**
     * Does nothing.
     * @param attributes request context handed in from callback.
     * @param stateStarted true if state has started.
     */
    public void setProjectEnabled( RequestContext attributes, boolean stateStarted ) {}

    /**
     * Does nothing.
     * @param attributes request context handed in from callback.
     */
    public void projectOpened( RequestContext attributes ) {}

    /**
     * Lets the renderer parse the request into a single command.
     * @param orm request to be rendered.
     * @param params ParamToken vector representing the command parameters.
     * @param locale The locale represented by this request.
     * @return A command representing this request.
     * @throws BadParamException Thrown if the viewer is disabled.
     */
    public ProtocolCommand[] loadLayers( ImageRequest orm, Vector params, String url, int offset, Locale locale )
            throws BadParamException {
        // The result always holds exactly one command.
        ProtocolCommand[] command = new ProtocolCommand[ 1 ];

        // The renderer is only created by stateChanged, so this check is what rejects requests
        // before the module is switched on.
        if ( renderer == null ) {
            throw createErrorResponse( UvImobErrors.uvDisabled, null, locale );
        }

        command[ 0 ] = renderer.parseRequest( params, url, orm, locale );

        return command;

    }

    /**
     * Does nothing.
     * @param request
     * @param locale
     * @throws BadParamException
     */
    public void applyLocale( ServerRequest request, Locale locale ) throws BadParamException {}

    /**
     * Passes the source on to setValue with an empty value.
     * @param source Source passed to the renderer for processing.
     * @param locale Locale of the registry that manages this protocol.
     * @throws BadParamException
     */
    public void setName( String source, Locale locale ) throws BadParamException {
        // Delegates with an empty value; the outcome depends entirely on setValue.
        setValue( source, emptyString, locale );
    }

    /**
     * Throws a missing-request-object error page whenever a renderer is present.
     * @throws BadParamException Thrown if the renderer exists.
     */
    public void setLocale( Locale locale ) throws BadParamException {

        // The error is raised only when a renderer exists; with no renderer the call returns
        // quietly.
        if ( renderer != null ) {
            throw createErrorResponse( UvImobErrors.missingRequestObject, null, locale );
        }
    }

    /**
     * placeholder method
     * @param response
     */
    public void layersChanged( ImageRequest response ) {}

    /**
     * placeholder method.
     * @param response Handy server request object.
     */
    public void viewChanged( ServerRequest response ) {}

    /**
     * Ensures that the viewer is enabled and the filename is not blank.
     * @param filename Name of file.
     * @param locale The locale represented by this request.
     * @throws BadParamException Thrown if the viewer is disabled or the
     * filename is missing.
     */
    public void runCommand( String filename, Locale locale ) throws BadParamException {
        // Checks the enabled flag rather than the renderer, so the two can disagree if the
        // renderer was created earlier and later disabled.
        if ( !enabled ) {
            throw createErrorResponse( UvImobErrors.uvDisabled, null, locale );
        }
        
        // Whitespace-only names count as missing, e.g. "   " trims to "" and is rejected.
        if ( filename == null || filename.trim().equals( emptyString ) ) {
            throw createErrorResponse( UvImobErrors.missingFileName, null, locale );
        }
    }

    /**
     * Configures the renderer so it is ready for processing. Achieved by verifying that
     * the viewer is enabled via the property maps.
     * @param event The system event. Only processes when the event number is 0.
     */
    public void stateChanged( IntPair event ) {

        // Only events whose height is 0 are handled; any other value is ignored.
        if ( event.getHeight() == 0 ) {

            // The property value is compared ignoring case, so "on" and "On" also enable; a
            // missing property would make this call fail on null.
            if ( ServerGateway.getPropertyController().getProperty( "MGIServer.UvImob" ).equalsIgnoreCase(
                    "ON" ) ) {
                // Enabled is set before construction so the catch below can turn it back off if
                // the viewer cannot be built.
                enabled = true;
                try {
                    renderer = new UvImobViewer();

                } catch ( PropertyException e ) {
                    // On failure the previous renderer, if any, is left in place while enabled is
                    // false.
                    enabled = false;
                    SysLog.WriteSystemLog( e.getMessage(), 2003 );
                }

            } else {
                // Disabling leaves an existing renderer untouched, so loadLayers keeps
                // accepting requests.
                enabled = false;
                SysLog.WriteSystemLog( disabledMessage, 1002 );
            }

        }

    }

    /**
     * Does nothing.
     * @param param flag representing a command.
     * @param value value of the flag.
     * @param locale Locale of the protocol registry that manages this request.
     * @throws BadParamException
     */
    public void setValue( String param, String value, Locale locale )
            throws BadParamException {}

    /**
     * Stores a merge-tag for a given request. Merge tags are name-value pairs kept in a
     * Hashtable on the request. Nothing is stored while the renderer is missing.
     * @param property the item to be tagged.
     * @param value the value to store.
     * @param orm the request that holds the tag.
     * @throws BadParamException
     */
    public void setValue( String property, String value, Locale locale, ImageRequest orm )
            throws BadParamException {
        // Tags are dropped silently while no renderer exists.
        if ( renderer != null ) {
            // The tag table is created lazily on first use and stored on the request under
            // mergeTagsKey.
            Object tags = orm.getUserProperty( mergeTagsKey );

            if ( tags == null ) {
                tags = new Hashtable();

                orm.setUserProperty( mergeTagsKey, tags );
            }

            ( (Hashtable)tags ).put( property, value );
        }
    }

}
