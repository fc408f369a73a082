/*
 * Tests TemplateRenderer.mergeBytes, which merges a UTF-8 template with tag values and repeat
 * models for Locale.ENGLISH. The first test covers tag substitution, IFDEF and IFNDEF, and
 * repeated rows. The second shows that repeat models are used only by the REPEAT blocks actually
 * rendered, in order.
 */
package com.aldalor.apps.zoom.server.LpServer.util.template;

import static org.junit.Assert.*;

import java.util.Hashtable;
import java.util.Locale;

import org.junit.Test;

public class TemplateRendererTest {

    static String merge(String template, Hashtable tags, BundleOptions options) throws Exception {
        // The template is encoded as UTF-8 and the result decoded as UTF-8, so the non-ASCII name
        // only round-trips if the English output is UTF-8.
        return new String(TemplateRenderer.mergeBytes(template.getBytes("UTF-8"), Locale.ENGLISH, tags, options), "UTF-8");
    }

    @Test
    public void mergesTagsConditionalsAndRepeatRowsInLocaleCharset() throws Exception {
        Hashtable tags = new Hashtable();
        tags.put("NAME", "Zo\u00eb");
        // SET is present with an empty value, which still counts as defined for IFDEF.
        tags.put("SET", "");
        BundleOptions options = new BundleOptions();
        RepeatModel rows = options.appendNew();
        rows.setEntry(0, "R", "r0");
        rows.setEntry(1, "R", "r1");
        String page = merge("<%NAME%>|<%name%>|<%IFDEF SET%>set<%/IFDEF%><%IFNDEF SET%>unset<%/IFNDEF%>"
                + "<%IFDEF NONE%>none<%/IFDEF%>|<%REPEAT%>(<%R%><%NAME%>)<%/REPEAT%>|a<b", tags, options);
        // Tag names are case-sensitive, so <%name%> renders empty. Inside REPEAT, NAME renders
        // empty and only the row's R is filled, and "a<b" passes through unchanged.
        assertEquals("Zo\u00eb||set|(r0)(r1)|a<b", page);
    }

    @Test
    public void repeatInsideFalseIfdefIsNeitherPrintedNorConsumed() throws Exception {
        BundleOptions options = new BundleOptions();
        RepeatModel first = options.appendNew();
        first.setEntry(0, "R", "r0");
        first.setEntry(1, "R", "r1");
        options.appendNew().setEntry(0, "R", "b0");
        // The REPEAT inside the false IFDEF does not use up the first model, so the first visible
        // REPEAT gets r0r1 and the second gets b0.
        assertEquals("[r0r1][b0]", merge("<%IFDEF NOPE%>hidden<%REPEAT%>(<%R%>)<%/REPEAT%><%/IFDEF%>"
                + "[<%REPEAT%><%R%><%/REPEAT%>][<%REPEAT%><%R%><%/REPEAT%>]", new Hashtable(), options));
    }
}
