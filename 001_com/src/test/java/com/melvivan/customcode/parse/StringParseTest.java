/*
 * Tests that StringParse rewrites INTERNET_EXPLORER_PATH in the installer variables to the text
 * before its last semicolon, and that a path with no semicolon makes install throw.
 */
package com.melvivan.customcode.parse;

import static org.junit.Assert.assertEquals;

import com.zerog.ia.api.pub.InstallerProxy;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;

public class StringParseTest {

    /**
     * Copies the Map.of result into a HashMap so install can write the new value back into the map
     * that is returned.
     */
    private static Map<String, Object> install(String path) throws Exception {
        Map<String, Object> variables = new HashMap<>(Map.of("INTERNET_EXPLORER_PATH", path));
        new StringParse().install(new InstallerProxy(variables, null, new ByteArrayOutputStream()));
        return variables;
    }

    @Test
    public void keepsTheTextBeforeTheLastSemicolon() throws Exception {
        // "a;b;" keeps "a;b": only the final semicolon and anything after it are dropped.
        assertEquals("a;b", install("a;b;").get("INTERNET_EXPLORER_PATH"));
    }

    @Test(expected = StringIndexOutOfBoundsException.class)
    public void pathWithoutSemicolonThrows() throws Exception {
        install("ab");
    }
}
