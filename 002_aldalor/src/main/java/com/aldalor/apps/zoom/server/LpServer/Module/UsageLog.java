/*
 * Appends one space-separated line per request to a usage log file and starts each new file with a
 * comment header block. write(HttpRequest, HttpResponse) returns without writing unless the
 * UsageLog.Enable property is true. It gathers each field with a "-" fallback when a lookup
 * throws, then replaces spaces with "+" so most fields stay one token. The line goes to
 * write(String, String), which puts a local timestamp in front of it. writeHeaderIfNew runs before
 * every line, and when the file named by logFileName is absent, writeHeader writes the header and
 * raises the stored serial number by one.
 */
package com.aldalor.apps.zoom.server.LpServer.Module;

import com.aldalor.apps.zoom.server.LpServer.config.HttpConstants;
import com.aldalor.apps.zoom.server.LpServer.core.HttpResponse;
import com.aldalor.apps.zoom.server.LpServer.core.HttpRequest;
import com.aldalor.apps.zoom.server.LpServer.context.RequestState;
import com.aldalor.apps.zoom.server.LpServer.exceptions.PropertyException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class UsageLog {

   /**
    * This is a relative name, so FileWriter resolves it against the process working directory, and
    * setLogFileName changes it for every later write.
    */
   protected static String logFileName = "billing.log";

   /**
    * Any exception, including the NullPointerException raised when the key is absent and get
    * returns null, becomes "-". For example, a request without a cookie logs "-" in the cookie
    * column.
    */
   private static String getHeaderValue(HttpRequest request, Object key) {
      try {
         return request.get(key).toString();
      } catch (Exception e) {
         return "-";
      }
   }

   // Only the user name of the authorization header goes to the log, never the password.
   private static String getUserName(HttpRequest request) {
      try {
         StringBuffer user = new StringBuffer();
         StringBuffer password = new StringBuffer();
         HttpConstants.parseHeaderLine(request.get("authorization").toString(), user, password);
         // An authorization header that yields an empty user name also logs "-".
         return user.length() > 0 ? user.toString() : "-";
      } catch (Exception e) {
         return "-";
      }
   }

   /**
    * This keeps a multi-word value in one column, for example "a b c" becomes "a+b+c".
    */
   private static String encodeSpaces(String value) {
      return value.replace(' ', '+');
   }

   public static void setLogFileName(String fileName) {
      logFileName = fileName;
   }

   public static void write(HttpRequest request, HttpResponse response) {
      try {
         // A PropertyException from this lookup skips logging for the request, since the outer
         // catch drops it.
         if(ServerGateway.getPropertyController().getBooleanProperty("MGIServer.UsageLog.Enable")) {
            String size;
            try {
               size = String.valueOf(response.getSize());
            } catch (Exception e) {
               size = "-";
            }

            String count;
            try {
               count = String.valueOf(response.getCount());
            } catch (Exception e) {
               count = "-";
            }

            // serverName and host are not passed through encodeSpaces like the later fields.
            String serverName;
            try {
               serverName = request.getHeader("SERVER-NAME");
            } catch (Exception e) {
               serverName = "-";
            }

            String host;
            try {
               host = request.getHeader("HOST");
            } catch (Exception e) {
               host = "-";
            }

            String cookie = encodeSpaces(getHeaderValue(request, "cookie"));
            String version = encodeSpaces(getHeaderValue(request, "version"));
            String contentLength = encodeSpaces(getHeaderValue(request, "content-length"));
            String query = encodeSpaces(getHeaderValue(request, "?"));
            String user = encodeSpaces(getUserName(request));
            String ipAddress = encodeSpaces(getHeaderValue(request, "ip_address"));
            String method = encodeSpaces(getHeaderValue(request, "req_method"));
            String userAgent = encodeSpaces(getHeaderValue(request, "user-agent"));
            String queryString = encodeSpaces(getHeaderValue(request, "querystring"));
            try {
               // There are fifteen fields here, and the timestamp prefix "yyyy-MM-dd HH:mm:ss.SSS"
               // adds two more, a date and a time, which gives the seventeen names in the header's
               // Fields line. The two fixed "-" entries take the time-taken and cs(Referer)
               // positions.
               write(new StringBuffer(String.valueOf(ipAddress)).append(" ").append(user).append(" ").append(serverName).append(" ").append(host).append(" ").append(method).append(" ").append(query).append(" ").append(queryString).append(" ").append(count).append(" ").append(contentLength).append(" ").append(size).append(" ").append("-").append(" ").append(version).append(" ").append(userAgent).append(" ").append(cookie).append(" ").append("-").append(" ").toString());
            } catch (IOException e) {
               // An IOException while writing is dropped, so a failed write never reaches the
               // request path.
               ;
            }
         }
      } catch (PropertyException e) {
         ;
      }

   }

   /**
    * The casts throw ClassCastException if the state holds a request or output of some other type.
    */
   public static void write(RequestState state) {
      write((HttpRequest)state.getRequest(), (HttpResponse)state.getOutput());
   }

   public static void write(String line) throws IOException {
      write(logFileName, line);
   }

   /**
    * writeHeaderIfNew checks and writes logFileName whatever fileName is given here. Each call
    * opens the file in append mode, writes one line ending with the platform separator, and closes
    * it again.
    */
   public static void write(String fileName, String line) throws IOException {
      writeHeaderIfNew();
      TimeZone zone = TimeZone.getDefault();
      Date now = new Date();
      // A new SimpleDateFormat is made on every call, because that class is not thread-safe and so
      // must not be shared between calls. This stamp has no zone suffix, while the header's Date
      // line has one.
      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
      format.setTimeZone(zone);
      String stamp = format.format(now);
      FileWriter writer = new FileWriter(fileName, true);
      writer.write(new StringBuffer(String.valueOf(stamp)).append(" ").append(line).append(System.getProperty("line.separator")).toString());
      writer.flush();
      writer.close();
   }

   public static void writeHeader() throws IOException {
      TimeZone zone = TimeZone.getDefault();
      Date now = new Date();
      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS zzz");
      format.setTimeZone(zone);
      String stamp = format.format(now);
      String fileName = logFileName;
      FileWriter writer = new FileWriter(fileName, true);
      writer.write(new StringBuffer("# Zoom Server 4.0 build 389").append(System.getProperty("line.separator")).toString());
      writer.write(new StringBuffer("# Log Version 1.0").append(System.getProperty("line.separator")).toString());
      int serialNumber;
      try {
         serialNumber = ServerGateway.getPropertyController().getIntProperty("MGIServer.UsageLog.SerialNumber");
      } catch (PropertyException e) {
         // A missing or non-integer serial number starts at 0.
         serialNumber = 0;
      }

      // The log name is the FileName property with the serial number appended directly, for
      // example "usage" and 3 give "usage3".
      writer.write(new StringBuffer("# Log Name ").append(ServerGateway.getPropertyController().getProperty("MGIServer.UsageLog.FileName")).append(serialNumber).append(System.getProperty("line.separator")).toString());
      writer.write(new StringBuffer("# Date: ").append(stamp).append(System.getProperty("line.separator")).toString());
      writer.write(new StringBuffer("# Fields: date time c-ip cs-username s-computername s-ip cs-method cs-uri-stem cs-uri-query sc-status sc-bytes cs-bytes time-taken cs-version cs(User-Agent) cs(Cookie) cs(Referer)").append(System.getProperty("line.separator")).toString());
      writer.flush();
      writer.close();
      // The incremented value is stored back, so the next new file's header carries the next
      // number.
      ++serialNumber;
      ServerGateway.getPropertyController().setProperty("MGIServer.UsageLog.SerialNumber", String.valueOf(serialNumber));
      ServerGateway.getPropertyController().clearProperties();
   }

   public static void writeHeaderIfNew() throws IOException {
      // Only existence is checked, so an existing empty file gets no header.
      if(!(new File(logFileName)).exists()) {
         writeHeader();
      }

   }
}
