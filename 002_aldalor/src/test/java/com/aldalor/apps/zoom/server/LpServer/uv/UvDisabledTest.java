/*
 * Switches off both viewers through the fixture's properties and checks the error text of the page
 * each viewer request gets.
 */
package com.aldalor.apps.zoom.server.LpServer.uv;

import static com.aldalor.apps.zoom.server.LpServer.uv.ViewerFixture.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Both viewers switched off: their requests get the disabled page, built with no viewer. */
public class UvDisabledTest {

    @Test
    public void disabledViewersAnswerDisabledPages() throws Exception {
        // Both viewers are switched off at start, before either request is made.
        start("MGIServer.Uv=OFF", "MGIServer.UvImob=OFF");
        String uv = sent(request("fif=sample.ivu&obj=uv,1.0"));
        // The first request's page must carry both the error title and the disabled message.
        assertTrue(uv, uv.contains("<TITLE>\nUniversal Viewing Error") && uv.contains("Universal Viewing is disabled."));
        String imob = sent(request("imob=servercomponents/sample.ivr&obj=uvimob,1.0"));
        assertTrue(imob, imob.contains("Universal Imob Viewing Error: Universal Imob Viewing is disabled."));
    }
}
