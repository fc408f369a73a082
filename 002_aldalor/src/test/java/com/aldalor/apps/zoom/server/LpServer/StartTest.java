/*
 * Checks start-up of the server from a copy of the runtime kit's properties when no licence key is
 * present. The first test builds ServerGateway in-process, starts it, and checks four things: the
 * licence controller stays disabled, the Probe extension never loads, the system log is written
 * under the temporary folder, and an IIP request over a real socket is answered with the message
 * of error table entry 1100. A second test runs Main in a child JVM with an unknown flag and
 * expects usage text and exit status 1. A third captures System.out while a MemoryMonitor runs.
 * TimerControllerTest also uses the kit and freePort helpers.
 */
package com.aldalor.apps.zoom.server.LpServer;

import static org.junit.Assert.*;

import com.aldalor.apps.zoom.server.LpServer.Module.ServerGateway;
import com.aldalor.apps.zoom.server.LpServer.Module.SysLog;
import com.aldalor.apps.zoom.server.LpServer.api.ControllerHolder;
import com.aldalor.apps.zoom.server.LpServer.config.ErrorCodes;
import com.aldalor.apps.zoom.server.LpServer.config.ServerConfigKeys;
import com.aldalor.apps.zoom.server.LpServer.extension.ServerExtension;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The server started from a copy of the runtime kit, without a licence key. */
public class StartTest {
    /**
     * JUnit gives each test a fresh directory, deleted afterwards, which kit fills with the
     * properties file and the logs directory.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** Copies the kit's MGIServer.properties into dir with the given lines appended (later lines win). */
    public static String kit(File dir, String... lines) throws Exception {
        // The kit is looked up relative to the working directory: "runtime" when tests run inside
        // the module, otherwise "002_aldalor/runtime" from the repository root; if neither exists,
        // reading the properties file throws.
        File runtime = new File("runtime");
        if (!runtime.isDirectory()) runtime = new File("002_aldalor/runtime");
        // Reading and writing ISO-8859-1 maps each byte to one char and back, so the kit's bytes
        // are copied unchanged whatever they contain.
        StringBuilder text = new StringBuilder(new String(Files.readAllBytes(new File(runtime, "MGIServer.properties").toPath()), StandardCharsets.ISO_8859_1));
        // The log directory line comes after the kit's own text so it overrides the kit, but
        // before the caller's lines so a caller can still override it; the test below expects the
        // log at logs/MGISys.log under dir.
        text.append("\nMGIServer.SysLog.LogFileDirectory=").append(new File(dir, "logs").getPath()).append("/\n");
        for (String line : lines) text.append(line).append('\n');
        Files.write(new File(dir, "MGIServer.properties").toPath(), text.toString().getBytes(StandardCharsets.ISO_8859_1));
        // The trailing separator makes the result a directory prefix, the form that
        // ServerGateway's constructor is given here and in SessionFixture.
        return dir.getPath() + File.separator;
    }

    static int freePort() throws Exception {
        // Binding port 0 lets the operating system pick a free port; try-with-resources closes the
        // socket again so the server can bind the number.
        try (ServerSocket s = new ServerSocket(0)) { return s.getLocalPort(); }
    }

    /** An extension the licence must keep from loading. */
    public static class Probe implements ServerExtension {
        public String getExtensionName() { return "Probe"; }
        public void initialize(ControllerHolder holder) {}
    }

    @Test
    public void startsWithoutKeyAndAnswersIipWithLicenceError() throws Exception {
        File dir = tmp.getRoot();
        // The IIP port is kept in a variable because the test connects to it later; the admin port
        // only needs to avoid a fixed number.
        int iip = freePort();
        ServerConfigKeys.applyDefaults();
        // AccessControl.Directory points into the temporary folder, and Extension.Probe names the
        // Probe class so its absence can be checked after start.
        new ServerGateway(kit(dir, "MGIServer.IIP.Port=" + iip, "MGIServer.Admin.Port=" + freePort(),
                "MGIServer.AccessControl.Directory=" + dir.getPath() + "/", "Extension.Probe=" + Probe.class.getName()));

        assertTrue(ServerGateway.getStateController().start());
        assertEquals(0, ServerGateway.getStateController().getState());
        // Without a key the licence controller must report itself disabled, and the empty
        // extension enumeration shows Probe was kept from loading.
        assertFalse(ServerGateway.getLicenseController().isEnabled());
        assertFalse(ServerGateway.getExtensionController().getExtensions().hasMoreElements());
        String log = new String(Files.readAllBytes(new File(SysLog.GetSysLogFileName()).toPath()), StandardCharsets.ISO_8859_1);
        // Canonical paths are compared so relative and absolute forms of the same log file count
        // as equal.
        assertEquals(new File(dir, "logs/MGISys.log").getCanonicalPath(), new File(SysLog.GetSysLogFileName()).getCanonicalPath());
        // Both lines must appear: the key is reported invalid, yet the server still reaches
        // RUNNING.
        assertTrue(log, log.contains("Your license key is invalid") && log.contains("Zoom Server now RUNNING"));

        // The expected reply tail is built from the same error table entry, with null arguments
        // and the default locale, so the test does not hard-code the message text.
        String expected = new String(ErrorCodes.errorTable[1100].GetMessageBytes(null, null, Locale.getDefault()), StandardCharsets.ISO_8859_1);
        try (Socket socket = new Socket("127.0.0.1", iip)) {
            // A 10 s read timeout makes a server that never answers fail the test with a
            // SocketTimeoutException instead of hanging it.
            socket.setSoTimeout(10000);
            OutputStream out = socket.getOutputStream();
            out.write("GET /?FIF=sample.fpx&OBJ=IIP,1.0 HTTP/1.0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream got = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // The end check runs before each read, so no further blocking read happens once the
            // message has arrived; the loop also stops when read returns -1 at end of stream.
            for (int n; !got.toString("ISO-8859-1").endsWith(expected) && (n = in.read(buf)) > 0; )
                got.write(buf, 0, n);
            // Only the tail of the reply is compared, so the headers before the message are not
            // checked; the full reply is the failure message.
            assertTrue(got.toString("ISO-8859-1"), got.toString("ISO-8859-1").endsWith(expected));
        }
    }

    @Test
    public void badFlagPrintsUsageAndExitsOne() throws Exception {
        // A separate JVM with the same java.home and class path is needed because the test checks
        // the process exit status; headless mode keeps AWT from needing a display.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
                "-cp", System.getProperty("java.class.path"), Main.class.getName(), "-x")
                .redirectErrorStream(true).start();
        // Error output is merged into standard output, and the stream is read to its end before
        // waitFor, so the child cannot block on a full pipe.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
        assertEquals(out, 1, p.waitFor());
        assertTrue(out, out.startsWith("Usage:"));
    }

    @Test
    public void memoryMonitorCollectsAtItsPercentageAndPrintsStatus() throws Exception {
        // System.out is swapped for an autoflushing buffer and restored in finally, even if the
        // constructor throws, so later tests print to the console again.
        PrintStream console = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            // Nothing is called after the constructor, so constructing the monitor must by itself
            // start the work whose output is checked.
            new MemoryMonitor(0, 50, 50); // as -g 0 -t 50 -m 50
            // The monitor has half a second to print before the output is read.
            Thread.sleep(500);
        } finally {
            System.setOut(console);
        }
        String text = out.toString("ISO-8859-1");
        assertTrue(text, text.contains("Emergency garbage collection! (") && text.contains("Memory: "));
    }
}
