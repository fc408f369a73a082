/*
 * Shared base for command parsers: it implements the api CommandParser interface and leaves parse
 * abstract. It also provides a message helper, which subclasses use to build the localized error
 * bytes they pass to exceptions.
 */
package com.aldalor.apps.zoom.server.LpServer.command.parser;

import com.aldalor.apps.zoom.server.LpServer.api.ProtocolCommand;
import com.aldalor.apps.zoom.server.LpServer.api.CommandParser;
import com.aldalor.apps.zoom.server.LpServer.api.ServerRequest;
import com.aldalor.apps.zoom.server.LpServer.config.ErrorCodes;
import com.aldalor.apps.zoom.server.LpServer.exceptions.BadParamException;
import com.aldalor.apps.zoom.server.LpServer.exceptions.ConversionException;
import com.aldalor.apps.zoom.server.LpServer.exceptions.ParameterException;

import java.util.Locale;
import java.util.Vector;

public abstract class CommandParserBase implements CommandParser {
    static final char DASH = 45;
    static final String COMMA = ",";
    static final String EMPTY = "";

    /**
     * The code is used directly as an index into ErrorCodes.errorTable, so a value outside the
     * table throws ArrayIndexOutOfBoundsException.
     */
    protected byte[] formatMessage(int code, String request, Object[] args, Locale locale) {
        return ErrorCodes.errorTable[code].GetMessageBytes(request, args, locale);
    }

    public abstract ProtocolCommand[] parse(ServerRequest serverRequest, String request, Vector vector, String extraArg, String extraArg2, Locale locale)
            throws BadParamException, ParameterException, ConversionException;
}
