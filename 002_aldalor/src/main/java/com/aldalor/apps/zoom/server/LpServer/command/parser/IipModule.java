/*
 * Registers an IIP 1.0 protocol handler with the server's protocol registry and answers the
 * registry's callbacks for it. The constructor adds the protocol under the "iip,1.0" key with
 * itself as handler. It then attaches four command parsers and six numbered request options under
 * that same key, turning any registration failure into a ModuleException. The callbacks validate
 * request paths, release native images that are not retained, and prefix IIP output with a fixed
 * header. Three of them (setName, setLocale, setValue) always throw localized errors tagged with
 * the IIP error MIME type.
 */
package com.aldalor.apps.zoom.server.LpServer.command.parser;

import com.aldalor.apps.zoom.server.LpServer.Module.IipError;
import com.aldalor.apps.zoom.server.LpServer.Module.ModuleException;
import com.aldalor.apps.zoom.server.LpServer.Module.NativeInterface;
import com.aldalor.apps.zoom.server.LpServer.Module.ServerGateway;
import com.aldalor.apps.zoom.server.LpServer.api.ImageRequest;
import com.aldalor.apps.zoom.server.LpServer.api.LocalizedResource;
import com.aldalor.apps.zoom.server.LpServer.api.ProtocolCommand;
import com.aldalor.apps.zoom.server.LpServer.api.RequestContext;
import com.aldalor.apps.zoom.server.LpServer.api.ServerRequest;
import com.aldalor.apps.zoom.server.LpServer.config.IipConstants;
import com.aldalor.apps.zoom.server.LpServer.core.HttpResponse;
import com.aldalor.apps.zoom.server.LpServer.context.ContextList;
import com.aldalor.apps.zoom.server.LpServer.core.controllers.state.NativeBridge;
import com.aldalor.apps.zoom.server.LpServer.protocol.ProtocolRegistry;
import com.aldalor.apps.zoom.server.LpServer.session.SessionImage;
import com.aldalor.apps.zoom.server.LpServer.exceptions.BadParamException;
import com.aldalor.apps.zoom.server.LpServer.exceptions.CommandException;
import com.aldalor.apps.zoom.server.LpServer.exceptions.ConversionException;
import com.aldalor.apps.zoom.server.LpServer.exceptions.ParameterException;
import com.aldalor.apps.zoom.server.LpServer.exceptions.ProtocolException;
import com.aldalor.apps.zoom.server.LpServer.exceptions.ProtocolParameterException;
import com.aldalor.apps.zoom.server.LpServer.exceptions.ProtocolSendException;
import com.aldalor.apps.zoom.server.LpServer.i18n.LocaleUtil;

import java.util.Locale;
import java.util.Vector;

public class IipModule implements LocalizedResource {

    /**
     * Native image bridge taken once at construction. layersChanged checks it for null before
     * closing images, so a missing bridge only skips the close.
     */
    private NativeInterface nativeInterface;

    public IipModule()
            throws ModuleException {
        ServerGateway.getStateController();
        this.nativeInterface = NativeBridge.getNativeInterface();
        // The registry is fetched before the try block, so a failure to obtain it is not turned
        // into a ModuleException by the catches below.
        ProtocolRegistry protocolController = ServerGateway.getProtocolController();
        try {
            // The commands and options below are keyed by this same "iip,1.0" identifier and the
            // "fif" argument, with this instance serving as the protocol's handler.
            protocolController.addProtocol("iip,1.0", "fif", this);

            registerCommands(protocolController);
            registerParameters(protocolController);
        } catch (CommandException e) {
            throw new ModuleException(e.getMessage());
        } catch (ProtocolException e) {
            throw new ModuleException(e.getMessage());
        } catch (ProtocolSendException e) {
            throw new ModuleException(e.getMessage());
        } catch (ProtocolParameterException e) {
            throw new ModuleException(e.getMessage());
        }
    }

    /**
     * Maps each command keyword to the parser object the registry will use for requests carrying
     * that keyword; CVT goes to JpegConvertCommand below.
     */
    private void registerCommands(ProtocolRegistry protocolController)
            throws ProtocolSendException, ProtocolException {
        protocolController.addCommand("iip,1.0", "TIL", new TilRequestParser());
        protocolController.addCommand("iip,1.0", "JTL", new JtlRequestParser());
        protocolController.addCommand("iip,1.0", "OBJ", new CommandParser());
        protocolController.addCommand("iip,1.0", "CVT", new JpegConvertCommand());
    }

    // option codes for the IIP request parameters
    private void registerParameters(ProtocolRegistry protocolController)
            throws ProtocolParameterException, ProtocolException {
        // Each code matches the token index JpegConvertCommand reads for that parameter: WID 7,
        // HEI 6, QLT 8, RGN 5, BGC 3. SDS (2) is not read by index there; the whole token vector
        // is handed to parseSds instead.
        protocolController.setOption("iip,1.0", "WID", (short) 7);
        protocolController.setOption("iip,1.0", "HEI", (short) 6);
        protocolController.setOption("iip,1.0", "QLT", (short) 8);
        protocolController.setOption("iip,1.0", "RGN", (short) 5);
        protocolController.setOption("iip,1.0", "SDS", (short) 2);
        protocolController.setOption("iip,1.0", "BGC", (short) 3);
    }

    /**
     * Project lifecycle callbacks with no IIP-specific work; they return without touching the
     * context.
     */
    public void projectOpened(RequestContext requestContext) {
    }

    public void setProjectEnabled(RequestContext requestContext, boolean cacheAllowed) {
    }

    public void projectClosed(RequestContext requestContext) {
    }

    /**
     * Category 0 short-circuits to the basic info items, before the context check runs. For any
     * other category, a request with no contexts fails with error 1235, which quotes the query
     * string header. A request with at least one context gets null, meaning no commands from this
     * step.
     */
    public ProtocolCommand[] loadLayers(ImageRequest request, Vector sdsVector, String iipLocation, int category, Locale locale)
            throws BadParamException, ParameterException {
        if (category == 0) {
            return CommandParser.getBasicInfoItems(locale);
        }
        if (request.getContextCount() == 0) {
            // The query string is read from the request header only on this error path, to be
            // embedded in the localized message.
            byte[] messageBytes = LocaleUtil.getErrorMessageBytes(1235,
                    request.getStateView().getRequestInfo().getHeader("querystring"), null, locale, true);
            throw new ParameterException(messageBytes, IipError.GetMimeTypeString());
        }
        return null;
    }

    public void applyLocale(ServerRequest iipRequest, Locale locale)
            throws BadParamException {
    }

    /**
     * Always throws BadParamException with error 1207, quoting the extension; no input is accepted
     * here.
     */
    public void setName(String extension, Locale locale)
            throws BadParamException, ParameterException, ConversionException {
        byte[] messageBytes = LocaleUtil.getErrorMessageBytes(1207, extension, null, locale, true);
        throw new BadParamException(messageBytes, IipError.GetMimeTypeString());
    }

    /**
     * Always throws BadParamException with error 1202, with no argument to quote.
     */
    public void setLocale(Locale locale)
            throws BadParamException {
        byte[] messageBytes = LocaleUtil.getErrorMessageBytes(1202, null, null, locale, true);
        throw new BadParamException(messageBytes, IipError.GetMimeTypeString());
    }

    /**
     * The request must actually be a ContextList, otherwise the cast throws ClassCastException. A
     * retained image stays open; otherwise the native side closes it by its title.
     */
    public void layersChanged(ImageRequest request) {
        SessionImage coreImage = ((ContextList) request).getListener();
        if (!coreImage.isRetained()) {
            if (nativeInterface != null) {
                nativeInterface.CloseImage(coreImage.getTitle());
            }
        }
    }

    /**
     * The header bytes are written only when the response content type is exactly
     * "application/vnd.netfpx" (case-sensitive equals). Any other type, or a null type, leaves the
     * output untouched.
     */
    public void viewChanged(ServerRequest request) {
        HttpResponse response = (HttpResponse) request.getOutputInfo();
        if ("application/vnd.netfpx".equals(response.getContentType())) {
            response.write(IipConstants.iipHeaderBytes);
        }
    }

    // rejects path traversal and blank paths
    public void runCommand(String extension, Locale locale)
            throws BadParamException, ParameterException {
        // The ".." test runs first, so "  ..  " reports 1205 rather than 1204. The test matches
        // anywhere in the string, e.g. "a/../b" or "file..fpx". A null extension fails with
        // NullPointerException before either check.
        if (extension.indexOf("..") != -1) {
            byte[] messageBytes = LocaleUtil.getErrorMessageBytes(1205, extension, null, locale, true);
            throw new ParameterException(messageBytes, IipError.GetMimeTypeString());
        }

        // Whitespace-only input such as "   " trims to "" and is rejected with 1204.
        if (extension.trim().equals("")) {
            byte[] messageBytes = LocaleUtil.getErrorMessageBytes(1204, extension, null, locale, true);
            throw new ParameterException(messageBytes, IipError.GetMimeTypeString());
        }
    }

    /**
     * Always throws error 1208. Unlike setName, the extension goes in the argument array rather
     * than the second parameter, so the message formats it as a placeholder value.
     */
    public void setValue(String extension, String param2, Locale locale)
            throws BadParamException, ParameterException, ConversionException {
        byte[] messageBytes = LocaleUtil.getErrorMessageBytes(1208, null, new Object[]{extension}, locale, true);
        throw new BadParamException(messageBytes, IipError.GetMimeTypeString());
    }
}
