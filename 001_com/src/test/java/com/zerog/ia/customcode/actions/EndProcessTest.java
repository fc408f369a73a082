/*
 * Tests EndProcess install and uninstall against a real process that runs while each test does.
 * Before each test, /bin/sleep is copied under a unique name and started, and System.err is
 * captured, since EndProcess reports there. The install helper fills the EP_ variables and runs
 * install. The uninstall test then feeds the install log back through an UninstallerProxy. After
 * each test, stderr is restored and the process is destroyed.
 */
package com.zerog.ia.customcode.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** EndProcess on the installer stand-in, with the dialog off; the listing goes through the pv.exe stand-in. */
public class EndProcessTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * nanoTime modulo 10^9 keeps at most nine digits, e.g. 12345678901234 gives "ep678901234", so
     * "-k name" matches only this test's process.
     */
    private final String name = "ep" + System.nanoTime() % 1000000000L;
    private Process running;
    private final Map<String, Object> variables = new HashMap<>();
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private final ByteArrayOutputStream err = new ByteArrayOutputStream();
    /**
     * Saved when the test object is built, so endProcess can put the real stderr back.
     */
    private final PrintStream stderr = System.err;

    /** Starts a process under a name no other process has: a copy of sleep. */
    @Before
    public void startProcess() throws Exception {
        File program = new File(folder.getRoot(), name);
        Files.copy(new File("/bin/sleep").toPath(), program.toPath());
        program.setExecutable(true);
        // Sleeps 60 seconds, long enough to outlast any one test.
        running = new ProcessBuilder(program.getPath(), "60").start();
        // Autoflush makes everything EndProcess prints visible to err.toString() at once.
        System.setErr(new PrintStream(err, true));
    }

    @After
    public void endProcess() {
        System.setErr(stderr);
        // ProcessHandle.of is empty if the process has already exited; destroy runs only if it is
        // still present.
        ProcessHandle.of(running.pid()).ifPresent(ProcessHandle::destroy);
    }

    /**
     * The dialog is turned off so no UI is shown. The same variables map and log are reused if the
     * helper is called twice in one test.
     */
    private InstallerProxy install(String time, String command) throws Exception {
        variables.put("EP_EXECUTE_TIME", time);
        variables.put("EP_COMMAND", command);
        variables.put("EP_DISPLAY_DIALOG", "false");
        InstallerProxy ip = new InstallerProxy(variables, new File(folder.getRoot(), "temp"), log);
        new EndProcess().install(ip);
        return ip;
    }

    @Test
    public void installFindsTheRunningProcessAndTriesTheEndCommand() throws Exception {
        // EP_OUTPUT "0" means the process was found.
        assertEquals("0", install("install", "-k " + name).getVariable("EP_OUTPUT"));
        assertTrue(err.toString(), err.toString().contains("There are 1 instances of " + name + " currently running."));
        assertTrue(err.toString().contains("EndProcess Command: "));
    }

    @Test
    public void installWithNoSuchProcessGivesOutputOne() throws Exception {
        // The trailing "x" makes the name match no process, giving EP_OUTPUT "1".
        assertEquals("1", install("install", "-k " + name + "x").getVariable("EP_OUTPUT"));
    }

    @Test
    public void uninstallReadsTheSettingsBackFromTheLog() throws Exception {
        // With time "uninstall", install sets no EP_OUTPUT and prints nothing; the settings only
        // reach the log, which uninstall reads back.
        assertNull(install("uninstall", "-k " + name).getVariable("EP_OUTPUT"));
        assertEquals("", err.toString());
        new EndProcess().uninstall(new UninstallerProxy(new File(folder.getRoot(), "temp"), new ByteArrayInputStream(log.toByteArray())));
        assertTrue(err.toString(), err.toString().contains("There are 1 instances of " + name + " currently running."));
    }

    @Test
    public void checkedMistakesGoToStderr() throws Exception {
        // "later" is not a valid time and the command is empty, so both checks report on stderr.
        install("later", "");
        assertTrue(err.toString().contains("$EP_COMMAND$ not set"));
        assertTrue(err.toString().contains("$EP_EXECUTE_TIME$ is not set correctly"));
    }
}
