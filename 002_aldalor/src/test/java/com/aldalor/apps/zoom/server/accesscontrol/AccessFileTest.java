/*
 * Tests the AccessControl.dat file in the folder that AccessFixture creates, through the access
 * extension's read, save and text-import calls. getAccessCache reads the file, or writes a default
 * one when it is missing, and saveAccessCache writes a working copy back. All tests share the one
 * file, so a save in one test changes what the others read.
 */
package com.aldalor.apps.zoom.server.accesscontrol;

import static org.junit.Assert.*;

import com.aldalor.apps.zoom.server.LpServer.Module.ServerGateway;
import com.aldalor.apps.zoom.server.access.AccessControlExtension;
import com.aldalor.apps.zoom.server.access.AccessFixture;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** AccessControl.dat written, parsed and saved through the access extension, and the text import. */
public class AccessFileTest {
    static File dir, dat;
    static AccessControlExtension ext;

    @BeforeClass
    public static void start() throws Exception {
        dir = AccessFixture.start();
        dat = new File(dir, "AccessControl.dat");
        ext = ServerGateway.getExtensionController().getDatabase();
    }

    @Test
    public void defaultFileIsWrittenParsedAndSavedUnchanged() throws Exception {
        // Deleting the file makes the next getAccessCache write the default file.
        assertTrue(dat.delete());
        ext.getAccessCache();
        String written = AccessFixture.read(dat);
        // The default file starts with access control switched off and uses CRLF line endings.
        assertTrue(written, written.startsWith("<AccessControl Enabled=\"OFF\" Version=\"1.1\">\r\n"));
        for (String line : new String[] {
                "<User UserId=\"Administrator\" FullName=\"Server Administrator\" Comments=\"\" Password=\"\" VerifyLocation=\"\" Enabled=\"YES\"/>",
                "<Group GroupName=\"Administration\" Comments=\"Users with administrative privileges\" AllowAdmin=\"YES\" Enabled=\"YES\"/>",
                "<UserInGroup UserId=\"Administrator\" GroupName=\"Administration\"/>",
                "<DirectoryPolicy ImageDirectory=\"/\" Comments=\"\" AllowAnonymous=\"YES\">",
                "<AccessPolicy Level=\"0\" Comments=\"\" ResolutionPercent=\"0\" RenderAction=\"ERROR\" Message=\"Permission denied\" AllowImageDelivery=\"NO\">"})
            assertTrue(line, written.contains(line));

        // This second read parses the file that was just written.
        AccessDatabase parsed = ext.getAccessCache();
        assertFalse(parsed.isEnabled());
        ext.saveAccessCache(parsed);
        // Saving the parsed copy unchanged gives byte-identical text, both in the file and in the
        // .bak copy.
        assertEquals(written, AccessFixture.read(dat));
        assertEquals(written, AccessFixture.read(new File(dir, "AccessControl.bak")));
    }

    /** Line breaks, quotes and backslashes in text values come back in the entry they were saved in. */
    @Test
    public void textValuesSurviveSaveAndReload() throws Exception {
        AccessDatabase db = ext.getAccessCache();
        // The third argument gives allowAdmin, which the later check reads back as false.
        db.addGroup("G2", "line1\nline2", false, true);
        // The arguments are user id, password, full name, verify location, comment and enabled,
        // with quotes, a backslash and CRLF in the values.
        db.addAccessRule("bob", "pw", "Bob \"B\" \\ C", "", "a\r\nb", true);
        ext.saveAccessCache(db);

        AccessDatabase back = ext.getAccessCache();
        Group g2 = back.getGroup("G2");
        assertEquals("line1\nline2", g2.getComment());
        assertFalse(g2.isAllowAdmin());
        // The other groups keep their comments after the save.
        assertEquals("Users with administrative privileges", back.getGroup("Administration").getComment());
        User bob = back.getAccessRule("bob");
        assertEquals("Bob \"B\" \\ C", bob.getFullName());
        assertEquals("a\r\nb", bob.getComment());
        assertTrue(bob.matchesPassword("pw"));
    }

    @Test
    public void importAddsUsersLocationsAndGroups() throws Exception {
        File text = new File(dir, "users.txt");
        // Lines starting with # are skipped. USER lists id, password, then groups, and LOCATION
        // lists name, address, mask, then groups. The last USER line reuses the Administrator id
        // in lower case.
        Files.write(text.toPath(), ("# imported\nUSER=carol,secret,Staff,Administration\n"
                + "LOCATION=Lab,10.0.0.0,255.0.0.0,Staff\nUSER=administrator,new\n").getBytes(StandardCharsets.ISO_8859_1));
        AccessDatabase db = ext.getAccessCache();
        // Given a text file path, the call imports its lines into db.
        ext.saveAccessCacheFor(text.getPath(), db);

        assertTrue(db.getAccessRule("carol").matchesPassword("secret"));
        // The groups are kept in the order they appear on the USER line.
        assertEquals(Arrays.asList("Staff", "Administration"), db.getUserGroupNames("carol"));
        // A group that is named only in the import is created enabled.
        assertTrue(db.getGroup("Staff").isEnabled());
        AccessGroup lab = db.getLocation("Lab");
        assertEquals("10.0.0.0/255.0.0.0", lab.getIpAddress() + "/" + lab.getSubnetMask());
        // getMappedFrom returns the groups listed on the location's line.
        assertEquals(Arrays.asList("Staff"), db.getMappedFrom("Lab"));
        // an existing id in another case is replaced, and its group memberships go with it
        assertNull(db.getAccessRule("Administrator"));
        assertTrue(db.getAccessRule("administrator").matchesPassword("new"));
        assertTrue(db.getUserGroupNames("Administrator").isEmpty());

        // The address has only three parts, so the import is refused with an IOException.
        Files.write(text.toPath(), "LOCATION=Bad,10.0.0,255.0.0.0\n".getBytes(StandardCharsets.ISO_8859_1));
        try {
            ext.saveAccessCacheFor(text.getPath(), db);
            fail("an address without four parts is refused");
        } catch (IOException e) {
            // The refused location is not added to db.
            assertNull(db.getLocation("Bad"));
        }
    }
}
