/*
 * Sets up the session machinery from a properties file in a new temporary directory, and then
 * pushes synthetic IIP requests through it. start writes the image and log directories plus the
 * caller's lines, builds the gateway and its controllers, and starts and returns the Application;
 * callers must stop it. request builds a RequestState for one image whose single page has a reply
 * of the given length, and runs PreLayer on it. The returned request stays open until its caller
 * calls flush, and ExpiryTest shows that an open request keeps its session and image alive.
 */
package com.aldalor.apps.zoom.server.LpServer.session;

import com.aldalor.apps.zoom.server.LpServer.Module.Environment;
import com.aldalor.apps.zoom.server.LpServer.Module.PreLayer;
import com.aldalor.apps.zoom.server.LpServer.Module.ServerGateway;
import com.aldalor.apps.zoom.server.LpServer.config.ServerConfigKeys;
import com.aldalor.apps.zoom.server.LpServer.context.ContextList;
import com.aldalor.apps.zoom.server.LpServer.context.PageContext;
import com.aldalor.apps.zoom.server.LpServer.context.RequestState;
import com.aldalor.apps.zoom.server.LpServer.context.ResponseBody;
import com.aldalor.apps.zoom.server.LpServer.core.HttpRequest;
import com.aldalor.apps.zoom.server.LpServer.core.HttpResponse;
import com.aldalor.apps.zoom.server.LpServer.core.command.CommandTable;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Base64;

/**
 * Builds the server objects of the session jobs in the order NativeBridge.start does (properties,
 * environment, cache, application settings, the three session controllers, Application.start), and
 * runs requests through PreLayer and RequestState.flush as Dispatcher does after its licence check.
 */
public class SessionFixture {

    /**
     * Each call makes its own temporary directory, so separate starts do not share image or log
     * files.
     */
    static Application start(String... properties) throws IOException {
        File dir = Files.createTempDirectory("sessions").toFile();
        StringBuilder text = new StringBuilder("MGIServer.Image.Directory=" + dir + "/\n"
                + "MGIServer.SysLog.LogFileDirectory=" + dir + "/logs/\n");
        // Caller lines come after the two directory lines, so a caller can override them.
        for (String p : properties)
            text.append(p).append('\n');
        Files.write(new File(dir, "MGIServer.properties").toPath(), text.toString().getBytes("ISO-8859-1"));
        ServerConfigKeys.applyDefaults();
        new ServerGateway(dir + File.separator);
        ServerGateway.getPropertyController().loadFile();
        Environment.Init(null);
        ServerGateway.getCacheController().createCache();
        ServerGateway.getApplicationController().loadSettings();
        ServerGateway.getSessionController().initialize();
        ServerGateway.getSessionImageController().initIdGenerator();
        ServerGateway.getSessionCommandController().initialize();
        // The Application comes from the state controller and is started here; ExpiryTest and
        // StatisticsTest stop it in finally or @After.
        Application app = ServerGateway.getStateController().getApplication();
        app.start();
        return app;
    }

    /** An IIP request for one image with one command whose reply has the given length. */
    public static RequestState request(String ip, String userColonPassword, String cookie, String image, int replyLength) {
        // A null user:password or cookie simply leaves that header out; the address goes under the
        // key "ip_address".
        HttpRequest request = new HttpRequest();
        request.put("ip_address", ip);
        if (userColonPassword != null)
            request.put("authorization", "Basic " + Base64.getEncoder().encodeToString(userColonPassword.getBytes()));
        if (cookie != null)
            request.put("cookie", cookie);
        RequestState state = new RequestState(request, new HttpResponse(), "/");
        // The handler marks the request as an iip,1.0 command.
        state.setHandler(new CommandTable("iip,1.0", "IIP", null));
        // One image context list, named by the image path, holds a single page.
        ContextList images = new ContextList(state);
        images.setName(image);
        PageContext page = new PageContext(images, null);
        ResponseBody body = new ResponseBody();
        // The reply length is what statistics count as bytes: StatisticsTest passes 50 and reads
        // back 50.
        body.setBytes(new byte[replyLength]);
        page.setBody(body);
        images.addContext(page);
        state.addImage(images);
        // PreLayer applies the session policy to the request; flush is left to the caller.
        new PreLayer().AnalyzeAndGeneratePolicy(state);
        return state;
    }
}
