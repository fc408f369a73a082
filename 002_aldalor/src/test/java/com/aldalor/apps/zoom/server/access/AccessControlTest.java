/*
 * Tests access control on IIP requests, each run through ProtocolParser.Parse and PreLayer against
 * an access database built once in start. start writes a 512x512 image, adds user bob tied to the
 * Office location, limits the root folder to 50% resolution, and adds private/ as a second folder.
 * It then enables, saves and reloads the database. With the licence off the reload attaches
 * nothing, and start checks this before attaching the three handlers to the runtime copy by hand.
 * Tests read the status from the output count, the headers that are sent, or the render policy of
 * the first context, where key 6 is the refusal they check for.
 */
package com.aldalor.apps.zoom.server.access;

import static org.junit.Assert.*;

import com.aldalor.apps.zoom.server.LpServer.Module.FileRetrieval;
import com.aldalor.apps.zoom.server.LpServer.Module.PreLayer;
import com.aldalor.apps.zoom.server.LpServer.Module.ProtocolParser;
import com.aldalor.apps.zoom.server.LpServer.Module.ServerGateway;
import com.aldalor.apps.zoom.server.LpServer.Module.ServerGatewayInterfaceImplementation;
import com.aldalor.apps.zoom.server.LpServer.api.ControllerHolder;
import com.aldalor.apps.zoom.server.LpServer.command.parser.ImageRequest;
import com.aldalor.apps.zoom.server.LpServer.context.RequestState;
import com.aldalor.apps.zoom.server.LpServer.core.HttpRequest;
import com.aldalor.apps.zoom.server.LpServer.core.HttpResponse;
import com.aldalor.apps.zoom.server.LpServer.core.RenderPolicy;
import com.aldalor.apps.zoom.server.LpServer.session.SessionImage;
import com.aldalor.apps.zoom.server.LpServer.uv.ViewerFixture;
import com.aldalor.apps.zoom.server.accesscontrol.AccessDatabase;
import com.aldalor.apps.zoom.server.accesscontrol.User;
import com.aldalor.codecs.IVUEncodeParam;
import com.aldalor.codecs.JpegWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Access control on IIP requests, run through the parts Dispatcher.dispatch runs behind its licence
 * check (ProtocolParser, PreLayer) with an access file the Admin's way: working copy edited, saved,
 * reloaded. The licence is off, so reloadAccessPolicies leaves the handlers detached and the test
 * attaches them to the loaded copy as reloadAccessPolicies does after its check.
 */
public class AccessControlTest {
    /**
     * The extension is shared by all tests and set once in start.
     */
    static AccessControlExtension ext;
    /**
     * It is created once through its declared constructor with access forced, and every request
     * reuses it.
     */
    static ProtocolParser parser;

    @BeforeClass
    public static void start() throws Exception {
        File dir = AccessFixture.start();
        // Image requests need a retriever to open files such as t.ivu.
        ImageRequest.setRetriever(new FileRetrieval());
        // The image folder is also the access folder, because AccessFixture uses one temporary
        // folder for both.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "t.ivu"))) {
            new JpegWriter(out, new IVUEncodeParam()).write(new BufferedImage(512, 512, BufferedImage.TYPE_INT_RGB));
        }
        ext = ServerGateway.getExtensionController().getDatabase();
        AccessDatabase db = ext.getAccessCache();
        // The arguments are user id, password, full name, verify location, comment and enabled.
        db.addAccessRule("bob", "secret", "Bob", "Office", "", true);
        db.addLocation("Office", "10.1.2.0", "255.255.255.0", "", true);
        db.getFolder("/").getPolicy(0).setResolutionPercent(50);
        // The anonymous test relies on this folder refusing requests that carry no credentials.
        db.addFolder("private/", "", false);
        // The steps follow the Admin's order: enable the working copy, save it to the access file,
        // then reload it into the runtime copy.
        db.enable();
        ext.saveAccessCache(db);
        ext.reloadAccessPolicies();

        Constructor<ProtocolParser> c = ProtocolParser.class.getDeclaredConstructor();
        c.setAccessible(true);
        parser = c.newInstance();
        AccessDatabase runtime = ext.getRuntimeCache();
        assertTrue(runtime.isEnabled());
        // unlicensed: nothing was attached, so a wrong password still passes
        assertEquals(200, request("10.1.2.9", "bob:wrong", "FIF=t.ivu&OBJ=IIP,1.0&OBJ=Max-size").getOutput().getCount());

        // All three handlers are attached to the same runtime copy that the reload produced.
        ControllerHolder holder = new ServerGatewayInterfaceImplementation();
        new SessionAccessHandler(holder).attachCache(runtime);
        new ImageAccessPolicyHandler(holder).attachCache(runtime);
        new CommandAccessController(holder).attachCache(runtime);
    }

    static RequestState request(String ip, String userColonPassword, String query) {
        // A raw HTTP/1.0 GET is built, and the Basic Authorization header is added only when
        // credentials are given, encoded from user:password in ISO-8859-1.
        String raw = "GET /?" + query + " HTTP/1.0\r\n" + (userColonPassword == null ? "" : "Authorization: Basic "
                + Base64.getEncoder().encodeToString(userColonPassword.getBytes(StandardCharsets.ISO_8859_1)) + "\r\n") + "\r\n";
        HttpRequest request = new HttpRequest();
        assertTrue(request.readRequest(new DataInputStream(new ByteArrayInputStream(raw.getBytes(StandardCharsets.ISO_8859_1)))));
        // The client address is set after reading, because the location checks read it from
        // ip_address.
        request.put("ip_address", ip);
        RequestState state = new RequestState(request, new HttpResponse(), "ServerBinding0");
        // Parse must succeed before PreLayer can apply the access policies to the parsed request.
        assertTrue(parser.Parse(state));
        new PreLayer().AnalyzeAndGeneratePolicy(state);
        return state;
    }

    static String headers(RequestState state) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        state.getOutput().send(new DataOutputStream(out));
        String reply = out.toString("ISO-8859-1");
        // Only the header block is kept, up to the first blank line.
        return reply.substring(0, reply.indexOf("\r\n\r\n"));
    }

    static RenderPolicy commandPolicy(RequestState state) {
        // The policy is resolved from the first context of the first image.
        return state.getImage(0).getContext(0).getResponse().resolveRenderPolicy();
    }

    @Test
    public void wrongPasswordIsAnswered401() throws Exception {
        RequestState state = request("10.1.2.8", "bob:wrong", "FIF=a.fpx&OBJ=IIP,1.0&OBJ=Max-size");
        assertEquals(401, state.getOutput().getCount());
        String headers = headers(state);
        assertTrue(headers, headers.contains("WWW-Authenticate: basic realm="));
    }

    @Test
    public void userOutsideItsVerifyLocationIsRefused() {
        RenderPolicy refused = commandPolicy(request("127.0.0.1", "bob:secret", "FIF=a.fpx&OBJ=IIP,1.0&OBJ=Max-size"));
        assertEquals(6, refused.getKey());
        assertEquals("4 2 Access denied", refused.getErrorClass() + " " + refused.getErrorNumber() + " " + refused.getErrorMessage());

        RequestState inside = request("10.1.2.7", "bob:secret", "FIF=a.fpx&OBJ=IIP,1.0&OBJ=Max-size");
        assertNotEquals(6, commandPolicy(inside).getKey());
        // After a successful check, the user object is stored as a property on the session image.
        User user = (User) inside.getImage(0).getListener().getConfiguration().getUserProperty(AccessControlExtension.USER_PROPERTY_KEY);
        assertEquals("bob", user.getUserId());
    }

    @Test
    public void anonymousIsRefusedWhereAnonymousIsNotAllowed() {
        RequestState state = request("10.9.9.1", null, "FIF=private/a.fpx&OBJ=IIP,1.0&OBJ=Max-size");
        // The request is answered 401 and is not marked complete.
        assertEquals(401, state.getOutput().getCount());
        assertFalse(state.isComplete());
    }

    /** The root policy serves 50% of the image's levels; above that its ERROR action applies. */
    @Test
    public void directoryPolicyLimitsTheResolutionLevels() throws Exception {
        SessionImage image = request("10.9.9.2", null, "FIF=t.ivu&OBJ=IIP,1.0&OBJ=Max-size").getImage(0).getListener();
        // The test takes getServerInfo().getTimeout() as the image's level count.
        int levels = image.getServerInfo().getTimeout();
        assertTrue("levels " + levels, levels > 1);
        // Integer division gives the highest level that may be served; for example, 5 levels give
        // (5-1)/2 = 2.
        int limit = (levels - 1) / 2;
        assertNotEquals(6, commandPolicy(request("10.9.9.2", null, "FIF=t.ivu&OBJ=IIP,1.0&TIL=" + limit + ",0")).getKey());
        RenderPolicy above = commandPolicy(request("10.9.9.2", null, "FIF=t.ivu&OBJ=IIP,1.0&TIL=" + (limit + 1) + ",0"));
        assertEquals(6, above.getKey());
        assertEquals("Permission denied", above.getErrorMessage());
        // A conversion is checked at the level it reads: the one at the limit is answered, full size is not.
        String inside = converted("WID=" + (512 >> (levels - 1 - limit)) + "&CVT=JPEG");
        assertTrue(inside, inside.contains("Content-type: image/jpeg") && !inside.contains("Content-length: 0"));
        String full = converted("WID=512&CVT=JPEG");
        // The error text is sent as UTF-16BE bytes, so it is rebuilt here byte for byte to be
        // found in the ISO-8859-1 reply.
        String denied = new String("Permission denied".getBytes(StandardCharsets.UTF_16BE), StandardCharsets.ISO_8859_1);
        assertTrue(full, full.contains("Content-type: application/vnd.netfpx") && full.contains("\r\nError/") && full.contains(denied));
    }

    static String converted(String query) throws Exception {
        RequestState state = request("10.9.9.2", null, "FIF=t.ivu&OBJ=IIP,1.0&" + query);
        // Flushing after ProcessRequest completes the output before it is read back.
        ViewerFixture.run("Implement", "ProcessRequest", state);
        state.flush();
        return ViewerFixture.sent(state);
    }

    @Test
    public void administratorLogsInWithTheEmptyPassword() {
        // The default Administrator passes only with the empty password, and bob is refused by
        // this check even from inside Office.
        assertTrue(ext.canAccessImage("Administrator", "", "127.0.0.1"));
        assertFalse(ext.canAccessImage("Administrator", "x", "127.0.0.1"));
        assertFalse(ext.canAccessImage("bob", "secret", "10.1.2.7"));
    }
}
