/*
 * Turns an HTTP query string into the request's images and their commands. Parse logs the request
 * and answers a missing or empty query with an error page or the default document. It then pulls
 * out LNG and the OBJ protocol name, looks up that protocol's CommandTable, and splits the rest
 * into groups, each started by a parameter named after the table's description.
 * parseParameterPairs tokenizes a group on '&' and sends each name=value to RST handling, a
 * command parser that yields PageContexts, a positional modifier slot, or the table's default
 * handler. Extraction removes matched text from a shared StringBuffer, so the order of the
 * extraction steps matters.
 */
package com.aldalor.apps.zoom.server.LpServer.Module;

import com.aldalor.apps.zoom.server.LpServer.StringUtil;
import com.aldalor.apps.zoom.server.LpServer.api.LocalizedRequest;
import com.aldalor.apps.zoom.server.LpServer.api.LocalizedResource;
import com.aldalor.apps.zoom.server.LpServer.api.CommandParser;
import com.aldalor.apps.zoom.server.LpServer.api.ProtocolCommand;
import com.aldalor.apps.zoom.server.LpServer.core.HttpResponse;
import com.aldalor.apps.zoom.server.LpServer.core.command.CommandTable;
import com.aldalor.apps.zoom.server.LpServer.context.ContextList;
import com.aldalor.apps.zoom.server.LpServer.context.PageContext;
import com.aldalor.apps.zoom.server.LpServer.context.RequestState;
import com.aldalor.apps.zoom.server.LpServer.protocol.ProtocolRegistry;
import com.aldalor.apps.zoom.server.LpServer.exceptions.BadParamException;
import com.aldalor.apps.zoom.server.LpServer.exceptions.ConversionException;
import com.aldalor.apps.zoom.server.LpServer.exceptions.ParameterException;
import com.aldalor.apps.zoom.server.LpServer.listener.Request;
import com.aldalor.apps.zoom.server.LpServer.i18n.LocaleUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

public class ProtocolParser {
	private static final char questionChar = '?';
	private static final char equalsChar = '=';
	private static final char ampersandChar = '&';
	private static final String emptyString = "";
	private static final String underscoreValue = "_";
	private static final String questionString = "?";
	private static final String objectPrefix = "OBJ=";
	private static final String parameterSeparator = "&";

	private static final String requestLogPattern = "IIP request from ({0} , {1}): {2}";
	private static final MessageFormat requestLogFormat = new MessageFormat(requestLogPattern);

	private ProtocolRegistry protocolController;
	/**
	 * Parallel to objectNames: index i in both arrays names the same protocol. Both are built once
	 * in the constructor.
	 */
	private String[] objectPrefixedNames;
	private String[] objectNames;
	private boolean defaultDocumentEnabled;
	/**
	 * Loaded lazily on the first empty query. A missing property or a read failure clears
	 * defaultDocumentEnabled for good.
	 */
	private byte[] defaultDocumentBytes;

	ProtocolParser() {
		SysLog.WriteDebugLog("ProtocolParser.Started");

		protocolController = ServerGateway.getProtocolController();
		loadObjectNames();

		defaultDocumentEnabled = true; // will be tested on first use and
										// possibly disabled at that time
	}

	private void addParsedArguments(ProtocolCommand[] commands, ContextList contextList) {
		for (int i = 0; i < commands.length; i++) {
			contextList.addContext(new PageContext(contextList, commands[i]));
		}
	}

	private void loadObjectNames() {
		objectNames = protocolController.getProtocolNames();

		objectPrefixedNames = new String[objectNames.length];
		for (int i = 0; i < objectPrefixedNames.length; i++) {
			objectPrefixedNames[i] = objectPrefix + objectNames[i];
		}
	}

	private String extractObjectName(StringBuffer buffer) {
		String matchValue = null;
		String bufferHack = buffer.toString().toUpperCase();
        for( int i = 0; i < objectPrefixedNames.length; i++ )
        {
            int matchLen = objectPrefixedNames[i].length();
            // A "?OBJ=name" match is preferred, and then the '?' is removed as well. For example,
            // with no '?', "FIF=a&OBJ=IIP,1.0" finds the match at 6 with length 11 and leaves
            // "FIF=a&". The first protocol in array order that matches wins.
            int matchAt = bufferHack.indexOf(questionString.concat(objectPrefixedNames[i]));
            if (matchAt != -1) {
                matchLen++;
            }
            if (matchAt < 0) {
                matchAt = bufferHack.indexOf(objectPrefixedNames[i]);
            }
            if (matchAt == -1) {
                continue;
            }
            matchValue = objectNames[i];
            String residual = buffer.toString().substring(matchAt + matchLen);
            buffer.setLength(matchAt);
            buffer.append(residual);
            break;
        }
		return matchValue;
	}

	// The given parameter and its value are removed from the given
	// stringbuffer and the value is returned. null is returned if the given
	// parameter name was not found.
	private String extractParameterValue(String param, StringBuffer buffer) {
		String paramValue = null;
		int param_len = param.length();
		String bufstr = buffer.toString();
		String bufferHack = bufstr.toUpperCase();
		// param must be upper case because it is searched for in the uppercased buffer. Only the
		// first occurrence that starts a parameter and is followed by '=' is taken. For example
		// "FIF=a&WID=9" with "FIF" returns "a" and leaves "WID=9"; for a last parameter, the value
		// runs to the end.
		int param_at = indexOfParameter(bufferHack, param);
		if (param_at >= 0) {
			// The '&' after the value is removed with the parameter, so the neighbours join. For
			// example, "A=1&FIF=a&WID=9" with "FIF" gives param_at 4, returns "a", and leaves
			// "A=1&WID=9".
			int value_end = bufferHack.indexOf(ampersandChar, param_at + param_len + 1);
			if (value_end != -1) {
				paramValue = bufstr.substring(param_at + param_len + 1, value_end);
				String residual = buffer.toString().substring(value_end + 1);
				buffer.setLength(param_at);
				buffer.append(residual);
			} else {
				paramValue = bufstr.substring(param_at + param_len + 1);
				buffer.setLength(param_at);
			}
			// The query arrives encoded, so the value is decoded once it is split off.
			paramValue = LocaleUtil.urlDecode(paramValue.getBytes(StandardCharsets.ISO_8859_1));
		}
		return paramValue;
	}

	// Returns the index where param starts a parameter (at the start or after '&' or '?') and is
	// followed by '=', or -1 if there is none.
	private static int indexOfParameter(String buffer, String param) {
		// Example: in "XFIF=1&FIF=2" the match at 1 is skipped because 'X' precedes it, and 7 is
		// returned because '&' precedes it and '=' follows.
		int at = buffer.indexOf(param);
		while (at >= 0) {
			int end = at + param.length();
			if ((at == 0 || buffer.charAt(at - 1) == ampersandChar || buffer.charAt(at - 1) == questionChar)
					&& end < buffer.length() && buffer.charAt(end) == equalsChar) {
				return at;
			}
			at = buffer.indexOf(param, at + 1);
		}
		return -1;
	}

	private void loadDefaultDocument() {
		String pathDoc = ServerGateway.getPropertyController().getProperty("MGIServer.DefaultDocument");
		if (pathDoc != null && !pathDoc.equals(emptyString)) {
			// The configured path is normalized and read whole. Any IOException disables the
			// default document for all later requests.
			String strPhysPath = StringUtil.normalizePath(pathDoc, false);
			try {
				defaultDocumentBytes = StringUtil.readFileBytes(strPhysPath);
			} catch (IOException ex) {
				defaultDocumentEnabled = false;
			}
		} else {
			defaultDocumentEnabled = false;
		}
	}

	// Parse parses the URL to find the command string. If no command string is
	// given, the potentially available default content is sent and false
	// returned.
	public boolean Parse(RequestState requestState) {
		Hashtable table = requestState.getRequest();
		HttpResponse response = requestState.getOutput();

		String queryString = (String) table.get("querystring");
		// A request without a querystring entry gets error page 1200 and is not parsed.
		if (queryString == null) {
			sendErrorPage(1200, emptyString, null, requestState.getLocale(), response);
			return false;
		}

		Object[] contextValues = new Object[] { requestState.getUri(),
				table.get("ip_address"), queryString };
		SysLog.WriteTrackingLog(requestLogFormat.format(contextValues), 6001);

		if (queryString.equals(emptyString)) {
			// If the document cannot be loaded, parsing continues on the empty buffer, which then
			// fails the OBJ lookup with error 1228.
			if (defaultDocumentEnabled) {
				if (defaultDocumentBytes == null) {
					loadDefaultDocument();
				}
				if (defaultDocumentEnabled) {
					sendDefaultDocument(response);
					return false;
				}
			}
		}

		String close = emptyString;
		StringBuffer commandString = new StringBuffer(queryString);

		// ensure any language parameters (optional locale definition for this
		// request) are in expected syntax format
		String strLng = extractParameterValue("LNG", commandString);
		if (strLng != null) {
			int nCount = strLng.length();
			// "en", "en_US" and "en_US_x" pass. "e" fails on length, "enUS" fails because its
			// third character is not '_', and "en_USA" fails because its sixth character is not
			// '_'.
			if (nCount < 2
					|| nCount > 2 && !(underscoreValue.equals(strLng.substring(2, 3)))
					|| (nCount > 5 && !(underscoreValue.equals(strLng.substring(5, 6))))) {
				Object[] params = new Object[] { strLng,
						"2STRING language[_2STRING country[_STRING variant]]" };
				sendErrorPage(1227, null, params, requestState.getLocale(), response);
				return false;
			}
			requestState.setLocale(strLng);
		}

		// ensure that there is a supported root object resource by name
		String strObjectValue = extractObjectName(commandString);
		if (strObjectValue == null) {
			sendErrorPage(1228, null, null, requestState.getLocale(), response);
			return false;
		}

		CommandTable table1 = protocolController.getProtocol(strObjectValue);

		LocalizedResource handler = table1.getHandler();
		Vector Requests = table1.getEntries();
		String moduleName = table1.getDescription();
		Vector modifiers = new Vector(16);
		requestState.setHandler(table1);

		String queryBuffer = commandString.toString();
		int nIndex;
		// Text after the last '?' is split off and passed to every group as additional parameters.
		// For example, "FIF=a&CVT=jpeg?x=1" gives close "x=1".
		if ((nIndex = queryBuffer.lastIndexOf(questionChar)) != -1) {
			close = queryBuffer.substring(nIndex + 1);
			commandString.setLength(nIndex);
		}

		try {
			String nameValue;

			// This value names the first group. When it is absent, the first group's name is null
			// and the handler is given the request locale.
			nameValue = extractParameterValue(moduleName, commandString);
			if (nameValue == null) {
				handler.setLocale(requestState.getLocale());
			}

			String bufferString = commandString.toString();
			String upperString = bufferString.toUpperCase();
			boolean fDone = false;
			// With "FIF" as the module name, "FIF=a&WID=9&FIF=b&CVT=jpeg" first yields "a" and
			// leaves "WID=9&FIF=b&CVT=jpeg". Group "a" parses "WID=9&", "b" is extracted, and
			// group "b" parses "CVT=jpeg", which ends the loop.
			do {
				int sID = indexOfParameter(upperString, moduleName);
				String parameters;
				if (sID < 0) {
					parameters = bufferString;
					fDone = true;
				} else {
					parameters = bufferString.substring(0, sID);
				}

				try {
					this.parseParameterPairs(nameValue, parameters, Requests, table1, close, modifiers, requestState);
				} catch (ParameterException pex) {
					// A ParameterException ends only the current group; its data is written and
					// the next group is still parsed.
					response.write(pex.getData());
					response.setContentType(pex.getText());
				}

				if (fDone)
					break;
				commandString.setLength(0);
				commandString.append(bufferString.substring(sID));
				nameValue = extractParameterValue(moduleName, commandString);
				if (nameValue == null) {
					break;
				}

				bufferString = commandString.toString();
				upperString = bufferString.toUpperCase();
			} while (true);

			// If no group produced a command, false is returned without writing anything here.
			if (requestState.getImageCount() == 0) {
				return false;
			}

			Locale locale = requestState.getLocale();
			for (int i = 0; i < Requests.size(); i++) {
				Request httpRequest = (Request) Requests.elementAt(i);
				httpRequest.applyLocale(requestState, locale);
			}
		} catch (BadParamException ex) {
			// A BadParamException from any group aborts the parse and its data becomes the
			// response.
			response.write(ex.getData());
			response.setContentType(ex.getText());
			return false;
		}
		return true;
	}

	private void parseParameterPairs(String nameX, String params, Vector Requests, CommandTable table,
			String additionalParams, Vector modifiers, RequestState requestState) throws BadParamException,
			ParameterException {
		HttpResponse response = requestState.getOutput();
		Locale locale = requestState.getLocale();

		// will notify impl notifications of begin of group
		for (int i = 0; i < Requests.size(); i++) {
			Request httpRequest = (Request) Requests.elementAt(i);
			httpRequest.runCommand(nameX, locale);
		}

		ContextList contextList = new ContextList(requestState);
		contextList.setName(nameX);

		StringTokenizer st = new StringTokenizer(params, parameterSeparator);
		// The token count is taken before the loop and later passed to loadLayers. StringTokenizer
		// skips empty tokens, so "A=1&&B=2" counts 2.
		int count = st.countTokens();
		while (st.hasMoreTokens()) {
			try {
				String text = st.nextToken();
				int eqPos = text.indexOf(equalsChar);
				// A token with no '=' is handed to the table's handler as a name, not as a value.
				if (eqPos < 0) {
					LocalizedResource defaultParameter = table.getHandler();
					defaultParameter.setName(text, locale);
					continue;
				}

				String paramName = text.substring(0, eqPos).toUpperCase();
				String valueName = LocaleUtil.urlDecode(text.substring(eqPos + 1).getBytes(StandardCharsets.ISO_8859_1));

				// Checks run in a fixed order: custom, RST, command, modifier, then the default
				// handler. The first one that matches consumes the token.
				if (isCustomParameter(paramName, valueName, requestState)) {
					continue;
				}
				if (handleResetParameter(paramName, valueName, table, modifiers)) {
					continue;
				}

				// Check if the command is table handler, process it
				CommandParser paramParser = table.getCommand(paramName);
				if (paramParser != null) {
					// modifiers is shared by all groups of the request, so a parser sees only the
					// modifiers set before it, including those from earlier groups.
					ProtocolCommand[] commandArray = paramParser.parse(requestState, valueName, modifiers, nameX,
							additionalParams, locale);
					if (commandArray != null) {
						this.addParsedArguments(commandArray, contextList);
					}
					continue;
				}

				// Check if the command is a modifier, save it on Vector.
				Short s = table.getModifier(paramName);
				if (s != null) {// Check the Modifier vector capacity.
					int index = s.intValue();
					int i = modifiers.size();
					// Modifiers sit at fixed positions. For example, index 3 on an empty vector
					// grows it to size 8 with null slots and puts the value at 3.
					if (i <= index)
						modifiers.setSize((index + 1) * 2);

					modifiers.setElementAt(valueName, index);
					continue;
				}

				LocalizedResource defaultParameter = table.getHandler();
				if (defaultParameter instanceof LocalizedRequest) {
					LocalizedRequest localizedHandler = (LocalizedRequest) defaultParameter;
					localizedHandler.setValue(paramName, valueName, locale, contextList);
				} else {
					defaultParameter.setValue(paramName, valueName, locale);
				}
			} catch (ConversionException cex) {
				// A ConversionException skips only this token; its data is written and tokenizing
				// continues.
				response.write(cex.getData());
				response.setContentType(cex.getText());
			}
		}

		// will notify impl notifications of end of group
		for (int i = 0; i < Requests.size(); i++) {
			Request httpRequest = (Request) Requests.elementAt(i);
			// Listeners can add further commands to the group once all its tokens are parsed.
			ProtocolCommand[] commandArray = httpRequest.loadLayers(contextList, modifiers, additionalParams, count,
					locale);
			if (commandArray != null) {
				this.addParsedArguments(commandArray, contextList);
			}
		}

		// if we had at least one command, store it
		if (contextList.getContextCount() > 0) {
			requestState.addImage(contextList);
		}
	}

	/**
	 * "RST=*" clears every modifier. "RST=name" empties that modifier's slot if it is in range.
	 * The token is consumed either way, even for an unknown name.
	 */
	private boolean handleResetParameter(String name, String value, CommandTable table, Vector modifiers) {
		if (name.equals("RST")) {
			if (value.equals("*")) {
				modifiers.removeAllElements();
			} else {
				Short s = table.getModifier(value);
				// Modifiers are positional, so the slot is emptied, not removed.
				if (s != null && s.intValue() < modifiers.size()) {
					modifiers.setElementAt(null, s.intValue());
				}
			}
			return true;
		}
		return false;
	}

	private final boolean isCustomParameter(String paramName, String paramValue, RequestState requestState) {
		// Returns false for every input, so this check never consumes a parameter.
		return false;
	}

	private void sendDefaultDocument(HttpResponse response) {
		response.write(defaultDocumentBytes);
		response.setContentType("text/html");
	}

	/**
	 * The error text is localized to the given locale and sent with IipError's MIME type.
	 */
	private void sendErrorPage(int number, String file, Object[] context, Locale locale, HttpResponse response) {
		byte[] imageBytes = LocaleUtil.getErrorMessageBytes(number, file, context, locale, true);
		response.write(imageBytes);
		response.setMimeType(IipError.GetMimeType());
	}
}
