package com.aldalor.apps.zoom.server.LpServer.imob;

import static com.aldalor.apps.zoom.server.LpServer.uv.ViewerFixture.*;
import static org.junit.Assert.*;

import com.aldalor.apps.zoom.server.LpServer.context.RequestState;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The object-movie viewer (OBJ=uvimob,1.0) on the runtime kit's sample.ivr: 8 frames by 2 layers
 * of 80x60 pixels in one 640x120 frame-grid image.
 */
public class ImobViewerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        start();
    }

    /**
     * The page as UvImobRenderCommand.implement renders it past its licence test, with the frame
     * grid's size in place of the one the session image reports.
     */
    static String page(String query) throws Exception {
        RequestState state = request("imob=servercomponents/sample.ivr&obj=uvimob,1.0&wid=160&hei=120" + query);
        UvImobRenderCommand c = (UvImobRenderCommand) state.getImage(0).getContext(0).getRequest();
        UvImobViewer v = (UvImobViewer) field(c, "renderer");
        UvImobParams p = (UvImobParams) field(c, "params");
        p.sourceWidth = 640;
        p.sourceHeight = 120;
        // With 80-pixel tiles at pixel size 1, 645/80 gives 8 columns and 125/60 gives 2 rows. The
        // extra 5 keeps a float just under a whole number from losing a tile.
        p.tileColumns = (int) ((p.sourceWidth + 5F) / (p.sourceTileWidth / p.pixelWidth));
        p.tileRows = (int) ((p.sourceHeight + 5F) / (p.sourceTileHeight / p.pixelHeight));
        // The first frame seen is kept as the original for later RESETs.
        if (p.originalFrame == null)
            p.originalFrame = p.frame;
        // Mode 3 restores the original frame, page and pan. Mode 4 wraps the frame past the grid's
        // ends.
        if (p.renderMode == 3) {
            p.frame = p.originalFrame;
            p.currentPage = p.pageIndex;
            p.panEnd = p.panStart;
        }
        if (p.renderMode == 4)
            p.frame = v.wrapFrame(p);
        return new String(v.renderView(p, state.getLocale()), "UTF-8");
    }

    @Test
    public void pageShowsFrameOfGridAndRotateTurnsIt() throws Exception {
        String page = page("");
        // A frame covers 80/640 = 0.125 of the width and 60/120 = 0.5 of the height.
        assertTrue(page, page.contains("<IMAGE SRC='/fif=servercomponents/sample.ivu&obj=iip,1.0&wid=160&hei=120&rgn=0.0,0.0,0.12500000,0.50000000&bgc=255,255,255&cvt=jpeg'"));
        assertTrue(page, page.contains("<A HREF='/imob=servercomponents%2Fsample.ivr&initrgn=0.0,0.0,1.0,1.0&initframe=0,0&frame=0,0&rgn=0.0,0.0,1.0,1.0&wid=160&hei=120&enablePastMaxZoom=OFF&bgc=255,255,255&obj=uvimob,1.0'"));
        // Turning east steps back one frame and wraps round to the last one, 7 of 8.
        page = page("&cmd=ROTATE&dir=E");
        // Frame 7 starts at 7 × 0.125 = 0.875.
        assertTrue(page, page.contains("&rgn=0.875,0.0,0.12500000,0.50000000&") && page.contains("&frame=0,7&"));
        // RESET returns to the initial frame the request names.
        assertTrue(page("&frame=0,7&initframe=1,2&cmd=RESET").contains("&initframe=1,2&frame=1,2&"));
    }

    @Test
    public void templatePageGivesThePercentOfTheFrameShown() throws Exception {
        // A frame of 80x60 shown at 160x120 is at 200%, past full resolution; shown at 40x30, at 50%.
        assertTrue(page("&page=uv/basic.html").contains("Full resolution 200%</p>"));
        String page = page("&page=uv/basic.html&wid=40&hei=30");
        // At 40x30, the 80x60 frame shows at 40/80 = 50%.
        assertTrue(page, page.contains("width=\"40\"") && page.contains("</a>\n 50%</p>"));
    }

    @Test
    public void badRequestsGetErrorPagesWithRequestTextEscaped() throws Exception {
        String sent = sent(request("imob=<b>.txt&obj=uvimob,1.0"));
        assertTrue(sent, sent.contains("<p>Universal Imob Viewing Error: Incorrect parameter: &lt;b&gt;.txt</p>"));
        sent = sent(request("imob=servercomponents/sample.ivr&obj=uvimob,1.0&bgc=255,0"));
        assertTrue(sent, sent.contains("BGC must be three numbers"));
    }
}
