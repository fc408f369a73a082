package com.aldalor.apps.zoom.server.LpServer.Module.Admin;

import static org.junit.Assert.*;

import com.aldalor.apps.zoom.server.LpServer.Module.ServerGateway;
import com.aldalor.apps.zoom.server.LpServer.StartTest;
import com.aldalor.apps.zoom.server.LpServer.config.ServerConfigKeys;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The server started from the runtime kit (Admin pages of AdminHTML/, default access file, no licence key, so the
 * standard edition), its Admin listener walked as a browser walks it: the start page, its frames, every menu link.
 */
public class AdminPagesTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private int port;

    @Test
    public void everyMenuPageAnswersWithItsValues() throws Exception {
        File dir = tmp.getRoot();
        File html = new File(new File("runtime").isDirectory() ? "runtime" : "002_aldalor/runtime", "AdminHTML");
        int iip = freePort();
        port = freePort();
        ServerConfigKeys.applyDefaults();
        new ServerGateway(StartTest.kit(dir, "MGIServer.IIP.Port=" + iip, "MGIServer.Admin.Port=" + port,
                "MGIServer.Admin.HTML=" + html.getAbsolutePath() + "/", "MGIServer.AccessControl.Directory=" + dir.getPath() + "/"));
        assertTrue(ServerGateway.getStateController().start());
        ResourceBundle screen = ResourceBundle.getBundle("com.aldalor.apps.zoom.server.LpServer.Module.Admin.Locale.Resource.AdminResourceTable");

        // A value each page must carry, by form id
        Map<String, String> values = new HashMap<>();
        values.put("SideMenu", "HelpSE.html");
        values.put("Status", screen.getString("ServerState.ScreenValue.State.0"));
        values.put("Statistics", screen.getString("CacheState.ScreenValue.On"));
        values.put("ServerVersion", ServerGateway.getLicenseController().getFullVersion());
        values.put("License", "Status: " + screen.getString("LicenseState.ScreenValue.State." + ServerGateway.getLicenseController().getLicenseCount()));
        values.put("ServerGetSettings", "IIP port: " + iip);
        values.put("ServerPostSettings", "VALUE=\"" + iip + "\"");
        values.put("HCPostSettings", "VALUE=\"ON\" SELECTED");
        values.put("AvPostSettings", "NAME=\"AvSessionTimeout\" VALUE=\"10\"");
        values.put("VirtualDirsAll", ">servercomponents</A>");
        values.put("SysLogShow", "FormId=SysLogNewLog");
        values.put("WriteThreads", "Printed threads to current syslog");
        values.put("ACUsersAll", ">Administrator</A>");
        values.put("ACUserAdd", "VALUE=\"Administration\"");
        values.put("ACGroupsAll", ">Administration</A>");
        values.put("ACGroupAdd", "VALUE=\"Administrator\"");

        List<String> pages = new ArrayList<>();
        pages.add("/");
        pages.addAll(links(get("/"), "SRC"));
        pages.addAll(links(get("/SideMenu.html?FormId=SideMenu"), "HREF"));
        assertTrue(pages.toString(), pages.size() > 25);
        Set<String> checked = new HashSet<>();
        for (String page : pages) {
            String body = get(page);
            assertFalse(page + "\n" + body, body.isEmpty() || body.contains("<%"));
            Matcher id = Pattern.compile("FormId=(\\w+)").matcher(page);
            String value = id.find() ? values.get(id.group(1)) : null;
            if (value != null) {
                assertTrue(page + " lacks " + value + "\n" + body, body.contains(value));
                checked.add(id.group(1));
            }
        }
        assertEquals(values.keySet(), checked);
    }

    private static List<String> links(String page, String attribute) {
        List<String> found = new ArrayList<>();
        Matcher m = Pattern.compile(attribute + "=\"([^\"]+)\"").matcher(page);
        while (m.find()) found.add("/" + m.group(1));
        return found;
    }

    /** The body of a 200 answer to a GET logged in as the default access file's Administrator (empty password). */
    private String get(String path) throws Exception {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            socket.setSoTimeout(10000);
            socket.getOutputStream().write(("GET " + path + " HTTP/1.0\r\nAuthorization: Basic QWRtaW5pc3RyYXRvcjo=\r\n\r\n")
                    .getBytes(StandardCharsets.ISO_8859_1));
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream got = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int end = -1;
            for (int n; (end < 0 || got.size() < end) && (n = in.read(buf)) > 0; ) {
                got.write(buf, 0, n);
                String text = got.toString("ISO-8859-1");
                int head = text.indexOf("\r\n\r\n");
                Matcher length = Pattern.compile("(?i)Content-length: (\\d+)").matcher(text);
                if (end < 0 && head >= 0 && length.find()) end = head + 4 + Integer.parseInt(length.group(1));
            }
            String text = got.toString("ISO-8859-1");
            assertTrue(path + "\n" + text, text.startsWith("HTTP/1.1 200"));
            return text.substring(text.indexOf("\r\n\r\n") + 4);
        }
    }

    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) { return s.getLocalPort(); }
    }
}
