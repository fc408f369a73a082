/*
 * Carries one request's UvImobParams and the viewer that built them, and turns them into response
 * bytes when implement is called. implement first fills in the source size and tile counts from
 * the session's server info, then checks the license. Next it completes any missing output size,
 * rejects outputs above the pixel limit, picks the frame by renderMode and asks the viewer to
 * render. Each failure returns an error page from the same viewer instead.
 */
package com.aldalor.apps.zoom.server.LpServer.imob;

import com.aldalor.apps.zoom.server.LpServer.Module.ServerGateway;
import com.aldalor.apps.zoom.server.LpServer.api.ProtocolCommand;
import com.aldalor.apps.zoom.server.LpServer.api.Request;
import com.aldalor.apps.zoom.server.LpServer.api.ServerProperties;
import com.aldalor.apps.zoom.server.LpServer.api.SessionState;

import java.util.Locale;

/**
 * All of the information required make an image from a UvImob server.
 *
 *
 */
public class UvImobRenderCommand implements ProtocolCommand {

    private UvImobViewer renderer;
    private UvImobParams params;

    public UvImobRenderCommand( UvImobParams params, UvImobViewer renderer ) {
        this.params = params;
        this.renderer = renderer;
    }

    public int getCommandType() {
        return 0;
    }

    public String getMimeType() {
        return "text/html";
    }

    public String getProtocolName() {
        return "uvimob,1.0";
    }

    /**
     * The cache identity is the parameter string, so fields left out of UvImobParams.toString do
     * not tell commands apart.
     */
    public String hashKey() {
        return params.toString();
    }

    public byte[] implement( Request orm ) {

        Locale locale = orm.getResponse().getStateView().resolveLocale( orm.getRenderPolicy() );
        // The render policy mode sets the pixel budget: a mode of 1024 allows 1,048,576 pixels.
        // The area is compared as a long, and an area equal to the budget still passes.
        long maxPixels = orm.getRenderPolicy().getMode() * 1024L;

        // Get imageProperties and server info
        SessionState state = orm.getAttributes();

        if ( params == null )
            return renderer.buildErrorPage( UvImobErrors.defaultError, null, locale );

        state.setAuthor( params.fileName );
        ServerProperties serverInfo = state.getServerInfo();

       
        // Source size is taken from the server info when it is present.
        if ( serverInfo != null ) {
            // The source width and height are taken from getThreadCount and getPort of the server
            // info.
            params.sourceWidth = serverInfo.getThreadCount();
            params.sourceHeight = serverInfo.getPort();

            // The 5 is added before the truncating cast. With sourceWidth 1000, sourceTileWidth
            // 256 and pixelWidth 1, this gives (int)(1005 / 256) = 3.
            params.tileColumns = (int)( ( (float)params.sourceWidth + 5F ) / ( (float)params.sourceTileWidth / (float)params.pixelWidth ) );
            params.tileRows = (int)( ( (float)params.sourceHeight + 5F ) / ( (float)params.sourceTileHeight / (float)params.pixelHeight ) );
        }
        // Need to start up.
        if ( !ServerGateway.getLicenseController().isEnabled() ) {
            // Runs after the source fields were written, so params keep those values even when
            // this error page is returned.
            return renderer.buildErrorPage( UvImobErrors.serverDown, null, locale );
        }

        if ( serverInfo != null && params.sourceWidth >= 0 ) {
            // Missing output sizes are filled in from the tile shape. A 256 by 128 tile gives a
            // ratio of 2, so an output height of 300 with no width becomes a width of 600. With
            // neither size set, the output takes the tile size.
            float aspectRatio = (float)params.sourceTileWidth / (float)params.sourceTileHeight;

            // Fill in a missing output size from the source aspect ratio
            if ( params.outputWidth <= 0 && params.outputHeight <= 0 ) {
                params.outputWidth = params.sourceTileWidth;
                params.outputHeight = params.sourceTileHeight;
            } else if ( params.outputWidth <= 0 ) {
                params.outputWidth = (int)( aspectRatio * params.outputHeight );
            } else if ( params.outputHeight <= 0 ) {
                params.outputHeight = (int)( params.outputWidth / aspectRatio );
            }

            // Check to see if the image we're requesting isn't too big.
            if ( maxPixels < ( (long)params.outputHeight * params.outputWidth ) )
                return renderer.buildErrorPage( UvImobErrors.passMaxPixels, null, locale );

            // The first frame seen is kept so that mode 3 and the default mode can return to it
            // later.
            if ( params.originalFrame == null ) {
                params.originalFrame = params.frame;
            }

            // renderMode picks how the frame of this request is derived
            switch ( params.renderMode ) {
            case 1:

                params.frame = renderer.zoomRegion( params );

                break;

            case 2:

                params.frame = renderer.panRegion( params );

                break;
            case 3:
                // Back to the original frame and page
                params.frame = params.originalFrame;
                // The page and pan position go back to their starting values along with the frame.
                params.currentPage = params.pageIndex;
                params.panEnd = params.panStart;
                break;
            case 4:
                params.frame = renderer.wrapFrame( params );

                break;
            case 5:
                // resetToInitial is static, so this mode does not use the renderer instance.
                params.frame = UvImobViewer.resetToInitial( params );
                break;
            default:
                // Only a request without a frame falls back to the original one; an existing frame
                // is kept unchanged.
                if ( params.frame == null ) {
                    params.frame = params.originalFrame;
                    params.currentPage = params.pageIndex;
                    params.panEnd = params.panStart;
                }
                break;
            }

            return renderer.renderView( params, locale );

        } else {
            // Reached when the server info is missing or the source width is negative; the file
            // name is the page's single field.
            return renderer.buildErrorPage( UvImobErrors.fileNotFound, new Object[] { params.fileName }, locale );
        }
    }
}
