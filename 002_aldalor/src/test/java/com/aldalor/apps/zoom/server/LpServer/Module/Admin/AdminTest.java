package com.aldalor.apps.zoom.server.LpServer.Module.Admin;

import static org.junit.Assert.*;

import com.aldalor.apps.zoom.server.LpServer.Module.ServerGateway;
import com.aldalor.apps.zoom.server.LpServer.StartTest;
import com.aldalor.apps.zoom.server.LpServer.config.ServerConfigKeys;
import com.aldalor.apps.zoom.server.LpServer.session.SessionFixture;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Admin jobs and its pages over a real socket to the Admin listener of a server started from the runtime kit (its AdminHTML
 * pages, the default access file, no licence key), logged in as Administrator with the empty password.
 */
public class AdminTest {
    @ClassRule public static TemporaryFolder tmp = new TemporaryFolder();
    static final String LOGIN = "Authorization: Basic QWRtaW5pc3RyYXRvcjo=\r\n";
    static int port, iip;
    static File dir;

    @BeforeClass
    public static void start() throws Exception {
        dir = tmp.getRoot();
        File html = new File(new File("runtime").isDirectory() ? "runtime" : "002_aldalor/runtime", "AdminHTML");
        port = freePort();
        ServerConfigKeys.applyDefaults();
        // OsName Windows: the only platform where the Admin's Pause button pauses
        iip = freePort();
        new ServerGateway(StartTest.kit(dir, "MGIServer.IIP.Port=" + iip, "MGIServer.Admin.Port=" + port,
                "MGIServer.Admin.HTML=" + html.getAbsolutePath() + "/", "MGIServer.AccessControl.Directory=" + dir.getPath() + "/",
                "MGIServer.Environment.OsName=Windows"));
        assertTrue(ServerGateway.getStateController().start());
    }

    @Test
    public void loginIsRefusedWithTheRealmUnlessTheAccessFileKnowsTheUser() throws Exception {
        String none = send("GET /Status.html?FormId=Status HTTP/1.0\r\n\r\n");
        assertTrue(none, none.startsWith("HTTP/1.1 401") && none.contains("WWW-Authenticate: basic realm=\"Zoom Server Administration\""));
        // Administrator:wrong
        String wrong = send("GET /Status.html?FormId=Status HTTP/1.0\r\nAuthorization: Basic QWRtaW5pc3RyYXRvcjp3cm9uZw==\r\n\r\n");
        assertTrue(wrong, wrong.startsWith("HTTP/1.1 401"));
        assertTrue(get("/Status.html?FormId=Status").contains("State: Running"));
    }

    @Test
    public void statusCountsTheSessionsOfThisHourOnce() throws Exception {
        SessionFixture.request("10.1.2.3", null, null, "a.fpx", 100).flush();
        String page = get("/Status.html?FormId=Status");
        // one session this hour: every sum over the last hours is 1, not the day's count once per hour
        for (String hours : new String[] {"This hour", "Last 2 hours", "Last 24 hours"})
            assertTrue(page, page.contains("<TR><TD>" + hours) && cell(page, hours).equals("1"));
        Matcher hour = Pattern.compile("ImageStatistics.html\\?FormId=ImageStatistics&BucketID=\\d+&Title=This\\+hour").matcher(page);
        assertTrue(page, hour.find());
        assertTrue(get("/" + hour.group()).contains("a.fpx"));
    }

    @Test
    public void logTailIsShownAndANewLogArchivesTheOldOne() throws Exception {
        assertTrue(post("/SysLogData.html", "FormId=SysLogData&linecount=2&location=").contains("AdminExtension.Request"));
        get("/SysLogShow.html?FormId=SysLogNewLog");
        Matcher archived = Pattern.compile("Path=([^\"]*MGISys_[^\"]*)").matcher(get("/SysLogArchive.html?FormId=SysLogArchive"));
        assertTrue(archived.find());
        assertTrue(get("/SysLogShow.html?FormId=SysLogShowArchive&Path=" + archived.group(1)).contains("File: " + archived.group(1)));
    }

    @Test
    public void settingsAreSavedAndBadValuesRefused() throws Exception {
        String saved = post("/ServerGetSettings.html", "FormId=ServerPostSettings&CacheSize=33&LogSize=200");
        assertTrue(saved, saved.contains("33"));
        String file = new String(Files.readAllBytes(new File(dir, "MGIServer.properties").toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(file, file.contains("MGIServer.Cache.Size = 33") && file.contains("MGIServer.SysLog.MaxLogSize = 204800"));
        assertTrue(get("/ServerPostSettings.html?FormId=ServerPostSettings").contains("NAME=\"LogSize\" VALUE=\"200\""));
        String refused = post("/ServerGetSettings.html", "FormId=ServerPostSettings&ServerPort=99999");
        assertTrue(refused, refused.contains("port number"));
        String notANumber = post("/ServerGetSettings.html", "FormId=ServerPostSettings&CacheSize=abc");
        assertTrue(notANumber, notANumber.contains("Enter a positive whole number.") && !notANumber.contains("may not contain"));
    }

    @Test
    public void aUserAddedIsListedAndCommittedToTheAccessFile() throws Exception {
        post("/ACUser.html", "FormId=ACUserAddPost&AcUserName=bob&AcPassword=x&AcPasswordConfirm=x&AcGroupName0=Administration");
        assertTrue(get("/ACUsersAll.html?FormId=ACUsersAll").contains(">bob</A>"));
        get("/ACMessageDBUpdate.html?FormId=ACCommit");
        String file = new String(Files.readAllBytes(new File(dir, "AccessControl.dat").toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(file, file.contains("\"bob\""));
    }

    @Test
    public void aVirtualDirectoryIsAddedAndRemoved() throws Exception {
        post("/VirtualDir.html", "FormId=VirtualDirAddPost&VirtualDirAlias=pics&VirtualDirPhysical=" + dir.getPath() + "&Comment=c");
        assertEquals(dir.getPath() + ",c", ServerGateway.getPropertyController().getProperty("MGIServer.Image.VirtualDirectory.pics"));
        assertTrue(get("/VirtualDirsAll.html?FormId=VirtualDirsAll").contains(">pics</A>"));
        post("/VirtualDirsAll.html", "FormId=VirtualDirRemove&VirtualdirId=pics");
        assertNull(ServerGateway.getPropertyController().getProperty("MGIServer.Image.VirtualDirectory.pics"));
    }

    @Test
    public void aCdKeyThatIsNotValidIsRefused() throws Exception {
        String page = get("/License.html?FormId=NewLicense&NewLicenceKey=ABCDEFGHIJKLMNOPQR");
        assertTrue(page, page.contains("The licence key is not valid."));
        assertFalse(String.valueOf(ServerGateway.getPropertyController().getProperty("MGIServer.Registration.CDKey.MGI")).contains("ABC"));
        assertFalse(ServerGateway.getLicenseController().isEnabled());
    }

    @Test
    public void button2PausesAndRunsTheServer() throws Exception {
        get("/Status.html?FormId=Button2&Action=Pause");
        for (int i = 0; i < 100 && ServerGateway.getStateController().getState() != 2; i++) Thread.sleep(50);
        assertEquals(2, ServerGateway.getStateController().getState());
        assertTrue(get("/Status.html?FormId=Button2&Action=Run").contains("State: Running"));
        assertEquals(0, ServerGateway.getStateController().getState());
    }

    @Test
    public void everyMenuPageAnswersWithItsValues() throws Exception {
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

    /** The first number cell of the Status table row that starts with the given label. */
    private static String cell(String page, String label) {
        Matcher m = Pattern.compile("<TR><TD>" + label + "[^\n]*?</TD><TD>(\\d*)</TD>").matcher(page);
        return m.find() ? m.group(1) : "";
    }

    static String get(String path) throws Exception {
        return body(send("GET " + path + " HTTP/1.0\r\n" + LOGIN + "\r\n"));
    }

    static String post(String path, String form) throws Exception {
        return body(send("POST " + path + " HTTP/1.0\r\n" + LOGIN + "Content-Length: " + form.length() + "\r\n\r\n" + form));
    }

    private static String body(String reply) {
        assertTrue(reply, reply.startsWith("HTTP/1.1 200"));
        return reply.substring(reply.indexOf("\r\n\r\n") + 4);
    }

    /** The whole reply to one request sent to the Admin listener (it closes HTTP/1.0 connections). */
    static String send(String request) throws Exception {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            socket.setSoTimeout(10000);
            socket.getOutputStream().write(request.getBytes(StandardCharsets.ISO_8859_1));
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream got = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int end = -1;
            for (int n; (end < 0 || got.size() < end) && (n = in.read(buf)) > 0; ) {
                got.write(buf, 0, n);
                String text = got.toString("ISO-8859-1");
                int head = text.indexOf("\r\n\r\n");
                Matcher length = Pattern.compile("(?i)Content-length: (\\d+)").matcher(text);
                if (end < 0 && head >= 0) end = length.find() ? head + 4 + Integer.parseInt(length.group(1)) : head + 4;
            }
            return got.toString("ISO-8859-1");
        }
    }

    static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) { return s.getLocalPort(); }
    }
}
