/*
 * Serves a template from a temporary directory through a local ControlServer, points the viewer at
 * it, and checks that the rendered page is that template with its IMAGE tag filled.
 */
package com.aldalor.apps.zoom.server.LpServer.uv;

import static com.aldalor.apps.zoom.server.LpServer.uv.ViewerFixture.*;
import static org.junit.Assert.*;

import com.aldalor.stubs.controlserver.ControlServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** The viewer's template fetched from the control server (its stand-in) when the kit names one. */
public class UvTemplateRefreshTest {

    @Test
    public void viewerServesTheControlServersTemplate() throws Exception {
        File root = Files.createTempDirectory("control").toFile();
        new File(root, "uv").mkdir();
        // The ControlServer serves the file at uv/default_template.html under its root; <%IMAGE%>
        // is what the viewer fills with the image request path.
        Files.write(new File(root, "uv/default_template.html").toPath(), "<HTML>remote <%IMAGE%></HTML>".getBytes());
        ControlServer control = new ControlServer(0, root);
        try {
            // The proxy is turned off so the fetch goes straight to the local port.
            start("MGIServer.ControlServer.Address=http://127.0.0.1:" + control.getPort(), "MGIServer.ControlServer.UseProxyServer=OFF");
            String page = UvViewerTest.page("fif=sample.ivu&obj=uv,1.0&wid=400&hei=300");
            assertTrue(page, page.startsWith("<HTML>remote /fif=sample.ivu&obj=iip,1.0&wid=400"));
        } finally {
            // The ControlServer is stopped in finally, even when the fixture or the assert fails.
            control.stop();
        }
    }
}
