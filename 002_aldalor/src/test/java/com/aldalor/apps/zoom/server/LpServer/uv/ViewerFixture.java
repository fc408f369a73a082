package com.aldalor.apps.zoom.server.LpServer.uv;

import com.aldalor.apps.zoom.server.LpServer.Module.PreLayer;
import com.aldalor.apps.zoom.server.LpServer.Module.ServerGateway;
import com.aldalor.apps.zoom.server.LpServer.StartTest;
import com.aldalor.apps.zoom.server.LpServer.config.ServerConfigKeys;
import com.aldalor.apps.zoom.server.LpServer.context.RequestState;
import com.aldalor.apps.zoom.server.LpServer.core.HttpRequest;
import com.aldalor.apps.zoom.server.LpServer.core.HttpResponse;
import com.aldalor.apps.zoom.server.LpServer.util.template.BundleOptions;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Hashtable;

/**
 * The server started from the runtime kit with no licence key (its licence check stays in force),
 * and requests run through the parts of Dispatcher.dispatch that come after its licence check:
 * ProtocolParser.Parse and PreLayer. A page is then rendered the way a render command's implement
 * goes on past its own licence test.
 */
public class ViewerFixture {

    /**
     * Finds the kit whether the tests run from the module directory or from its parent.
     */
    public static File runtime() {
        File runtime = new File("runtime");
        return runtime.isDirectory() ? runtime.getAbsoluteFile() : new File("002_aldalor/runtime").getAbsoluteFile();
    }

    /** Starts the server on free ports with the kit's viewer settings pointed at the kit's folders. */
    public static void start(String... lines) throws Exception {
        File dir = Files.createTempDirectory("viewers").toFile();
        // Six fixed lines come first, then the caller's.
        String[] all = new String[lines.length + 6];
        all[0] = "MGIServer.IIP.Port=" + freePort();
        all[1] = "MGIServer.Admin.Port=" + freePort();
        // Access control and images use a fresh temporary directory. Viewer templates and the
        // servercomponents virtual directory come from the kit.
        all[2] = "MGIServer.AccessControl.Directory=" + dir + "/";
        all[3] = "MGIServer.Image.Directory=" + dir + "/";
        all[4] = "MGIServer.Uv.Directory=" + new File(runtime(), "uvTemplates") + "/";
        all[5] = "MGIServer.Image.VirtualDirectory.servercomponents=" + new File(runtime(), "servercomponents") + "/";
        System.arraycopy(lines, 0, all, 6, lines.length);
        ServerConfigKeys.applyDefaults();
        new ServerGateway(StartTest.kit(dir, all));
        ServerGateway.getStateController().start();
    }

    static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) { return s.getLocalPort(); }
    }

    /** GET /query as the dispatcher runs it once its licence check has passed, up to the render. */
    public static RequestState request(String query) throws Exception {
        HttpRequest http = new HttpRequest();
        http.put("ip_address", "127.0.0.1");
        http.put("querystring", query);
        RequestState state = new RequestState(http, new HttpResponse(), "/");
        // When Parse returns false, PreLayer is skipped and the state is returned as Parse left
        // it.
        if ((Boolean) run("ProtocolParser", "Parse", state))
            new PreLayer().AnalyzeAndGeneratePolicy(state);
        return state;
    }

    /** Runs a step of the pipeline on state, with the package-private class made as Dispatcher makes it. */
    public static Object run(String className, String method, RequestState state) throws Exception {
        // The Module classes are package-private, so the no-argument constructor and the step
        // method are opened by reflection.
        Constructor<?> c = Class.forName("com.aldalor.apps.zoom.server.LpServer.Module." + className).getDeclaredConstructor();
        c.setAccessible(true);
        Method m = c.getDeclaringClass().getDeclaredMethod(method, RequestState.class);
        m.setAccessible(true);
        // An exception thrown inside the step arrives wrapped in InvocationTargetException.
        return m.invoke(c.newInstance(), state);
    }

    /** The response as it goes out on the socket. */
    public static String sent(RequestState state) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        state.getOutput().send(new DataOutputStream(out));
        // Decoded as UTF-8, the charset the viewer pages are read in here.
        return out.toString("UTF-8");
    }

    /**
     * Only fields declared on o's own class are found, not inherited ones.
     */
    public static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * The page of the request's UV command as UvRenderRequest.implement renders it past its licence
     * test, for a source image of srcW x srcH pixels named file.
     */
    static String render(RequestState state, String file, int srcW, int srcH) throws Exception {
        // The first command of the first image must be a UvRenderRequest; any other fails this
        // cast.
        UvRenderRequest c = (UvRenderRequest) state.getImage(0).getContext(0).getRequest();
        UniversalViewer v = c.renderer;
        int w = c.getWidth(), h = c.getHeight(), x = c.getCropX(), y = c.getCropY();
        // With no height, the source aspect sets it: 400 wide on 640x480 gives 400 / 1.333, cast
        // to int, which is 300.
        if (h <= 0)
            h = (int) (w / ((float) srcW / srcH));
        ViewRect in = (ViewRect) c.getInputRect(), out = (ViewRect) c.getOutputRect(), view = in;
        // With no output rect, the input is fitted to the view and serves as both.
        if (out == null) {
            v.fitToView(in, w, h, srcW, srcH);
            out = in;
        }
        // A click needs both coordinates non-zero, so a click on row 0 or column 0 counts as none.
        boolean click = x != 0 && y != 0;
        // Mode 1 zooms around the click as a fraction of the view, or around the centre 0.5, 0.5.
        if (c.getRenderMode() == 1)
            view = v.zoomAroundPoint(in, click ? (float) x / w : 0.5f, click ? (float) y / h : 0.5f, w, h, srcW, srcH,
                    click, c.isEnablePastMaxZoom(), c.getZoomFactor());
        // Mode 4 shows the output rect as it is.
        if (c.getRenderMode() == 4)
            view = out;
        // quality, mergeTags, pageList and imageBytes are private and are read by reflection.
        return new String(v.renderPage(out, view, w, h, srcW, srcH, file, file, c.getFileName(), state.getLocale(),
                (String) field(c, "quality"), c.getBackgroundColor(), c.isEnablePastMaxZoom(), c.getZoomFactor(),
                (Hashtable) field(c, "mergeTags"), (BundleOptions) field(c, "pageList"), (byte[]) field(c, "imageBytes")), "UTF-8");
    }
}
