/*
 * Checks PropertiesManager on a properties file in a temporary folder. The first test changes one
 * key and adds another, then reads the file back through a second instance. It finds the new
 * values, the original comment line still at the top, and values written with "=", ":" and
 * whitespace separators all parsed. The second test covers failing typed lookups and missing keys,
 * and shows that wildcard name lookups include defaults registered through the static setDefault.
 */
package com.aldalor.apps.zoom.server.LpServer.properties;

import static org.junit.Assert.*;

import com.aldalor.apps.zoom.server.LpServer.exceptions.PropertyException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PropertiesManagerTest {
    /**
     * A fresh temporary folder for each test, so the two tests' files do not meet.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void setSavedAndReadBack() throws Exception {
        File file = tmp.newFile("MGIServer.properties");
        // Each line uses a different key/value separator, "=", ":" and a plain space, all padded
        // with spaces.
        Files.write(file.toPath(), ("# kept comment\nMGIServer.IIP.Port = 8077\nMGIServer.Cache: YES\n"
                + "MGIServer.SysLog.LoggingLevel Standard\n").getBytes(StandardCharsets.ISO_8859_1));
        PropertiesManager pm = new PropertiesManager(file.getPath());
        pm.loadFile();
        pm.setProperty("MGIServer.IIP.Port", "9000");
        pm.setProperty("MGIServer.Uv", "ON");
        // clearProperties is called before the file is read back; after it the file already holds
        // both changes.
        pm.clearProperties();

        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(text, text.startsWith("# kept comment"));
        // A second instance reads the file from disk, so the asserts see what was saved rather
        // than pm's memory.
        PropertiesManager back = new PropertiesManager(file.getPath());
        back.loadFile();
        assertEquals(9000, back.getIntProperty("MGIServer.IIP.Port"));
        // The stored text "YES" reads back as boolean true.
        assertTrue(back.getBooleanProperty("MGIServer.Cache"));
        assertEquals("Standard", back.getStringProperty("MGIServer.SysLog.LoggingLevel"));
        assertEquals("ON", back.getProperty("MGIServer.Uv"));
    }

    @Test
    public void typedAndPatternLookups() throws Exception {
        File file = tmp.newFile("MGIServer.properties");
        // "80x" is not a valid integer, which the typed lookup below must reject.
        Files.write(file.toPath(), "MGIServer.IIP.Port=80x\nMGIServer.Test.A=x\n".getBytes(StandardCharsets.ISO_8859_1));
        // setDefault is static and is called before the manager exists; B appears only as a
        // default, yet the pattern lookup below counts it together with A from the file.
        PropertiesManager.setDefault("MGIServer.Test.B", "y");
        PropertiesManager pm = new PropertiesManager(file.getPath());
        pm.loadFile();
        try {
            // A malformed number makes getIntProperty throw PropertyException.
            pm.getIntProperty("MGIServer.IIP.Port");
            fail("not an int");
        } catch (PropertyException expected) {
        }
        try {
            // For a missing key, getStringProperty throws, while getProperty below returns null.
            pm.getStringProperty("MGIServer.NoSuchKey");
            fail("missing");
        } catch (PropertyException expected) {
        }
        assertNull(pm.getProperty("MGIServer.NoSuchKey"));
        // "MGIServer.Test.*" matches A from the file and B from the defaults.
        assertEquals(2, Collections.list(pm.getPropertyNames("MGIServer.Test.*")).size());
        // A leading wildcard matches by suffix.
        assertTrue(Collections.list(pm.getPropertyNames("*.Port")).contains("MGIServer.IIP.Port"));
        // When nothing matches, the result is null, not an empty enumeration, so callers must
        // check for null.
        assertNull(pm.getPropertyNames("NoSuchPrefix*"));
    }
}
