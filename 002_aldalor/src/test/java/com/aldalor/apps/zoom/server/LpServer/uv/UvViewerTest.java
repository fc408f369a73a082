/*
 * Tests the UV viewer command for a 640x480 source named sample.ivu. ViewerFixture.request builds
 * each request through parsing and PreLayer, and the test then checks fragments of the page that
 * ViewerFixture.render returns or of the bytes sent on the socket. The server is started once for
 * the class, and every test depends on that.
 */
package com.aldalor.apps.zoom.server.LpServer.uv;

import static com.aldalor.apps.zoom.server.LpServer.uv.ViewerFixture.*;
import static org.junit.Assert.*;

import com.aldalor.apps.zoom.server.LpServer.context.RequestState;
import com.aldalor.apps.zoom.server.LpServer.listener.Request;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** The Universal Viewer (OBJ=uv,1.0) on the runtime kit, for a 640x480 image named sample.ivu. */
public class UvViewerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // With no extra lines, the server gets only the six settings the fixture builds.
        start();
    }

    static String page(String query) throws Exception {
        // The source size is fixed, so every expected rect below is relative to 640x480.
        return render(request(query), "sample.ivu", 640, 480);
    }

    @Test
    public void pageCarriesImageUrlNextUrlAndMergeTags() throws Exception {
        RequestState state = request("fif=sample.ivu&obj=uv,1.0&wid=400&hei=300&title=Hello&page=uv/basic.html");
        String page = render(state, "sample.ivu", 640, 480);
        // The image URL asks for the whole image, rgn 0 to 1 on both axes, at the requested
        // 400x300.
        assertTrue(page, page.contains("<img SRC=\"/fif=sample.ivu&obj=iip,1.0&wid=400&hei=300&rgn=0.0,0.0,1.00000000,1.00000000&lng=en&cvt=jpeg\""));
        // The link carries the current view as init and rect, so the next request zooms from here.
        assertTrue(page, page.contains("HREF=\"/fif=sample.ivu&init=0.0,0.0,1.0,1.0&rect=0.0,0.0,1.0,1.0&wid=400&hei=300&lng=en&enablePastMaxZoom=OFF&zFactor=100&obj=uv,1.0&cmd=ZOOM_IN\""));
        // The tags go into the cache key; page= is read only under an unlimited licence, so it is dropped.
        assertTrue(state.getImage(0).getContext(0).getRequest().hashKey().contains(";TITLE=Hello"));
        assertFalse(page, page.contains("page=") || page.contains("Zoom in</a>"));
    }

    @Test
    public void zoomInNarrowsRectAndClickZoomsThereUncached() throws Exception {
        // There is no click, so render zooms around the centre 0.5,0.5, and each axis spans 0.625.
        assertTrue(page("fif=sample.ivu&obj=uv,1.0&wid=400&hei=300&cmd=ZOOM_IN").contains("&rect=0.25,0.25,0.875,0.875&"));
        // The suffix ?100,75 is read as the crop point, and render divides it by the view size:
        // 100/400 and 75/300 give the click point 0.25,0.25.
        RequestState click = request("fif=sample.ivu&obj=uv,1.0&wid=400&hei=300?100,75");
        assertTrue(render(click, "sample.ivu", 640, 480).contains("&rect=0.0,0.0,0.625,0.625&"));
        // A click request gets no hash key, so its page is never cached.
        assertNull(click.getImage(0).getContext(0).getRequest().hashKey());
    }

    @Test
    public void eggAnswersRedirect() throws Exception {
        RequestState state = request("fif=sample.ivu&obj=uv,1.0&cmd=EGG");
        // ProcessRequest runs the whole step instead of render, so the redirect is written to the
        // output.
        run("Implement", "ProcessRequest", state);
        String sent = sent(state);
        assertTrue(sent, sent.startsWith("HTTP/1.1 302 "));
        assertTrue(sent, sent.contains("Location: http://www.viewer-vendor.example/easteregg/meaningoflife2_2.html\r\n"));
    }

    @Test
    public void unknownCommandGetsErrorTemplatePage() throws Exception {
        // No Implement step runs here, so the error page is already in the output after parsing
        // and PreLayer.
        String sent = sent(request("fif=sample.ivu&obj=uv,1.0&cmd=<jump>"));
        // The command comes back upper-cased and HTML-escaped.
        assertTrue(sent, sent.contains("<p>Universal Viewing Error: Unknown command: &lt;JUMP&gt;</p>"));
    }

    @Test
    public void assistantListsPluginAndUvTemplates() throws Exception {
        RequestState state = request("fif=sample.ivu&obj=uv,1.0&template=1&assist=1");
        // Implement calls every listener's projectOpened before it renders.
        Vector listeners = state.getHandler().getEntries();
        // The cast assumes every handler entry is a Request.
        for (int i = 0; i < listeners.size(); i++)
            ((Request) listeners.elementAt(i)).projectOpened(state.getImage(0).getContext(0));
        String page = render(state, "sample.ivu", 640, 480);
        // Each list shows its count, then entries numbered from 0.
        assertTrue(page, page.contains("Plug-in templates: 1</p><ul><li>0 plugin/plugin.html</li></ul>"));
        assertTrue(page, page.contains("UV templates: 1</p><ul><li>0 uv/basic.html</li></ul>"));
    }
}
