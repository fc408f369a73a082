/*
 * A gateway is started with a 300-byte size-based rollover, and the property file, Environment and
 * SysLog are initialised in that order before any line is written. The test checks that archived
 * files carry a timestamped name and that the live file names its predecessor.
 */
package com.aldalor.apps.zoom.server.LpServer.Module;

import static org.junit.Assert.*;

import com.aldalor.apps.zoom.server.LpServer.StartTest;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SysLogTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void rollsOverBySizeAndListsArchives() throws Exception {
        new ServerGateway(StartTest.kit(tmp.getRoot(), "MGIServer.SysLog.MaxLogSize=300",
                "MGIServer.SysLog.RestartLogPolicy=Based_On_Size", "MGIServer.SysLog.LoggingLevel=Standard"));
        ServerGateway.getPropertyController().loadFile();
        Environment.Init(null);
        SysLog.Init();
        File live = new File(SysLog.GetSysLogFileName());
        for (int i = 0; i < 6; i++)
            SysLog.WriteSystemLog("line " + i + " of a log that outgrows three hundred bytes", 1000);

        File[] archives = SysLog.GetArchivedFiles();
        assertTrue(archives.length >= 1);
        for (File f : archives) {
            assertTrue(f.getName(), f.getName().matches("MGISys_\\d{8}_\\d{6}\\.log"));
            assertTrue(f.isFile());
        }
        String live1 = new String(Files.readAllBytes(live.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(live1, live1.contains("Previous system log file: MGISys_"));

        // The name returned by StartNewLogFile must then appear among the archived files.
        String name = SysLog.StartNewLogFile(null);
        assertNotNull(name);
        assertTrue(Arrays.stream(SysLog.GetArchivedFiles()).anyMatch(f -> f.getName().equals(name)));
    }
}
