package com.aldalor.apps.zoom.server.LpServer.Module;

import static org.junit.Assert.*;

import com.aldalor.apps.zoom.server.LpServer.StartTest;
import com.aldalor.apps.zoom.server.LpServer.config.ServerConfigKeys;
import com.aldalor.apps.zoom.server.database.BlobInputStream;
import com.aldalor.apps.zoom.server.database.ConnectionPool;
import com.aldalor.apps.zoom.server.database.PoolRegistry;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Database virtual directories (##blob read through getBlob, ##stream through getBinaryStream) over an
 * in-process H2 database: DBType ORACLE with H2's driver and URL. They name no table or columns, so the
 * MGIServer.DBConnection defaults (ZoomImages, ImagePath, Image) apply. IIP requests run through the
 * parts Dispatcher.dispatch runs, behind the licence check, on a server started without a key.
 */
public class DatabaseDirectoryTest {
  static final String URL = "jdbc:h2:mem:zoomimages;DB_CLOSE_DELAY=-1";
  static byte[] image;

  @BeforeClass
  public static void setUp() throws Exception {
    File runtime = new File("runtime");
    if (!runtime.isDirectory()) runtime = new File("002_aldalor/runtime");
    image = Files.readAllBytes(new File(runtime, "images/sample.ivu").toPath());
    File dir = Files.createTempDirectory("db").toFile();
    // A file database keeps the BLOB out of the row, and its stream reports nothing available.
    String fileUrl = "jdbc:h2:" + dir.getPath() + "/images";
    for (String url : new String[] {URL, fileUrl}) {
      Connection db = DriverManager.getConnection(url, "zoom", "zoompw");
      db.createStatement().execute("create table ZoomImages(ImagePath varchar(200), Image " + (url == URL ? "varbinary(10000000))" : "blob)"));
      PreparedStatement insert = db.prepareStatement("insert into ZoomImages values (?, ?)");
      insert.setString(1, "PICS/SAMPLE.IVU");
      insert.setBytes(2, image);
      insert.executeUpdate();
      if (url == fileUrl) db.close();
    }
    List<String> lines = new ArrayList<>();
    for (String alias : new String[] {"blob", "stream", "file", "down"}) {
      String p = "MGIServer.DBConnection." + alias + ".";
      lines.add("MGIServer.Image.VirtualDirectory." + alias + "=##" + alias + ",database");
      lines.add(p + "DBType=ORACLE");
      lines.add(p + "Driver=org.h2.Driver");
      lines.add(p + "URL=" + (alias.equals("down") ? "jdbc:h2:mem:absent;IFEXISTS=TRUE" : alias.equals("file") ? fileUrl : URL));
      lines.add(p + "User=zoom");
      lines.add(p + "Pswd=zoompw");
      lines.add(p + "OriginalBlob=" + alias.equals("blob"));
    }
    lines.add("MGIServer.IIP.Port=" + PipelineHarness.freePort());
    lines.add("MGIServer.Admin.Port=" + PipelineHarness.freePort());
    lines.add("MGIServer.Image.Directory=" + new File(runtime, "images").getAbsolutePath() + "/");
    lines.add("MGIServer.AccessControl.Directory=" + dir.getPath() + "/");
    ServerConfigKeys.applyDefaults();
    new ServerGateway(StartTest.kit(dir, lines.toArray(new String[0])));
    assertTrue(ServerGateway.getStateController().start());
    assertFalse(ServerGateway.getLicenseController().isEnabled());
  }

  static byte[] get(String query) {
    return IipProtocolTest.get(query).body;
  }

  static String text(String query) {
    return IipProtocolTest.get(query).text();
  }

  /** Max-size and a CVT answered from the stored image, as from the same image on disk. */
  @Test
  public void iipRequestsAnsweredFromTheDatabase() throws Exception {
    String size = text("OBJ=IIP,1.0&FIF=sample.ivu&OBJ=Max-size");
    assertTrue(size, size.startsWith("Max-size:"));
    for (String dir : new String[] {"blob", "stream", "file"}) {
      assertEquals(size, text("OBJ=IIP,1.0&FIF=" + dir + "/pics/Sample.ivu&OBJ=Max-size"));
      BufferedImage out = ImageIO.read(new ByteArrayInputStream(get("OBJ=IIP,1.0&FIF=" + dir + "/pics/sample.ivu&WID=120&HEI=90&CVT=JPEG")));
      assertEquals(120, out.getWidth());
      assertEquals(90, out.getHeight());
    }
    // A key that is not stored, and a database that cannot be reached: code 915, IIP error 4 7.
    for (String fif : new String[] {"blob/pics/none.ivu", "down/pics/sample.ivu"})
      assertTrue(text("OBJ=IIP,1.0&FIF=" + fif + "&OBJ=Max-size").startsWith("Error/77:4 7 Max-size "));
  }

  /** Keys that are not stored give their connections back, and a freed connection is handed out once. */
  @Test
  public void connectionsComeBackToThePoolAndAreNotShared() throws Exception {
    for (int i = 0; i <= 100; i++)
      assertTrue(text("OBJ=IIP,1.0&FIF=stream/pics/none" + i + ".ivu&OBJ=Max-size").startsWith("Error/"));
    new BlobInputStream("stream/pics/sample.ivu").close();
    ConnectionPool pool = PoolRegistry.getPool("stream/x");
    Connection a = pool.getConnection(), b = pool.getConnection();
    assertNotSame(a, b);
    pool.releaseConnection(a);
    pool.releaseConnection(b);
  }

  /** Bytes come one at a time as 0-255, the end gives -1, and seeking or a reset to the mark goes back; Blob and binary stream. */
  @Test
  public void readsBytesAndTheEnd() throws IOException {
    int high = 0;
    while ((image[high] & 0xFF) < 0x80) high++;
    for (String alias : new String[] {"blob", "stream"}) {
      BlobInputStream in = new BlobInputStream(alias + "/pics/sample.ivu");
      byte[] all = new byte[image.length];
      assertEquals(image.length, in.read(all, 0, all.length));
      assertArrayEquals(image, all);
      assertEquals(-1, in.read());
      assertEquals(-1, in.read(all, 0, 1));
      in.seek(high);
      in.mark(Integer.MAX_VALUE);
      assertEquals(image[high] & 0xFF, in.read());
      assertEquals(image[high + 1] & 0xFF, in.read());
      assertEquals(high + 2, in.position());
      in.reset();
      assertEquals(high, in.position());
      in.close();
    }
  }
}
