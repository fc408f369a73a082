/*
 * Checks client credentials and image requests against access-control data loaded from disk, and
 * wires three handlers (session, image, command) into the server. initialize builds the data
 * manager and handlers and registers for state changes. reloadAccessPolicies must run before any
 * handler acts: it detaches the handlers, loads a fresh copy into accessCache, and reattaches them
 * only when both the license and the loaded data are enabled. LOCK is the one monitor that this
 * class and the handlers share around lookups in that copy. stateChanged re-reads the access
 * directory property.
 */
package com.aldalor.apps.zoom.server.access;

import com.aldalor.apps.zoom.server.LpServer.StringUtil;
import com.aldalor.apps.zoom.server.LpServer.api.ControllerHolder;
import com.aldalor.apps.zoom.server.LpServer.api.IntPair;
import com.aldalor.apps.zoom.server.LpServer.api.PropertyController;
import com.aldalor.apps.zoom.server.LpServer.api.StateController;
import com.aldalor.apps.zoom.server.LpServer.api.SysLogController;
import com.aldalor.apps.zoom.server.LpServer.exceptions.AccessControlException;
import com.aldalor.apps.zoom.server.LpServer.extension.ServerExtension;
import com.aldalor.apps.zoom.server.LpServer.listener.StateListener;
import com.aldalor.apps.zoom.server.accesscontrol.AccessControlManager;
import com.aldalor.apps.zoom.server.accesscontrol.AccessDatabase;
import com.aldalor.apps.zoom.server.accesscontrol.AccessGroup;
import com.aldalor.apps.zoom.server.accesscontrol.User;

import java.io.IOException;

public class AccessControlExtension implements ServerExtension, StateListener {
    public static final String USER_PROPERTY_KEY = "ACCESS_USER";
    public static final String POLICY_PROPERTY_KEY = "ACCESS_POLICY";
    /**
     * The same monitor is taken by SessionAccessHandler and ImageAccessPolicyHandler for their
     * cache lookups and held here while the copy is swapped, so a locked lookup never runs in the
     * middle of a reload.
     */
    public static final Object LOCK = new Object();
    public static final String POLICY_NOT_FOUND_MESSAGE = "Access Policy Not Found for Image: ";
    public static final String ACCESS_DENIED_MESSAGE = "Access Denied to Image: ";
    private ControllerHolder server;
    private String accessDirectory;
    private StateController stateController;
    private PropertyController propertyController;
    private SysLogController sysLogController;
    private AccessControlManager dataManager;
    private SessionAccessHandler sessionAccessHandler;
    private ImageAccessPolicyHandler imageAccessHandler;
    private CommandAccessController commandAccessController;
    private AccessDatabase accessCache;

    /**
     * Loads through loadAccessControl on every call rather than returning the runtime copy in
     * accessCache, which comes from loadAccessControlCopy.
     */
    public AccessDatabase getAccessCache() throws AccessControlException { 
        return this.dataManager.loadAccessControl(); 
    }
    
    /**
     * The copy the handlers work with, as the last reload left it (null before the first load).
     */
    public AccessDatabase getRuntimeCache() {
        return accessCache;
    }

    public String getAccessDirectory() {
        return accessDirectory;
    }
    
    public void reloadAccessPolicies() throws AccessControlException {
 		synchronized(LOCK) {
 			// On the first reload nothing is attached yet, so detaching is skipped; on later
 			// reloads all three handlers drop the old copy before it is replaced.
 			if (accessCache != null) {
 				if(sessionAccessHandler != null) {
 					sessionAccessHandler.detachCache();
 				}
 				if(imageAccessHandler != null) {
 					imageAccessHandler.detachCache();
 				}
 				if(commandAccessController != null) {
 					commandAccessController.detachCache();
 				}
 			}
 			accessCache = this.dataManager.loadAccessControlCopy();
 			// When either flag is off the method returns with the handlers still detached, but
 			// accessCache keeps the new copy, so canAccessImage still answers from it.
 			if(!server.getLicenseController().isEnabled() || !accessCache.isEnabled()) {
 				return;
 			}
 			// Passes the default policy's image paths to the application controller to load
 			// watermark images before the handlers go live.
 			checkApplicationAccess();
 			sessionAccessHandler.attachCache(accessCache);
 			imageAccessHandler.attachCache(accessCache);
 			commandAccessController.attachCache(accessCache);
 		}
 	}
    
    public void saveAccessCacheFor(String directory, AccessDatabase accessData) throws IOException {
        dataManager.saveToFile(directory, accessData);
    }
    
    private boolean checkApplicationAccess() {
        String[] nameList = accessCache.getDefaultPolicy().getImagePaths();
        return server.getApplicationController().loadWatermarkImages(nameList);
    }
   
    /**
     * Looks the image name up as a user name. Access is granted only for an enabled admin-group
     * user whose password matches. If that user's VerifyLocation names a location
     * that exists, the address must also fall in that location. Returns false when nothing has
     * been loaded yet.
     */
    public boolean canAccessImage(String image, String password, String address) {
		boolean allowed = false;
		User user = null;
		// Before the first reload accessCache is null and every request is refused.
		if (this.accessCache == null) {
			return allowed;
		}
		synchronized(LOCK) {
			user = accessCache.getAccessRule(image);
		}
		if (user == null) {
			return allowed;
		}
		if (user.isEnabled() && user.isInAdminGroup() && user.matchesPassword(password)) {	
			String group = user.getVerifyLocation();
			// The comments field holds a location name. Empty means no address restriction. A
			// location name that is not found also imposes no restriction.
			if (!group.equals("")) {
				AccessGroup agroup = null;
				synchronized(LOCK) {
					agroup = accessCache.getLocation(group);
				}
				if (agroup != null && !agroup.matchesIp(address)) {
					return allowed;
				}
			}
			allowed = true;
		}
		return allowed;
	}
   
    public void saveAccessCache(AccessDatabase data) throws IOException {
        dataManager.saveAccessControl(data);
    }

    public String getExtensionName() {
        return "com.aldalor.apps.zoom.server.LpServer.Access.Extension";
    }

    public void initialize(ControllerHolder server) throws AccessControlException {
        this.server = server;
        this.dataManager = new AccessControlManager(this);
        this.stateController = server.getStateController();
        this.propertyController = server.getPropertyController();
        this.sysLogController = server.getSysLogController();
        accessDirectory = StringUtil.normalizeDirPath(propertyController.getProperty("MGIServer.AccessControl.Directory"));
  	    sessionAccessHandler = new SessionAccessHandler(server);
  	    imageAccessHandler = new ImageAccessPolicyHandler(server);
  	    commandAccessController = new CommandAccessController(server);
  	    // The listener is registered last, after accessDirectory and the handlers exist; attaching
  	    // the handlers still needs a separate reloadAccessPolicies call.
  	    stateController.addListener(this); 
    }

	public void stateChanged(IntPair params) {
	 	// Any notification whose height is not 0 is ignored; on 0 the directory is re-read and
	 	// normalized the same way initialize does it.
	 	if (params.getHeight() != 0) {
    		return;
    	}
    	accessDirectory = StringUtil.normalizeDirPath(propertyController.getProperty("MGIServer.AccessControl.Directory"));
	}
}
