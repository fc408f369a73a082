/*
 * Turns a comma-separated request string such as "Title" or "Colorspace,res,sub" into an array of
 * ProtocolCommand objects. parse splits the text on commas and matches the first token against a
 * fixed keyword list, ignoring case. Keywords that take no arguments go to buildItem with a
 * numeric item code. The others go to their own parseX method, which checks the token count, reads
 * the remaining tokens from the same tokenizer and builds one command. The Vector is handed to
 * parseSds on the first command of each new array. Failures become ConversionException or
 * ParameterException, each carrying a message from formatMessage and the content type
 * "application/vnd.netfpx".
 */
package com.aldalor.apps.zoom.server.LpServer.command.parser;

import com.aldalor.apps.zoom.server.LpServer.api.ProtocolCommand;
import com.aldalor.apps.zoom.server.LpServer.api.ServerRequest;
import com.aldalor.apps.zoom.server.LpServer.core.command.IntRange;
import com.aldalor.apps.zoom.server.LpServer.exceptions.BadParamException;
import com.aldalor.apps.zoom.server.LpServer.exceptions.ConversionException;
import com.aldalor.apps.zoom.server.LpServer.exceptions.InvalidHexException;
import com.aldalor.apps.zoom.server.LpServer.exceptions.InvalidMaskException;
import com.aldalor.apps.zoom.server.LpServer.exceptions.InvalidPropertyException;
import com.aldalor.apps.zoom.server.LpServer.exceptions.InvalidRangeException;
import com.aldalor.apps.zoom.server.LpServer.exceptions.ParameterException;

import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Keeps no instance state, so one parser can serve many requests; the static getters need no
 * instance at all.
 */
public class CommandParser extends CommandParserBase {
    /**
     * Passes a null vector, so the first item's parseSds receives null rather than request data.
     */
    public static ProtocolCommand[] getBasicInfoItems(Locale locale) {
        return buildBasicItems(null, locale);
    }

    /**
     * Builds the fixed ten-entry group that "Basic-info" expands to; only entry 0 gets
     * parseSds(vector). Entries 2 to 7 repeat buildViewItems' codes in the same order (111, 112,
     * 110, 107, 108, 109), and the codes match the ones parse maps from keywords, for example 102
     * for IIP-server and 103 for Max-size.
     */
    private static ProtocolCommand[] buildBasicItems(Vector vector, Locale locale) {
        ProtocolCommand[] commands = new ProtocolCommand[10];
        ImageRequest command = new ObjectTypeRequest(locale, 102);
        command.parseSds(vector);
        commands[0] = command;
        try {
            // Both ranges are built from "*" so that the colorspace entry covers every res and sub
            // value this group can ask for.
            IntRange intRange = new IntRange("*");
            IntRange intRange2 = new IntRange("*");
            commands[1] = new ColorspaceItem(locale, intRange, intRange2);
        }
        catch (InvalidRangeException e) {
            // ignored; the entry stays null
        }
        commands[2] = new ObjectTypeRequest(locale, 111);
        commands[3] = new ObjectTypeRequest(locale, 112);
        commands[4] = new ObjectTypeRequest(locale, 110);
        commands[5] = new ObjectTypeRequest(locale, 107);
        commands[6] = new ObjectTypeRequest(locale, 108);
        commands[7] = new ObjectTypeRequest(locale, 109);
        commands[8] = new ObjectTypeRequest(locale, 103);
        commands[9] = new ObjectTypeRequest(locale, 104);
        return commands;
    }

    /**
     * tokenCount includes the keyword, so 2 means "Colorspace,res" and 3 means
     * "Colorspace,res,sub". The keyword token has already been consumed, so the first nextToken
     * here yields res.
     */
    private ProtocolCommand[] parseColorspace(StringTokenizer stringTokenizer, int tokenCount, Vector vector, String request, Locale locale) throws ConversionException {
        if (tokenCount < 2 || tokenCount > 3) {
            Object[] args = new Object[]{"Colorspace,res[,sub]"};
            throw new ConversionException(this.formatMessage(1229, request, args, locale), "application/vnd.netfpx");
        }
        ProtocolCommand[] commands = new ProtocolCommand[1];
        try {
            IntRange intRange = new IntRange(stringTokenizer.nextToken());
            IntRange subRange = null;
            // When only res is given, subRange stays null and ColorspaceItem receives null for it.
            if (tokenCount == 3) {
                subRange = new IntRange(stringTokenizer.nextToken());
            }
            ImageRequest imageRequest = new ColorspaceItem(locale, intRange, subRange);
            imageRequest.parseSds(vector);
            commands[0] = imageRequest;
            return commands;
        }
        catch (InvalidRangeException e) {
            throw new ConversionException(this.formatMessage(1225, request, null, locale), "application/vnd.netfpx");
        }
        catch (NumberFormatException e) {
            Object[] args = new Object[]{"Colorspace,RANGE res[,RANGE sub]"};
            throw new ConversionException(this.formatMessage(1230, request, args, locale), "application/vnd.netfpx");
        }
    }

    /**
     * Needs exactly two arguments: an integer type and a range index. A count of 2 or 4 tokens
     * fails before anything is parsed.
     */
    private ProtocolCommand[] parseCompGroup(StringTokenizer stringTokenizer, int tokenCount, Vector vector, String request, Locale locale) throws ConversionException {
        if (tokenCount != 3) {
            Object[] args = new Object[]{"Comp-group,type,index"};
            throw new ConversionException(this.formatMessage(1229, request, args, locale), "application/vnd.netfpx");
        }
        ProtocolCommand[] commands = new ProtocolCommand[1];
        try {
            // Integer.parseInt accepts only a plain decimal such as "2"; an input like "a" or
            // "2.0" throws NumberFormatException and ends in the 1230 branch.
            int type = Integer.parseInt(stringTokenizer.nextToken());
            IntRange intRange = new IntRange(stringTokenizer.nextToken());
            ImageRequest imageRequest = new CompGroupItem(locale, type, intRange);
            imageRequest.parseSds(vector);
            commands[0] = imageRequest;
            return commands;
        }
        catch (InvalidRangeException e) {
            throw new ConversionException(this.formatMessage(1225, request, null, locale), "application/vnd.netfpx");
        }
        catch (NumberFormatException e) {
            Object[] args = new Object[]{"Comp-group,INT type,RANGE index"};
            throw new ConversionException(this.formatMessage(1230, request, args, locale), "application/vnd.netfpx");
        }
    }

    /**
     * Accepts only "IIP,1.0". The vector is not used, and the FixedResponseRequest gets no
     * parseSds call.
     */
    private ProtocolCommand[] parseIip(StringTokenizer stringTokenizer, int tokenCount, String request, Locale locale) throws ConversionException {
        if (tokenCount != 2) {
            Object[] args = new Object[]{"IIP,Version"};
            throw new ConversionException(this.formatMessage(1229, request, args, locale), "application/vnd.netfpx");
        }
        ProtocolCommand[] commands = new ProtocolCommand[1];
        // trim makes "IIP, 1.0 " pass as well, while "IIP,1.1" fails with code 1230.
        String version = stringTokenizer.nextToken().trim();
        if (!version.equals("1.0")) {
            Object[] args = new Object[]{"IIP,1.0"};
            throw new ConversionException(this.formatMessage(1230, request, args, locale), "application/vnd.netfpx");
        }
        commands[0] = new FixedResponseRequest(locale);
        return commands;
    }

    /**
     * Needs exactly a name and a property spec. The spec is either a single property or two ends
     * joined by a dash, and each end is checked by PropertyItem.
     */
    private ProtocolCommand[] parseProperty(StringTokenizer stringTokenizer, int tokenCount, Vector vector, String request, Locale locale) throws ConversionException {
        if (tokenCount != 3) {
            Object[] args = new Object[]{"Property,name,propertya[-propertyb]"};
            throw new ConversionException(this.formatMessage(1229, request, args, locale), "application/vnd.netfpx");
        }
        ProtocolCommand[] commands = new ProtocolCommand[1];
        // Both start as "" because Java needs them definitely assigned before the catch blocks can
        // read property.
        String name = "";
        String property = "";
        try {
            name = stringTokenizer.nextToken();
            property = stringTokenizer.nextToken();
            PropertyItem propertyItem = new PropertyItem(locale, name);
            // a dash separates the two ends of a property range
            int dashIndex = property.indexOf(45);
            // indexOf finds the first dash, so "a-b-c" gives the range start "a" and the end
            // "b-c".
            if (dashIndex < 0) {
                propertyItem.setProperty(property);
            } else {
                propertyItem.setPropertyRange(property.substring(0, dashIndex), property.substring(dashIndex + 1));
            }
            propertyItem.parseSds(vector);
            commands[0] = propertyItem;
            return commands;
        }
        catch (InvalidHexException e) {
            Object[] args = new Object[]{"Property,STRING name,8HEX propertya[-8HEX propertyb]"};
            throw new ConversionException(this.formatMessage(1230, request, args, locale), "application/vnd.netfpx");
        }
        catch (InvalidPropertyException e) {
            Object[] args = new Object[]{property};
            throw new ConversionException(this.formatMessage(1231, request, args, locale), "application/vnd.netfpx");
        }
    }

    /**
     * Takes an optional integer sub and then a mask, in that order, so with three tokens the first
     * argument is sub and the second is the mask.
     */
    private ProtocolCommand[] parseRenderPath(StringTokenizer stringTokenizer, int tokenCount, Vector vector, String request, Locale locale) throws ConversionException {
        if (tokenCount < 2 || tokenCount > 3) {
            Object[] args = new Object[]{"Render-path,[sub,]mask"};
            throw new ConversionException(this.formatMessage(1229, request, args, locale), "application/vnd.netfpx");
        }
        ProtocolCommand[] commands = new ProtocolCommand[1];
        try {
            // A sub of -1 is passed when the request names only a mask.
            int sub = -1;
            if (tokenCount == 3) {
                sub = Integer.parseInt(stringTokenizer.nextToken());
            }
            String mask = stringTokenizer.nextToken();
            MaskRequest maskRequest = new MaskRequest(locale, sub, mask);
            maskRequest.parseSds(vector);
            commands[0] = maskRequest;
            return commands;
        }
        catch (InvalidMaskException e) {
            Object[] args = new Object[]{"Render-path,[INT sub,]1HEX mask"};
            throw new ConversionException(this.formatMessage(1230, request, args, locale), "application/vnd.netfpx");
        }
        catch (NumberFormatException e) {
            Object[] args = new Object[]{"Render-path,[INT sub,]1HEX mask"};
            throw new ConversionException(this.formatMessage(1230, request, args, locale), "application/vnd.netfpx");
        }
    }

    /**
     * Needs exactly one range argument: "Security,res".
     */
    private ProtocolCommand[] parseSecurity(StringTokenizer stringTokenizer, int tokenCount, Vector vector, String request, Locale locale) throws ConversionException {
        if (tokenCount != 2) {
            Object[] args = new Object[]{"Security,res"};
            throw new ConversionException(this.formatMessage(1229, request, args, locale), "application/vnd.netfpx");
        }
        ProtocolCommand[] commands = new ProtocolCommand[1];
        try {
            IntRange intRange = new IntRange(stringTokenizer.nextToken());
            ImageRequest imageRequest = new SecurityItem(locale, intRange);
            imageRequest.parseSds(vector);
            commands[0] = imageRequest;
            return commands;
        }
        catch (InvalidRangeException e) {
            throw new ConversionException(this.formatMessage(1225, request, null, locale), "application/vnd.netfpx");
        }
        catch (NumberFormatException e) {
            Object[] args = new Object[]{"Security,RANGE res"};
            throw new ConversionException(this.formatMessage(1230, request, args, locale), "application/vnd.netfpx");
        }
    }

    /**
     * Handles keywords that take no arguments. Any extra comma field pushes tokenCount above 1 and
     * causes rejection, so "Title" passes but "Title,x" does not. Codes 135 to 137 expand into
     * whole groups, and 138 gives a ServerVersionItem without parseSds. Any other code becomes one
     * ObjectTypeRequest with that code; for example, "Title" becomes ObjectTypeRequest(116).
     */
    private ProtocolCommand[] buildItem(int itemType, String request, int tokenCount, Vector vector, Locale locale) throws ConversionException {
        // plain items take no arguments
        if (tokenCount > 1) {
            Object[] args = new Object[]{request};
            // Here the whole request goes in as the message argument and the request parameter is
            // null, the reverse of the other 1229 calls.
            throw new ConversionException(this.formatMessage(1229, null, args, locale), "application/vnd.netfpx");
        }
        // There is no default branch; codes not listed fall out of the switch to the single-item
        // path below.
        switch (itemType) {
            case 135: {
                return CommandParser.buildBasicItems(vector, locale);
            }
            case 136: {
                return CommandParser.buildSummaryItems(vector, locale);
            }
            case 137: {
                return CommandParser.buildViewItems(vector, locale);
            }
            case 138: {
                ProtocolCommand[] commands = new ProtocolCommand[1];
                commands[0] = new ServerVersionItem(locale);
                return commands;
            }
        }
        ProtocolCommand[] commands = new ProtocolCommand[1];
        ImageRequest imageRequest = new ObjectTypeRequest(locale, itemType);
        imageRequest.parseSds(vector);
        commands[0] = imageRequest;
        return commands;
    }

    /**
     * Takes a stream name and an optional byte range. The name token is passed on as read, without
     * trimming.
     */
    private ProtocolCommand[] parseStream(StringTokenizer stringTokenizer, int tokenCount, Vector vector, String request, Locale locale) throws ConversionException {
        if (tokenCount < 2 || tokenCount > 3) {
            Object[] args = new Object[]{"Stream,name[,byterange]"};
            throw new ConversionException(this.formatMessage(1229, request, args, locale), "application/vnd.netfpx");
        }
        ProtocolCommand[] commands = new ProtocolCommand[1];
        try {
            String name = stringTokenizer.nextToken();
            // Stays null when the request names only the stream.
            IntRange byteRange = null;
            if (tokenCount == 3) {
                byteRange = new IntRange(stringTokenizer.nextToken());
            }
            ImageRequest imageRequest = new StreamItem(locale, name, byteRange);
            imageRequest.parseSds(vector);
            commands[0] = imageRequest;
            return commands;
        }
        catch (InvalidRangeException e) {
            throw new ConversionException(this.formatMessage(1225, request, null, locale), "application/vnd.netfpx");
        }
        catch (NumberFormatException e) {
            Object[] args = new Object[]{"Stream,String name[,RANGE byterange]"};
            throw new ConversionException(this.formatMessage(1230, request, args, locale), "application/vnd.netfpx");
        }
    }

    /**
     * Like the other static getters, this builds a fresh array on each call with a null vector.
     */
    public static ProtocolCommand[] getSummaryInfoItems(Locale locale) {
        return CommandParser.buildSummaryItems(null, locale);
    }

    /**
     * Builds the thirteen-entry "Summary-info" group; only entry 0 (Title, 116) gets
     * parseSds(vector).
     */
    private static ProtocolCommand[] buildSummaryItems(Vector vector, Locale locale) {
        ProtocolCommand[] commands = new ProtocolCommand[13];
        ImageRequest imageRequest = new ObjectTypeRequest(locale, 116);
        imageRequest.parseSds(vector);
        commands[0] = imageRequest;
        commands[1] = new ObjectTypeRequest(locale, 117);
        commands[2] = new ObjectTypeRequest(locale, 118);
        commands[3] = new ObjectTypeRequest(locale, 119);
        commands[4] = new ObjectTypeRequest(locale, 120);
        commands[5] = new ObjectTypeRequest(locale, 121);
        commands[6] = new ObjectTypeRequest(locale, 122);
        // The order is not numeric: 126 (Last-save-dtm) sits at index 7, before 123, and 113
        // (File-class-id) comes last. Callers receive the entries in this index order.
        commands[7] = new ObjectTypeRequest(locale, 126);
        commands[8] = new ObjectTypeRequest(locale, 123);
        commands[9] = new ObjectTypeRequest(locale, 124);
        commands[10] = new ObjectTypeRequest(locale, 125);
        commands[11] = new ObjectTypeRequest(locale, 127);
        commands[12] = new ObjectTypeRequest(locale, 113);
        return commands;
    }

    public static ProtocolCommand[] getViewInfoItems(Locale locale) {
        return CommandParser.buildViewItems(null, locale);
    }

    /**
     * Builds the six-entry "View-info" group. The codes and their order match entries 2 to 7 of
     * the basic group, and only entry 0 gets parseSds(vector).
     */
    private static ProtocolCommand[] buildViewItems(Vector vector, Locale locale) {
        ProtocolCommand[] commands = new ProtocolCommand[6];
        ImageRequest imageRequest = new ObjectTypeRequest(locale, 111);
        imageRequest.parseSds(vector);
        commands[0] = imageRequest;
        commands[1] = new ObjectTypeRequest(locale, 112);
        commands[2] = new ObjectTypeRequest(locale, 110);
        commands[3] = new ObjectTypeRequest(locale, 107);
        commands[4] = new ObjectTypeRequest(locale, 108);
        commands[5] = new ObjectTypeRequest(locale, 109);
        return commands;
    }

    /**
     * Entry point. It tests the keyword against each name in turn and returns the result of the
     * first match. Keywords without arguments are checked first, then those that take arguments.
     */
    public ProtocolCommand[] parse(ServerRequest serverRequest, String request, Vector vector, String extraArg, String extraArg2, Locale locale) throws BadParamException, ParameterException, ConversionException {
        // Without this check, an empty request would reach nextToken with no tokens to read.
        if (request == null || "".equals(request)) {
            throw new ConversionException(this.formatMessage(1212, "", null, locale), "application/vnd.netfpx");
        }
        // StringTokenizer skips empty fields, so "Stream,,x" counts as 2 tokens with "x" as the
        // name instead of an empty name followed by x.
        StringTokenizer stringTokenizer = new StringTokenizer(request, ",");
        int tokenCount = stringTokenizer.countTokens();
        // Matching ignores case, so "title", "TITLE" and "Title" all reach code 116.
        String keyword = stringTokenizer.nextToken().toUpperCase();
        if (keyword.equalsIgnoreCase("Basic-info")) {
            return this.buildItem(135, request, tokenCount, vector, locale);
        }
        if (keyword.equalsIgnoreCase("Summary-info")) {
            return this.buildItem(136, request, tokenCount, vector, locale);
        }
        if (keyword.equalsIgnoreCase("View-info")) {
            return this.buildItem(137, request, tokenCount, vector, locale);
        }
        if (keyword.equalsIgnoreCase("IIP-server")) {
            return this.buildItem(102, request, tokenCount, vector, locale);
        }
        if (keyword.equalsIgnoreCase("Max-size")) {
            return this.buildItem(103, request, tokenCount, vector, locale);
        }
        if (keyword.equalsIgnoreCase("Resolution-number")) {
            return this.buildItem(104, request, tokenCount, vector, locale);
        }
        if (keyword.equalsIgnoreCase("ROI")) {
            return this.buildItem(107, request, tokenCount, vector, locale);
        }
        if (keyword.equalsIgnoreCase("Affine-transform")) {
            return this.buildItem(108, request, tokenCount, vector, locale);
        }
        if (keyword.equalsIgnoreCase("Aspect-ratio")) {
            return this.buildItem(109, request, tokenCount, vector, locale);
        }
        if (keyword.equalsIgnoreCase("Contrast-adjust")) {
            return this.buildItem(110, request, tokenCount, vector, locale);
        }
        if (keyword.equalsIgnoreCase("Filtering-value")) {
            return this.buildItem(111, request, tokenCount, vector, locale);
        }
        if (keyword.equalsIgnoreCase("Color-twist")) {
            return this.buildItem(112, request, tokenCount, vector, locale);
        }
        if (keyword.equalsIgnoreCase("File-class-id")) {
            return this.buildItem(113, request, tokenCount, vector, locale);
        }
        if (keyword.equalsIgnoreCase("IIP-socket")) {
            return this.buildItem(114, request, tokenCount, vector, locale);
        }
        if (keyword.equalsIgnoreCase("IIP-socket")) {
            return this.buildItem(114, request, tokenCount, vector, locale);
        }
        if (keyword.equalsIgnoreCase("copyright")) {
            return this.buildItem(115, request, tokenCount, vector, locale);
        }
        if (keyword.equalsIgnoreCase("Title")) {
            return this.buildItem(116, request, tokenCount, vector, locale);
        }
        if (keyword.equalsIgnoreCase("Subject")) {
            return this.buildItem(117, request, tokenCount, vector, locale);
        }
        if (keyword.equalsIgnoreCase("Author")) {
            return this.buildItem(118, request, tokenCount, vector, locale);
        }
        if (keyword.equalsIgnoreCase("Keywords")) {
            return this.buildItem(119, request, tokenCount, vector, locale);
        }
        if (keyword.equalsIgnoreCase("Comment")) {
            return this.buildItem(120, request, tokenCount, vector, locale);
        }
        if (keyword.equalsIgnoreCase("Last-author")) {
            return this.buildItem(121, request, tokenCount, vector, locale);
        }
        if (keyword.equalsIgnoreCase("Rev-number")) {
            return this.buildItem(122, request, tokenCount, vector, locale);
        }
        if (keyword.equalsIgnoreCase("Edit-time")) {
            return this.buildItem(123, request, tokenCount, vector, locale);
        }
        if (keyword.equalsIgnoreCase("Last-printed")) {
            return this.buildItem(124, request, tokenCount, vector, locale);
        }
        if (keyword.equalsIgnoreCase("Create-dtm")) {
            return this.buildItem(125, request, tokenCount, vector, locale);
        }
        if (keyword.equalsIgnoreCase("Last-save-dtm")) {
            return this.buildItem(126, request, tokenCount, vector, locale);
        }
        if (keyword.equalsIgnoreCase("App-name")) {
            return this.buildItem(127, request, tokenCount, vector, locale);
        }
        if (keyword.equalsIgnoreCase("ICC-profile")) {
            return this.buildItem(128, request, tokenCount, vector, locale);
        }
        if (keyword.equalsIgnoreCase("IIP-opt-comm")) {
            return this.buildItem(133, request, tokenCount, vector, locale);
        }
        if (keyword.equalsIgnoreCase("IIP-opt-obj")) {
            return this.buildItem(134, request, tokenCount, vector, locale);
        }
        if (keyword.equalsIgnoreCase("Server-Version")) {
            return this.buildItem(138, request, tokenCount, vector, locale);
        }
        // The tokenizer passed on has already yielded the keyword, so each parse method starts
        // reading at the first argument.
        if (keyword.equalsIgnoreCase("IIP")) {
            return this.parseIip(stringTokenizer, tokenCount, request, locale);
        }
        if (keyword.equalsIgnoreCase("Colorspace")) {
            return this.parseColorspace(stringTokenizer, tokenCount, vector, request, locale);
        }
        if (keyword.equalsIgnoreCase("Comp-group")) {
            return this.parseCompGroup(stringTokenizer, tokenCount, vector, request, locale);
        }
        if (keyword.equalsIgnoreCase("Security")) {
            return this.parseSecurity(stringTokenizer, tokenCount, vector, request, locale);
        }
        if (keyword.equalsIgnoreCase("Property")) {
            return this.parseProperty(stringTokenizer, tokenCount, vector, request, locale);
        }
        if (keyword.equalsIgnoreCase("Render-path")) {
            return this.parseRenderPath(stringTokenizer, tokenCount, vector, request, locale);
        }
        if (keyword.equalsIgnoreCase("Stream")) {
            return this.parseStream(stringTokenizer, tokenCount, vector, request, locale);
        }
        // An unknown keyword raises ParameterException (code 1213) rather than
        // ConversionException, with the whole request as the message argument.
        Object[] args = new Object[]{request};
        throw new ParameterException(this.formatMessage(1213, "", args, locale), "application/vnd.netfpx");
    }

}
