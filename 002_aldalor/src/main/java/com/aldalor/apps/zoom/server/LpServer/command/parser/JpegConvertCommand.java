/*
 * Parses the arguments of the IIP CVT command into a single JPEG conversion request. parse first
 * requires the format to be JPEG, then reads width, height, quality, background colour and region
 * from fixed positions of the token vector. Each helper returns a marker default when its slot is
 * absent and throws a localized ParameterException with its own message code when the value is
 * malformed or out of range. The validated values go into one JpegConverter, which also receives
 * the raw tokens for its SDS settings and the format as query string.
 */
package com.aldalor.apps.zoom.server.LpServer.command.parser;

import com.aldalor.apps.zoom.server.LpServer.api.ProtocolCommand;
import com.aldalor.apps.zoom.server.LpServer.api.ServerRequest;
import com.aldalor.apps.zoom.server.LpServer.core.command.VectorUtils;
import com.aldalor.apps.zoom.server.LpServer.exceptions.BadParamException;
import com.aldalor.apps.zoom.server.LpServer.exceptions.ConversionException;
import com.aldalor.apps.zoom.server.LpServer.exceptions.ParameterException;

import java.awt.Color;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

class JpegConvertCommand extends CommandParserBase {

    /**
     * Reads the BGC slot (index 3) as "r,g,b". For example, "255,128,0" becomes Color(255,128,0),
     * and an absent slot yields null.
     */
    private Color parseBackgroundColor(Locale locale, Vector tokens)
            throws ParameterException {
        int r = -1;
        int g = -1;
        int b = -1;
        String bgc = VectorUtils.getStringAt(3, tokens);
        if (bgc == null) {
            return null;
        }
        StringTokenizer st = new StringTokenizer(bgc, ",");
        // StringTokenizer skips empty fields, so "10,,20" counts as two tokens and fails here with
        // 1232, as does "1,2,3,4".
        if (st.countTokens() != 3) {
            Object[] args = {bgc};
            throw new ParameterException(formatMessage(1232, null, args, locale), "application/vnd.netfpx");
        }
        // Only NumberFormatException is caught, mapped to 1233; the range error 1234 from
        // parseColorComponent propagates unchanged.
        try {
            r = parseColorComponent(st, locale);
            g = parseColorComponent(st, locale);
            b = parseColorComponent(st, locale);
        } catch (NumberFormatException nfe) {
            Object[] args = {bgc};
            throw new ParameterException(formatMessage(1233, null, args, locale), "application/vnd.netfpx");
        }
        return new Color(r, g, b);
    }

    /**
     * Consumes the next token and requires 0..255 inclusive: "300" fails with 1234 quoting 300,
     * "x" throws NumberFormatException to the caller.
     */
    private int parseColorComponent(StringTokenizer st, Locale locale)
            throws ParameterException, NumberFormatException {
        int result;
        result = Integer.parseInt(st.nextToken());
        if ((result < 0) || (result > 255)) {
            Object[] args = {new Integer(result)};
            throw new ParameterException(formatMessage(1234, null, args, locale), "application/vnd.netfpx");
        }

        return result;
    }

    /**
     * Reads the HEI slot (index 6); -1 stands for "not given". Any integer Integer.parseInt
     * accepts is kept, and non-numeric text such as "abc" fails with 1221.
     */
    private int parseHeight(Locale locale, Vector tokens)
            throws ParameterException {
        int height = -1;
        String hei = VectorUtils.getStringAt(6, tokens);
        if (hei != null) {
            if (hei == "") {
                Object[] args = {hei};
                throw new ParameterException(formatMessage(1220, null, args, locale), "application/vnd.netfpx");
            }
            try {
                height = Integer.parseInt(hei);
            } catch (NumberFormatException nfe) {
                Object[] args = {hei};
                throw new ParameterException(formatMessage(1221, null, args, locale), "application/vnd.netfpx");
            }
        }
        return height;
    }

    /**
     * Reads the QLT slot (index 8); -1 stands for "not given", and accepted values lie in 0..100.
     */
    private int parseQuality(Locale locale, Vector tokens)
            throws ParameterException {
        int quality = -1;
        String qlt = VectorUtils.getStringAt(8, tokens);
        if (qlt != null) {
            if (qlt == "") {
                Object[] args = {qlt};
                throw new ParameterException(formatMessage(1222, null, args, locale), "application/vnd.netfpx");
            }
            try {
                quality = Integer.parseInt(qlt);
                // This ParameterException is thrown inside the try but is not a
                // NumberFormatException, so "150" reports 1224, while "abc" reaches the catch and
                // reports 1223.
                if ((quality < 0) || (quality > 100)) {
                    Object[] args = {qlt};
                    throw new ParameterException(formatMessage(1224, null, args, locale), "application/vnd.netfpx");
                }
            } catch (NumberFormatException nfe) {
                Object[] args = {qlt};
                throw new ParameterException(formatMessage(1223, null, args, locale), "application/vnd.netfpx");
            }
        }
        return quality;
    }

    /**
     * Reads the WID slot (index 7) the same way as height, with codes 1218 and 1219 in place of
     * 1220 and 1221.
     */
    private int parseWidth(Locale locale, Vector tokens)
            throws ParameterException {
        int width = -1;
        String wid = VectorUtils.getStringAt(7, tokens);
        if (wid != null) {
            if (wid == "") {
                Object[] args = {wid};
                throw new ParameterException(formatMessage(1218, null, args, locale), "application/vnd.netfpx");
            }
            try {
                width = Integer.parseInt(wid);
            } catch (NumberFormatException nfe) {
                Object[] args = {wid};
                throw new ParameterException(formatMessage(1219, null, args, locale), "application/vnd.netfpx");
            }
        }
        return width;
    }

    public ProtocolCommand[] parse(ServerRequest request, String format, Vector tokens, String iipLocation, String extension, Locale locale)
            throws BadParamException, ParameterException, ConversionException {
        // The format is compared case-insensitively, so "jpeg" and "JPEG" both pass. Null, empty
        // or any other format fails with 1229, quoting the expected "CVT=JPEG".
        if ((format == null) || ("".equals(format)) || (!format.equalsIgnoreCase("JPEG"))) {
            Object[] args = {"CVT=JPEG"};
            throw new ParameterException(formatMessage(1229, format, args, locale), "application/vnd.netfpx");
        }

        // Fixed conversion code handed to JpegConverter; it does not come from the request.
        int cvt = 1000;

        int wid = parseWidth(locale, tokens);
        int hei = parseHeight(locale, tokens);
        int qlt = parseQuality(locale, tokens);

        // Region defaults to all zeros when RGN is absent, unlike the -1 defaults used for size
        // and quality.
        float rgnX = 0.0F;
        float rgnY = 0.0F;
        float rgnWid = 0.0F;
        float rgnHei = 0.0F;

        Color bgc = parseBackgroundColor(locale, tokens);

        // Reads the RGN slot (index 5) as four comma-separated floats, e.g. "0.1,0.2,0.5,0.5"
        // gives x 0.1, y 0.2, width 0.5, height 0.5. A wrong field count reports 1216 and a
        // non-numeric field reports 1217.
        String rgn = VectorUtils.getStringAt(5, tokens);
        if (rgn != null) {
            if (rgn == "") {
                Object[] args = {rgn};
                throw new ParameterException(formatMessage(1216, null, args, locale), "application/vnd.netfpx");
            }
            StringTokenizer st = new StringTokenizer(rgn, ",");
            if (st.countTokens() != 4) {
                Object[] args = {rgn};
                throw new ParameterException(formatMessage(1216, null, args, locale), "application/vnd.netfpx");
            }
            try {
                rgnX = Float.valueOf(st.nextToken());
                rgnY = Float.valueOf(st.nextToken());
                rgnWid = Float.valueOf(st.nextToken());
                rgnHei = Float.valueOf(st.nextToken());
            } catch (NumberFormatException nfe) {
                Object[] args = {rgn};
                throw new ParameterException(formatMessage(1217, null, args, locale), "application/vnd.netfpx");
            }
        }

        // A CVT request always yields exactly one command.
        ProtocolCommand[] result = new ProtocolCommand[1];

        ImageRequest converter;
        converter = new JpegConverter(locale, cvt, wid, hei, qlt, rgnX, rgnY, rgnWid, rgnHei, bgc);

        // SDS parsing gets the whole token vector rather than one slot, and the format string
        // doubles as the converter's query string.
        converter.parseSds(tokens);
        converter.setQueryString(format);

        result[0] = converter;

        return result;
    }
}
