/*
 * Sets up the administration HTTP endpoint and admits each admin request only after a credential
 * check. The constructor fills the shared static controllers, start time and resource bundle from
 * ServerGateway only when given no earlier instance, so the first construction must pass null.
 * When the admin property is ON, it either keeps the earlier instance's Communication and points
 * it at this handler, or stops that one and builds a new Communication registered with
 * NativeBridge. Request splits the authorization header into user and password and asks the access
 * extension for approval. Approved requests go to AdminRequest, and all others get a 401 with the
 * admin realm.
 */
package com.aldalor.apps.zoom.server.LpServer.Module.Admin;

import com.aldalor.apps.zoom.server.LpServer.Module.Admin.Object.Request.AdminRequest;
import com.aldalor.apps.zoom.server.LpServer.Module.Communication;
import com.aldalor.apps.zoom.server.LpServer.Module.CommunicationException;
import com.aldalor.apps.zoom.server.LpServer.Module.Environment;
import com.aldalor.apps.zoom.server.LpServer.Module.ReceiveRequests;
import com.aldalor.apps.zoom.server.LpServer.Module.ServerGateway;
import com.aldalor.apps.zoom.server.LpServer.properties.PropertiesManager;
import com.aldalor.apps.zoom.server.LpServer.core.controllers.state.NativeBridge;
import com.aldalor.apps.zoom.server.LpServer.core.HttpRequest;
import com.aldalor.apps.zoom.server.LpServer.core.HttpResponse;
import com.aldalor.apps.zoom.server.LpServer.exceptions.PropertyException;
import com.aldalor.apps.zoom.server.LpServer.config.HttpConstants;
import com.aldalor.apps.zoom.server.LpServer.StringUtil;
import com.aldalor.apps.zoom.server.access.AccessControlExtension;
import com.aldalor.apps.zoom.server.LpServer.core.events.syslog.SysLogController;

import java.util.ResourceBundle;

public class AdminExtension implements ReceiveRequests {

   public static final String ADMIN_POOL = "Admin";
   private static final String adminRealm = "Zoom Server Administration";
   private static String defaultPath;
   private static long serverStartTime;
   private static PropertiesManager propertyController;
   private static SysLogController sysLogController;
   private static AccessControlExtension extensionAuthenticator;
   /**
    * Each instance gets a fresh AdminRequest, while the controllers above are static and shared by
    * every instance.
    */
   private AdminRequest adminRequest;
   private Communication communication;
   public static ResourceBundle ms_internalResourceTable;

   public AdminExtension(AdminExtension previous) {
      if(previous == null) {
         propertyController = ServerGateway.getPropertyController();
         sysLogController = ServerGateway.getSysLogController();
         extensionAuthenticator = ServerGateway.getExtensionController().getDatabase();
         serverStartTime = Environment.GetTime();
         ms_internalResourceTable = ResourceBundle.getBundle("com.aldalor.apps.zoom.server.LpServer.Module.Admin.Locale.Resource.AdminInternalResourceTable");
      }
      this.adminRequest = new AdminRequest();
      // The comparison ignores case, so "on" or "On" also enables the tool, and any other value
      // only logs that the extension is disabled.
      if(!propertyController.getProperty("MGIServer.Admin").equalsIgnoreCase("ON")) {
            sysLogController.writeSystemLog("AdminExtension Disabled", 0);
      } else {
         sysLogController.writeInformativeLog("Administration Tool initialized");
         defaultPath = StringUtil.normalizeDirPath(propertyController.getProperty("MGIServer.Admin.HTML"));
         String ipAddress = propertyController.getProperty("MGIServer.Admin.IpAddress");
         // If the port property is not a valid integer, the error is logged and the port stays 0,
         // which is then used in the restart check below.
         int port = 0;

         try {
            port = propertyController.getIntProperty("MGIServer.Admin.Port");
         } catch (PropertyException e) {
            sysLogController.writeCriticalErrorLog("Invalid integer in field of Extension.Lp.Admin.Port", 0);
         }

         // When the earlier instance's Communication does not need a restart for this address and
         // port, it is kept and re-pointed at this handler. The constructor returns early,
         // skipping both the new Communication and the NativeBridge registration.
         if(previous != null) {
            Communication existing = previous.communication;
            this.communication = existing;
            if(this.communication != null) {
               if(!this.communication.NeedRestart(ipAddress, port)) {
                  this.communication.setReceiveRequests(this);
                  return;
               } else {
                  // The old listener is stopped before a replacement is built, and control falls
                  // through to the creation block below.
                  this.communication.StopAllCommunication(0);
               }
            }
         }

         try {
            // Communication receives property keys rather than values and reads the settings
            // itself, and the pool name passed here equals ADMIN_POOL.
            Communication created = new Communication(this, "MGIServer.Admin.IpAddress", "MGIServer.Admin.Port", "MGIServer.Admin.ReadMaxConcurrentThreads", "MGIServer.Admin.KeepAliveMaxConcurrentThreads", "MGIServer.Admin.ReadTimeout", "MGIServer.Admin.WatchdogTickDuration", "MGIServer.Admin.SpawnThreadAfterTicks", "MGIServer.Admin.ImplementMaxConcurrentThreads", "MGIServer.Admin.WriteMaxConcurrentThreads", "Admin", false);
            this.communication = created;
            Communication registered = this.communication;
            NativeBridge.setAdminCommunication(registered);
         } catch (CommunicationException e) {
            sysLogController.writeCriticalErrorLog(new StringBuffer("Module failed : ").append(e.getMessage()).toString(), 0);
         } catch (PropertyException e) {
            sysLogController.writeCriticalErrorLog(new StringBuffer("Module failed : ").append(e.getMessage()).toString(), 0);
         }
      }

   }

   public static String GetDefaultPath() {
      return defaultPath;
   }

   public static long GetServerStartTime() {
      return serverStartTime;
   }

   public void Request(HttpRequest request, HttpResponse response, String pool) {
      sysLogController.writeInformativeLog("AdminExtension.Request");
      String authorization = (String)request.get("authorization");
      if(authorization != null) {
         StringBuffer user = new StringBuffer();
         StringBuffer password = new StringBuffer();
         // The header is parsed into the two buffers, and the user name, password and client
         // address then decide access together.
         HttpConstants.parseHeaderLine(authorization, user, password);
         if(extensionAuthenticator.canAccessImage(user.toString(), password.toString(), (String)request.get("ip_address"))) {
            this.adminRequest.NewRequest(request, response);
            return;
         }
      }

      // Missing, unparsable or rejected credentials all fall through to here. The 401 status with
      // this realm asks the client to send credentials again.
      response.setCount(401);
      response.setRealm("Zoom Server Administration");
   }

   /**
    * Both lifecycle hooks do nothing, because the Communication is started and stopped in the
    * constructor instead.
    */
   public void StartReceivingRequests() {}

   public void StopReceivingRequests() {}
}
