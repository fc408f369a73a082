package com.aldalor.apps.zoom.server.LpServer.command;

import static org.junit.Assert.*;

import com.aldalor.apps.zoom.server.LpServer.Module.Implement;
import com.aldalor.apps.zoom.server.LpServer.Module.PreLayer;
import com.aldalor.apps.zoom.server.LpServer.Module.ProtocolParser;
import com.aldalor.apps.zoom.server.LpServer.Module.ServerGateway;
import com.aldalor.apps.zoom.server.LpServer.StartTest;
import com.aldalor.apps.zoom.server.LpServer.config.ServerConfigKeys;
import com.aldalor.apps.zoom.server.LpServer.context.RequestState;
import com.aldalor.apps.zoom.server.LpServer.core.HttpRequest;
import com.aldalor.apps.zoom.server.LpServer.core.HttpResponse;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * IIP requests on the sample FlashPix and IVU images, run through the parts Dispatcher.dispatch runs
 * (ProtocolParser, PreLayer, Implement) on a RequestState built here, behind the licence check, on a
 * server started from the runtime kit without a key.
 */
public class IipProtocolTest {
    static final String FPX = "sample.fpx", IVU = "sample.ivu";
    static File dir;

    @BeforeClass
    public static void start() throws Exception {
        dir = Files.createTempDirectory("iip").toFile();
        File runtime = new File("runtime");
        if (!runtime.isDirectory()) runtime = new File("002_aldalor/runtime");
        ServerConfigKeys.applyDefaults();
        new ServerGateway(StartTest.kit(dir, "MGIServer.IIP.Port=" + freePort(), "MGIServer.Admin.Port=" + freePort(),
                "MGIServer.Image.Directory=" + new File(runtime, "images").getAbsolutePath() + "/",
                "MGIServer.AccessControl.Directory=" + dir.getPath() + "/"));
        assertTrue(ServerGateway.getStateController().start());
        assertFalse(ServerGateway.getLicenseController().isEnabled());
    }

    static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) { return s.getLocalPort(); }
    }

    /** The reply to "GET /?query": content type and body. */
    static class Reply {
        String type;
        byte[] body;
        String text() { return new String(body, StandardCharsets.ISO_8859_1); }
    }

    static Reply get(String query) {
        HttpRequest request = new HttpRequest();
        request.put("querystring", query);
        request.put("ip_address", "127.0.0.1");
        HttpResponse response = new HttpResponse();
        RequestState state = new RequestState(request, response, "ServerBinding0");
        if (new ProtocolParser().Parse(state)) {
            new PreLayer().AnaylzeAndGeneratePolicy(state);
            if (state.isComplete())
                new Implement().ProcessRequest(state);
        }
        state.flush();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int i = 0; i < response.getChunkCount(); i++)
            body.write(response.getChunk(i), 0, response.getChunk(i).length);
        Reply reply = new Reply();
        reply.type = response.getContentType();
        reply.body = body.toByteArray();
        return reply;
    }

    static int[] maxSize(String image) {
        Matcher m = Pattern.compile("Max-size:(\\d+) (\\d+)\r\n").matcher(get("OBJ=IIP,1.0&FIF=" + image + "&OBJ=Max-size").text());
        assertTrue(m.find());
        return new int[] {Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))};
    }

    static int littleEndian(byte[] b, int at) {
        return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8 | (b[at + 2] & 0xFF) << 16 | (b[at + 3] & 0xFF) << 24;
    }

    @Test
    public void maxSizeAndResolutionNumber() {
        for (String image : new String[] {FPX, IVU}) {
            Reply r = get("OBJ=IIP,1.0&FIF=" + image + "&OBJ=Max-size&OBJ=Resolution-number");
            assertEquals("application/vnd.netfpx", r.type);
            assertTrue(r.text(), r.text().matches("Max-size:\\d+ \\d+\r\nResolution-number:\\d+\r\nIIP:1.0\r\n"));
        }
        // The full-size level is the last one; the levels halve below it.
        int[] size = maxSize(FPX);
        assertTrue(size[0] > 64 && size[1] > 0);
        // No command at all answers the Basic-info set, the unsupported items as error 900.
        String basic = get("OBJ=IIP,1.0&FIF=" + FPX).text();
        assertTrue(basic, basic.startsWith("IIP-server:1.65\r\nColorspace,0,0:1 0 3 3 0 1 2\r\n"));
        assertTrue(basic, basic.contains("Error/") && basic.contains(" 900 ROI") && basic.contains("Max-size:" + size[0] + " " + size[1]));
    }

    @Test
    public void compGroupTables() {
        String text = get("OBJ=IIP,1.0&FIF=" + FPX + "&OBJ=Comp-group,2,*").text();
        Matcher m = Pattern.compile("Comp-group,2,1/(\\d+):").matcher(text);
        assertTrue(text, m.find());
        int length = Integer.parseInt(m.group(1));
        byte[] table = text.substring(m.end(), m.end() + length).getBytes(StandardCharsets.ISO_8859_1);
        // A tables-only JPEG stream: SOI, the tables, EOI.
        assertEquals(0xFFD8, (table[0] & 0xFF) << 8 | table[1] & 0xFF);
        assertEquals(0xFFD9, (table[length - 2] & 0xFF) << 8 | table[length - 1] & 0xFF);
        assertEquals("\r\n", text.substring(m.end() + length, m.end() + length + 2));
        // Only type 2 tables exist.
        assertTrue(get("OBJ=IIP,1.0&FIF=" + FPX + "&OBJ=Comp-group,1,*").text().contains(" 910 "));
    }

    @Test
    public void tileRangeIsTheRectangleOfItsCorners() {
        // The full-size level of the sample is at least two tiles across: tiles 1-(across+2) are the
        // columns 1..2 of rows 0..1.
        int[] size = maxSize(FPX);
        int across = (size[0] + 63) / 64;
        int level = Integer.parseInt(get("OBJ=IIP,1.0&FIF=" + FPX + "&OBJ=Resolution-number").text().replaceAll("(?s)Resolution-number:(\\d+).*", "$1")) - 1;
        int last = across + 2;
        Reply r = get("OBJ=IIP,1.0&FIF=" + FPX + "&TIL=" + level + ",1-" + last);
        assertEquals("application/vnd.netfpx", r.type);
        byte[] b = r.body;
        String text = r.text();
        int at = 0, count = 0;
        int[] expected = {1, 2, across + 1, across + 2};
        for (Matcher m = Pattern.compile("Tile," + level + ",(\\d+),0/(\\d+):").matcher(text); m.find(at); count++) {
            assertEquals(expected[count], Integer.parseInt(m.group(1)));
            int length = Integer.parseInt(m.group(2));
            int type = littleEndian(b, m.end()), subtype = littleEndian(b, m.end() + 4);
            assertEquals(2, type);
            // JPEG tiles name their table in the top byte of the subtype.
            assertEquals(0x12200, subtype & 0xFFFFFF);
            assertTrue(subtype >>> 24 >= 1);
            at = m.end() + length;
            assertEquals("\r\n", text.substring(at, at + 2));
        }
        assertEquals(4, count);
        assertEquals("IIP:1.0\r\n", text.substring(at + 2));
    }

    @Test
    public void solidIvuTileIsSentAsThreeBytesAPixel() throws Exception {
        // A solid-colour IVU tile has no table and goes out raw: 64 * 64 pixels of R, G, B.
        String text = get("OBJ=IIP,1.0&FIF=" + IVU + "&TIL=0,*").text();
        Matcher m = Pattern.compile("Tile,0,(\\d+),0/(\\d+):\0\0\0\0").matcher(text);
        assertTrue(m.find());
        assertEquals(8 + 64 * 64 * 3, Integer.parseInt(m.group(2)));
    }

    @Test
    public void jpegTileIsOneCompleteStream() throws Exception {
        for (String image : new String[] {FPX, IVU}) {
            Reply r = get("OBJ=IIP,1.0&FIF=" + image + "&JTL=0,0");
            assertEquals("image/jpeg", r.type);
            BufferedImage tile = ImageIO.read(new ByteArrayInputStream(r.body));
            assertEquals(64, tile.getWidth());
            assertEquals(64, tile.getHeight());
        }
        // A tile the level does not have is error 900.
        assertTrue(get("OBJ=IIP,1.0&FIF=" + FPX + "&JTL=0,99999").text().contains(" 900 "));
    }

    @Test
    public void conversionToJpeg() throws Exception {
        for (String image : new String[] {FPX, IVU}) {
            Reply r = get("OBJ=IIP,1.0&FIF=" + image + "&WID=120&HEI=90&RGN=0.25,0.25,0.5,0.5&QLT=85&CVT=JPEG");
            assertEquals("image/jpeg", r.type);
            BufferedImage out = ImageIO.read(new ByteArrayInputStream(r.body));
            assertEquals(120, out.getWidth());
            assertEquals(90, out.getHeight());
            // Past the right and bottom edges the output is padded with the BGC colour.
            r = get("OBJ=IIP,1.0&FIF=" + image + "&WID=100&HEI=100&RGN=0.75,0.75,0.5,0.5&BGC=255,0,0&CVT=JPEG");
            assertEquals("image/jpeg", r.type);
            out = ImageIO.read(new ByteArrayInputStream(r.body));
            assertEquals(100, out.getWidth());
            assertEquals(100, out.getHeight());
            Color corner = new Color(out.getRGB(95, 95));
            assertTrue(corner.toString(), corner.getRed() > 200 && corner.getGreen() < 60 && corner.getBlue() < 60);
        }
        // Above MGIServer.Image.MaxCvtKPixels (1000 K pixels): error 904.
        assertTrue(get("OBJ=IIP,1.0&FIF=" + FPX + "&WID=2000&HEI=2000&CVT=JPEG").text().contains(" 904 "));
    }

    @Test
    public void errorReplies() {
        String[][] cases = {
            {"OBJ=IIP,1.0&FIF=../" + FPX + "&OBJ=Max-size", "1205"},
            {"OBJ=IIP,1.0&FIF=&OBJ=Max-size", "1204"},
            {"OBJ=IIP,1.0&FIF=" + FPX + "&bogus", "1207"},
            {"OBJ=IIP,1.0&FIF=" + FPX + "&FOO=1", "1208"},
            {"OBJ=IIP,1.0&FIF=" + FPX + "&OBJ=Nonsense", "1213"},
            {"OBJ=IIP,1.0&FIF=" + FPX + "&WID=10", "1235"},
            {"OBJ=IIP,1.0&FIF=missing.fpx&OBJ=Max-size", "915"},
        };
        for (String[] c : cases) {
            Reply r = get(c[0]);
            assertEquals(c[0], "application/vnd.netfpx", r.type);
            assertTrue(c[0] + " -> " + r.text(), r.text().matches("(?s)Error/\\d+:\\d+ " + c[1] + " .*"));
        }
    }
}
