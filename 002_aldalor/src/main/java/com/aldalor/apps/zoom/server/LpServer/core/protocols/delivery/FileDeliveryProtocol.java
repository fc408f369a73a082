package com.aldalor.apps.zoom.server.LpServer.core.protocols.delivery;

import com.aldalor.apps.zoom.server.LpServer.Module.ModuleException;
import com.aldalor.apps.zoom.server.LpServer.Module.ServerGateway;
import com.aldalor.apps.zoom.server.LpServer.Module.SysLog;
import com.aldalor.apps.zoom.server.LpServer.api.ImageRequest;
import com.aldalor.apps.zoom.server.LpServer.api.IntPair;
import com.aldalor.apps.zoom.server.LpServer.api.LocalizedRequest;
import com.aldalor.apps.zoom.server.LpServer.api.ProtocolCommand;
import com.aldalor.apps.zoom.server.LpServer.api.RequestContext;
import com.aldalor.apps.zoom.server.LpServer.api.ServerRequest;
import com.aldalor.apps.zoom.server.LpServer.protocol.ProtocolRegistry;
import com.aldalor.apps.zoom.server.LpServer.exceptions.BadParamException;
import com.aldalor.apps.zoom.server.LpServer.exceptions.CommandException;
import com.aldalor.apps.zoom.server.LpServer.exceptions.ConversionException;
import com.aldalor.apps.zoom.server.LpServer.exceptions.ParameterException;
import com.aldalor.apps.zoom.server.LpServer.exceptions.ProtocolException;
import com.aldalor.apps.zoom.server.LpServer.exceptions.ProtocolParameterException;
import com.aldalor.apps.zoom.server.LpServer.exceptions.ProtocolSendException;
import com.aldalor.apps.zoom.server.LpServer.listener.StateListener;
import com.aldalor.apps.zoom.server.LpServer.i18n.LocaleUtil;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Class implements the functionality of the "delivery" protocol. It registers
 * itself and a DeliveryCommandFactory with the ProtocolRegistry.
 */
public class FileDeliveryProtocol implements LocalizedRequest, StateListener {
  /**
   * The fully qualified name of the resource bundle to be used for error message
   * generation.
   */
  private static final String RESOURCE_BUNDLE = "com.aldalor.apps.zoom.server.LpServer.Locale.Resource.FileResource";

  /**
   * Indicates that the file delivery object command refers to lp server components(jars, etc.)
   */
  private static final String SERVER_COMPONENTS_PREFIX = "SERVERCOMPONENTS";

  /**
   * The message used when no resource bundle is available.
   */
  private static final String GENERAL_ERROR_MESSAGE = "File protocol general error";

  /**
   * Disabled message
   */
  private static final String DISABLED_MESSAGE = "File delivery is disabled";

  /**
   * Used for empty strings
   */
  private static final String EMPTY_STRING = "";

  /**
   * Whether file delivery is enabled for requests outside the server components.
   */
  private boolean enabled;

  /**
   * Constructs the file delivery protocol, registers it with the protocol registry
   * and listens to server state changes.
   *
   * @throws ModuleException
   */
  public FileDeliveryProtocol() throws ModuleException {
    ProtocolRegistry r = ServerGateway.getProtocolController();
    try {
      // The name "delivery,1.0" must match the one used in registerCommands and returned by
      // BaseDeliveryCommand.getProtocolName.
      r.addProtocol("delivery,1.0", "fif", this);
      registerCommands(r);
    }
    catch (CommandException ce) {
      // Each registration failure is rewrapped as ModuleException, and only the message is kept.
      throw new ModuleException(ce.getMessage());
    }
    catch (ProtocolException pe) {
      throw new ModuleException(pe.getMessage());
    }
    catch (ProtocolSendException pse) {
      throw new ModuleException(pse.getMessage());
    }

    // Register as listener to server state changes
    ServerGateway.getStateController().addListener(this);
  }

  /**
   * Loads the localized error message for the specified message key and param list
   * into a bytea.
   *
   * @param key    The resource key for the error text.
   * @param params The parameter values for the error text.
   * @param locale The locale requested by the client.
   * @return bytea containing the localized text.
   */
  private static byte[] loadMessage(String key, Object[] params, Locale locale) {
    ResourceBundle rb = ResourceBundle.getBundle(RESOURCE_BUNDLE, locale);
    String message;
    if (rb != null) {
      message = LocaleUtil.getBundleStringOrNull(rb, key);
      if (params != null) {
        // A null params array skips MessageFormat, so the bundle text is returned as written,
        // including any quote characters.
        message = MessageFormat.format(message, params);
      }
    }
    else {
      message = GENERAL_ERROR_MESSAGE;
    }
    // The message is encoded by LocaleUtil for the requesting locale.
    return LocaleUtil.encodeForLocale(message, locale);
  }

  /**
   * Creates a ConversionException with Mime type of "text/html" and text of the
   * returned bytea for the key and param list.
   *
   * @param key    The key for the resource text.
   * @param param  The associated parameter list.
   * @param locale The requesting locale.
   * @return the created Exception.
   */
  public static ConversionException createResponse(String key, Object[] param, Locale locale) {
    // These three factories differ only in the exception type. Callers throw the result
    // themselves.
    return new ConversionException(loadMessage(key, param, locale), "text/html");
  }

  /**
   * Creates a BadParamException with Mime type of "text/html" and text of the
   * returned bytea for the key and param list.
   *
   * @param key    The key for the resource text.
   * @param param  The associated parameter list.
   * @param locale The requesting locale.
   * @return the created Exception.
   */
  public static BadParamException createException(String key, Object[] param, Locale locale) {
    return new BadParamException(loadMessage(key, param, locale), "text/html");
  }

  /**
   * Creates a ParameterException with Mime type of "text/html" and text of the returned
   * bytea for the key and param list.
   *
   * @param key    The key for the resource text.
   * @param param  The associated parameter list.
   * @param locale The requesting locale.
   * @return the created Exception.
   */
  public static ParameterException createFault(String key, Object[] param, Locale locale) {
    return new ParameterException(loadMessage(key, param, locale), "text/html");
  }

  /**
   * Registers the DeliveryCommandFactory as command parser of the "delivery" protocol.
   *
   * @param registry reference to a ProtocolRegistry.
   * @throws ProtocolSendException if the registration fails.
   * @throws ProtocolException     if the registration fails.
   */
  private void registerCommands(ProtocolRegistry registry)
          throws ProtocolSendException, ProtocolException {
    // Commands sent under the "CMD" token of "delivery,1.0" are parsed by DeliveryCommandFactory.
    registry.addCommand( "delivery,1.0",
            "CMD",
            new DeliveryCommandFactory());
  }

  /**
   * Registers no handlers.
   *
   * @param pc reference to a ProtocolRegistry.
   */
  private void registerHandlers( ProtocolRegistry pc ) throws ProtocolParameterException, ProtocolException {
  }

  /**
   * Notification of a request beginning processing. Ignored.
   */
  public void projectOpened( RequestContext context ) {
    ;// Ignored
  }

  /**
   * Notification of a request completing processing. Ignored.
   */
  public void setProjectEnabled( RequestContext context, boolean success ) {
    ;// Ignored
  }

  /**
   * Notification of a request being handled. Ignored.
   */
  public void projectClosed( RequestContext context ) {
    ;// Ignored
  }

  /**
   * Translates the client tokens to ProtocolCommand objects.
   *
   * @param renderPolicy the ImageRequest to be translated.
   * @param attributes   the request attributes.
   * @param have         the value of the default tag.
   * @param port         the image port reference ID.
   * @param locale       the content locale requested by the client.
   * @return a FileRetrieveCommand when port is below 1, otherwise null.
   * @throws BadParamException if a parameter validation failure occurs.
   * @throws ParameterException if an unrecoverable error occurs.
   */
  public ProtocolCommand[] loadLayers( ImageRequest renderPolicy, Vector attributes, String have, int port, Locale locale ) throws BadParamException, ParameterException {
      // A port of 0 or below selects file retrieval. A positive port returns null and adds no
      // command.
      if (port < 1) {
          return new ProtocolCommand[]{new FileRetrieveCommand()};
      }
      return null;
  }

  /**
   * Notifies interested listeners that the client request is about to be delivered. Ignored.
   *
   * @param response the server request.
   * @param locale   the content locale requested by the client.
   * @throws BadParamException if a parameter validation fails.
   */
  public void applyLocale( ServerRequest response, Locale locale ) throws BadParamException {
    ;// Ignored
  }

  /**
   * Notifies interested listeners that a token has been rejected.
   *
   * @param s    the unrecognized token sent by the client.
   * @param l    the content locale requested by the client.
   * @throws BadParamException always, naming the unknown token.
   * @throws ParameterException if a run-time error occurs.
   * @throws ConversionException if a conversion error occurs.
   */
  public void setName( String s, Locale l ) throws BadParamException, ParameterException, ConversionException {
    // Every unrecognized token is rejected, and the token text is passed as the message parameter.
    throw createException("File.Error.unknownToken", new Object[]{s}, l);
  }

  /**
   * Notifies interested listeners that a request object is absent.
   *
   * @param l the content locale requested by the client.
   * @throws BadParamException because a Request object must be present.
   */
  public void setLocale( Locale l ) throws BadParamException {
    // A missing request object is always refused.
    throw createException("File.Error.missingRequestObject", null, l);
  }

  /**
   * Notifies interested listeners that a new delivery session has been initiated.
   * Does nothing.
   *
   * @param inbound the new session holding information about the inbound request.
   */
  public void layersChanged( ImageRequest inbound ) {
    ;// Ignored
  }

  /**
   * Notifies interested listeners that a new response has been constructed. Does nothing.
   *
   * @param outbound the new response.
   */
  public void viewChanged( ServerRequest outbound ) {
    ;// Ignored
  }

  /**
   * Validates the requested file object.
   *
   * @param originalCommandUnused the requested file object.
   * @param localeUnused          the content locale requested by the client.
   * @throws BadParamException if delivery is disabled and the object is not a server
   *                           component, or if the object is empty.
   */
  public void runCommand( String originalCommandUnused, Locale localeUnused ) throws BadParamException, ParameterException {
    // While delivery is disabled, only names starting with SERVERCOMPONENTS, in any case, pass.
    // For example, "servercomponents/uvassist.html" is allowed but "docs/a.html" is not.
    if (!enabled && !originalCommandUnused.toUpperCase().startsWith(SERVER_COMPONENTS_PREFIX)) {
      throw createException("File.Error.disabled", null, localeUnused);
    }

    // Names that are blank or only whitespace are refused, and this check comes after the enable
    // check.
    if ((originalCommandUnused == null) || originalCommandUnused.trim().equals(EMPTY_STRING)) {
      throw createException("File.Error.missingRequestObjectValue", null, localeUnused);
    }
  }

  /**
   * Captures server state change events and reads the delivery setting on state 0.
   *
   * @param newState Current state to which the server is changing.
   */
  public void stateChanged( IntPair newState ) {
      // Only a state whose height is 0 rereads MGIServer.Delivery, and other states keep the last
      // setting. Until such a state arrives, enabled keeps its default of false.
      if (newState.getHeight() == 0) {
      // Any value other than ON, in any case, disables delivery and logs it with code 1002.
      if (ServerGateway.getPropertyController().getProperty("MGIServer.Delivery").equalsIgnoreCase("ON")) {
        enabled = true;
      }
      else {
        enabled = false;
        SysLog.WriteSystemLog(DISABLED_MESSAGE, 1002);
      }
    }
  }

  /**
   * Notification of a token set. Ignored.
   *
   * @param name   Name of the token set.
   * @param value  Value to associate with the token set.
   * @param locale The locale of the requesting client.
   * @throws BadParamException if the operation is not performed.
   */
  public void setValue( String name, String value, Locale locale ) throws BadParamException {
    ;// Ignored
  }

  // Stores the Delivery tag/value pair in the request's "DeliveryTagsHashtable" user property.
  public void setValue( String name, String value, Locale locale, ImageRequest inbound ) throws BadParamException {
    // The table is created on first use and stored on the request, so all tags of one request
    // share it. A repeated name overwrites the earlier value.
    Hashtable hashtable = (Hashtable) inbound.getUserProperty("DeliveryTagsHashtable");
    if (hashtable == null) {
      hashtable = new Hashtable();
      inbound.setUserProperty("DeliveryTagsHashtable", hashtable);
    }
    hashtable.put(name, value);
  }

}
