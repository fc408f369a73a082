package com.aldalor.apps.zoom.server.LpServer.Module;

import static org.junit.Assert.*;

import com.aldalor.apps.zoom.server.LpServer.command.parser.ImageRequest;
import com.aldalor.apps.zoom.server.LpServer.config.ErrorCodes;
import com.aldalor.apps.zoom.server.LpServer.context.RequestState;
import com.aldalor.apps.zoom.server.LpServer.core.DocumentProperties;
import com.aldalor.apps.zoom.server.LpServer.core.HttpRequest;
import com.aldalor.apps.zoom.server.LpServer.core.HttpResponse;
import com.aldalor.apps.zoom.server.LpServer.core.RenderPolicy;
import com.aldalor.apps.zoom.server.LpServer.session.Application;
import com.aldalor.apps.zoom.server.access.AccessControlExtension;
import com.aldalor.apps.zoom.server.access.AccessFixture;
import com.aldalor.apps.zoom.server.accesscontrol.AccessDatabase;
import com.aldalor.ivu.IVUImage;

import java.awt.Color;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * IIP requests on the sample FlashPix and IVU images, run through the parts Dispatcher.dispatch runs
 * (ProtocolParser, PreLayer, Implement) on a RequestState built here, behind the licence check, on the
 * server objects NativeBridge.start builds from the runtime kit without a key (AccessFixture).
 */
public class IipProtocolTest {
    static final String FPX = "sample.fpx", IVU = "sample.ivu";
    static File images;

    @BeforeClass
    public static void start() throws Exception {
        images = AccessFixture.start();
        ImageRequest.setRetriever(new FileRetrieval());
        File runtime = new File("runtime");
        if (!runtime.isDirectory()) runtime = new File("002_aldalor/runtime");
        for (String image : new String[] {FPX, IVU})
            Files.copy(new File(runtime, "images/" + image).toPath(), new File(images, image).toPath());
        // A copy of the IVU sample whose level 0 tile is a solid colour.
        Files.copy(new File(images, IVU).toPath(), new File(images, "solid.ivu").toPath());
        new IVUImage(new File(images, "solid.ivu")).setSolidColorTile(0, 0, 0, Color.RED);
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
            new PreLayer().AnalyzeAndGeneratePolicy(state);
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

    /** The IIP error reply ErrorCodes gives for the code. */
    static String error(int code, String query, Object... args) {
        return new String(ErrorCodes.errorTable[code].GetMessageBytes(query, args.length == 0 ? null : args, Locale.getDefault()), StandardCharsets.ISO_8859_1);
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
        assertEquals("Server-Version:" + ServerGateway.getLicenseController().getFullVersion() + "\r\nIIP:1.0\r\n",
                get("OBJ=IIP,1.0&FIF=" + FPX + "&OBJ=Server-Version").text());
        // The same items, as other modules read them.
        DocumentProperties properties = DocumentProperties.forPath(new File(images, FPX).getPath());
        assertEquals(size[0], properties.getThreadCount());
        assertEquals(size[1], properties.getPort());
        // No command at all answers the Basic-info set, the unsupported items as error 900.
        String basic = get("OBJ=IIP,1.0&FIF=" + FPX).text();
        assertTrue(basic, basic.startsWith("IIP-server:1.65\r\nColorspace,0,0:1 0 3 3 0 1 2\r\n"));
        assertTrue(basic, basic.contains(error(900, "ROI")) && basic.contains("Max-size:" + size[0] + " " + size[1]));
    }

    @Test
    public void compGroupTablesAndProperties() throws Exception {
        // A property asked first of an image no request has opened yet
        Files.copy(new File(images, FPX).toPath(), new File(images, "fresh.fpx").toPath());
        String property = get("OBJ=IIP,1.0&FIF=fresh.fpx&OBJ=Property,contents,03010001").text();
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
        assertTrue(get("OBJ=IIP,1.0&FIF=" + FPX + "&OBJ=Comp-group,1,*").text().startsWith(error(910, "Comp-group")));
        // The table is FlashPix property 0x03010001 of the Image Contents; IVU images have no properties.
        assertEquals("Property,contents,03010001/" + length + ":" + new String(table, StandardCharsets.ISO_8859_1) + "\r\nIIP:1.0\r\n", property);
        assertTrue(get("OBJ=IIP,1.0&FIF=" + IVU + "&OBJ=Property,contents,03010001").text().startsWith(error(900, "Property")));
        assertTrue(get("OBJ=IIP,1.0&FIF=" + FPX + "&OBJ=Property,contents,0301000G").text().startsWith(
                error(1230, "Property,contents,0301000G", "Property,STRING name,8HEX propertya[-8HEX propertyb]")));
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
    public void overlayPolicySendsSolidTilesOnItsGrid() throws Exception {
        // Key 7 with spacing 1: the tiles in every second column of every second row are sent as
        // solid tiles of the policy's colour, packed 0xBBGGRR into the subtype.
        Application app = ServerGateway.getStateController().getApplication();
        RenderPolicy normal = app.resolveRenderPolicy(), overlay = (RenderPolicy) normal.clone();
        overlay.setColorPosition(new Color(0x10, 0x20, 0x30), new Point(1, 1));
        app.setRenderPolicy(overlay);
        try {
            // Level 3 of the sample is 5 tiles across: tiles 0-6 are 0, 1, 5 and 6.
            Reply r = get("OBJ=IIP,1.0&FIF=" + FPX + "&TIL=3,0-6");
            Matcher m = Pattern.compile("Tile,3,(\\d+),0/(\\d+):").matcher(r.text());
            for (int tile : new int[] {0, 1, 5, 6}) {
                assertTrue(r.text(), m.find());
                assertEquals(tile, Integer.parseInt(m.group(1)));
                assertEquals(tile == 0 ? 1 : 2, littleEndian(r.body, m.end()));
                if (tile == 0)
                    assertEquals(0x302010 | 0x12200, littleEndian(r.body, m.end() + 4));
            }
            assertEquals("8", r.text().substring(r.text().indexOf('/') + 1, r.text().indexOf(':')));
        } finally {
            app.setRenderPolicy(normal);
        }
    }

    /** The DQT segments of a JPEG stream. */
    static String quantTables(String jpeg) {
        StringBuilder tables = new StringBuilder();
        for (int at = jpeg.indexOf("\377\333"); at >= 0; at = jpeg.indexOf("\377\333", at + 2))
            tables.append(jpeg, at, at + 2 + (jpeg.charAt(at + 2) << 8 | jpeg.charAt(at + 3)));
        return tables.toString();
    }

    @Test
    public void watermarkedTileIsEncodedWithTheTableItsSubtypeNames() throws Exception {
        // Watermark 1 of the access file: a white 16x16 JPEG.
        BufferedImage mark = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        mark.getGraphics().fillRect(0, 0, 16, 16);
        ImageIO.write(mark, "jpg", new File(images, "mark.jpg"));
        AccessControlExtension ext = ServerGateway.getExtensionController().getDatabase();
        AccessDatabase db = ext.getAccessCache();
        db.getDefaultPolicy().setImageDirectory(images.getPath());
        db.getDefaultPolicy().setImage(1, "mark.jpg");
        ext.saveAccessCache(db);
        ext.reloadAccessPolicies();
        // Key 5: watermark 1 drawn into every tile, which is then encoded again.
        Application app = ServerGateway.getStateController().getApplication();
        RenderPolicy normal = app.resolveRenderPolicy(), marked = (RenderPolicy) normal.clone();
        marked.setPalette(1, 0, 0);
        app.setRenderPolicy(marked);
        try {
            Reply r = get("OBJ=IIP,1.0&FIF=" + IVU + "&TIL=3,0");
            Matcher m = Pattern.compile("Tile,3,0,0/(\\d+):").matcher(r.text());
            assertTrue(r.text(), m.lookingAt());
            assertEquals(2, littleEndian(r.body, m.end()));
            int table = littleEndian(r.body, m.end() + 4) >>> 24;
            String tile = r.text().substring(m.end() + 8, m.end() + Integer.parseInt(m.group(1)));
            String tables = get("OBJ=IIP,1.0&FIF=" + IVU + "&OBJ=Comp-group,2," + table).text();
            assertEquals(quantTables(tables), quantTables(tile));
            assertEquals(64, ImageIO.read(new ByteArrayInputStream(tile.getBytes(StandardCharsets.ISO_8859_1))).getWidth());
        } finally {
            app.setRenderPolicy(normal);
        }
    }

    @Test
    public void solidIvuTileIsSentAsThreeBytesAPixel() {
        // A solid-colour IVU tile has no table and goes out raw: 64 * 64 pixels of R, G, B.
        Reply r = get("OBJ=IIP,1.0&FIF=solid.ivu&TIL=0,0");
        Matcher m = Pattern.compile("Tile,0,0,0/(\\d+):").matcher(r.text());
        assertTrue(r.text(), m.lookingAt());
        assertEquals(8 + 64 * 64 * 3, Integer.parseInt(m.group(1)));
        assertEquals(0, littleEndian(r.body, m.end()));
        assertEquals("\377\0\0\377\0\0", r.text().substring(m.end() + 8, m.end() + 14));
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
        assertTrue(get("OBJ=IIP,1.0&FIF=" + FPX + "&JTL=0,99999").text().startsWith(error(900, "0,99999")));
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
            // The top-left quarter is the image's bottom-right corner, as a crop inside the image shows it.
            BufferedImage inside = ImageIO.read(new ByteArrayInputStream(
                    get("OBJ=IIP,1.0&FIF=" + image + "&WID=100&HEI=100&RGN=0.5,0.5,0.5,0.5&CVT=JPEG").body));
            for (int[] at : new int[][] {{10, 10}, {40, 25}, {25, 40}}) {
                Color seen = new Color(out.getRGB(at[0], at[1])), expected = new Color(inside.getRGB(at[0] + 50, at[1] + 50));
                assertTrue(seen + " " + expected, Math.abs(seen.getRed() - expected.getRed()) < 40
                        && Math.abs(seen.getGreen() - expected.getGreen()) < 40 && Math.abs(seen.getBlue() - expected.getBlue()) < 40);
            }
        }
        // Above MGIServer.Image.MaxCvtKPixels (1000 K pixels): error 904.
        assertTrue(get("OBJ=IIP,1.0&FIF=" + FPX + "&WID=2000&HEI=2000&CVT=JPEG").text().startsWith(error(904, "JPEG")));
        assertTrue(get("OBJ=IIP,1.0&FIF=" + FPX + "&WID=65536&HEI=65536&CVT=JPEG").text().startsWith(error(904, "JPEG")));
    }

    @Test
    public void errorReplies() throws Exception {
        String q = "OBJ=IIP,1.0&FIF=" + FPX;
        for (String bad : new String[] {"bad.ivu", "bad.txt"})
            Files.write(new File(images, bad).toPath(), new byte[] {1, 2, 3});
        String[][] cases = {
            {"OBJ=IIP,1.0&FIF=../" + FPX + "&OBJ=Max-size", error(1205, "../" + FPX)},
            {"OBJ=IIP,1.0&FIF=&OBJ=Max-size", error(1204, "")},
            {q + "&bogus", error(1207, "bogus")},
            {q + "&LNG", error(1207, "LNG")},
            {q + "&FOO=1", error(1208, null, "FOO")},
            {q + "&OBJ=Nonsense", error(1213, "", "Nonsense")},
            {q + "&WID=10", error(1235, q + "&WID=10")},
            {"OBJ=IIP,1.0&FIF=missing.fpx&OBJ=Max-size", error(915, "Max-size")},
            // A '%' too near the end of a value to escape anything stays as it is
            {"OBJ=IIP,1.0&FIF=100%&OBJ=Max-size", error(915, "Max-size")},
            // Neither a file the IVU reader can open nor a format with a reader
            {"OBJ=IIP,1.0&FIF=bad.ivu&OBJ=Max-size", error(915, "Max-size")},
            {"OBJ=IIP,1.0&FIF=bad.txt&OBJ=Max-size", error(915, "Max-size")},
        };
        for (String[] c : cases) {
            Reply r = get(c[0]);
            assertEquals(c[0], "application/vnd.netfpx", r.type);
            assertTrue(c[0] + " -> " + r.text(), r.text().startsWith(c[1]));
        }
    }
}
