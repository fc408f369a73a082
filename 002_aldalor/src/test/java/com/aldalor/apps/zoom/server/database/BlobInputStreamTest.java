package com.aldalor.apps.zoom.server.database;

import static org.junit.Assert.*;

import com.aldalor.apps.zoom.server.LpServer.Module.ServerGateway;
import com.aldalor.apps.zoom.server.LpServer.config.ServerConfigKeys;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import javax.imageio.ImageIO;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Database virtual directories read from an in-process H2 database (DBType ORACLE, H2's driver and URL).
 * The directories name no table or columns, so the MGIServer.DBConnection defaults apply.
 */
public class BlobInputStreamTest {
  static final String URL = "jdbc:h2:mem:zoomimages;DB_CLOSE_DELAY=-1";
  static byte[] image;
  static Connection db;

  @BeforeClass
  public static void setUp() throws Exception {
    File dir = Files.createTempDirectory("dbdir").toFile();
    try (FileWriter w = new FileWriter(new File(dir, "MGIServer.properties"))) {
      for (String alias : new String[] {"blob", "stream", "down"}) {
        String p = "MGIServer.DBConnection." + alias + ".";
        w.write(p + "DBType=ORACLE\n" + p + "Driver=org.h2.Driver\n" + p + "User=zoom\n" + p + "Pswd=zoompw\n"
            + p + "URL=" + (alias.equals("down") ? "jdbc:h2:mem:absent;IFEXISTS=TRUE" : URL) + "\n"
            + p + "OriginalBlob=" + alias.equals("blob") + "\n");
      }
    }
    ServerConfigKeys.applyDefaults();
    new ServerGateway(dir.getPath() + File.separator);
    ServerGateway.getPropertyController().loadFile();
    db = DriverManager.getConnection(URL, "zoom", "zoompw");
    db.createStatement().execute("create table ZoomImages(ImagePath varchar(200), Image varbinary(1000000))");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpeg", out);
    image = out.toByteArray();
    PreparedStatement insert = db.prepareStatement("insert into ZoomImages values (?, ?)");
    insert.setString(1, "PICS/TEST.JPG");
    insert.setBytes(2, image);
    insert.executeUpdate();
  }

  /** Whole row, bytes 0-255 one by one, -1 at the end and seeking back; from the Blob and from the binary stream. */
  @Test
  public void readsTheStoredImage() throws IOException {
    for (String alias : new String[] {"blob", "stream"}) {
      BlobInputStream in = new BlobInputStream(alias + "/pics/Test.jpg");
      byte[] all = new byte[image.length];
      assertEquals(image.length, in.read(all, 0, all.length));
      assertArrayEquals(image, all);
      assertEquals(-1, in.read());
      assertEquals(-1, in.read(all, 0, 1));
      in.seek(0);
      assertEquals(0xFF, in.read());
      assertEquals(0xD8, in.read());
      assertEquals(2, in.position());
      in.close();
    }
  }

  /** A key that is not stored, and a database that cannot be reached, fail with IOException. */
  @Test
  public void missingKeyAndUnreachableDatabase() {
    for (String url : new String[] {"blob/pics/none.jpg", "down/pics/test.jpg"}) {
      try {
        new BlobInputStream(url);
        fail(url);
      } catch (IOException expected) {
      }
    }
  }
}
