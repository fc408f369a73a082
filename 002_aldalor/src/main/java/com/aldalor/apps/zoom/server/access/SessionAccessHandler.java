/*
 * Checks the user name and password that a session carries when its user is set, with name,
 * password and client address taken from the middle, last and first parts. On success it stores
 * the User under USER_PROPERTY_KEY, where ImageAccessPolicyHandler reads it, and clears the render
 * policy. On failure it marks the render policy instead. Lookups take AccessControlExtension.LOCK,
 * and the listener is registered only between attachCache and detachCache.
 */
package com.aldalor.apps.zoom.server.access;

import com.aldalor.apps.zoom.server.LpServer.api.ControllerHolder;
import com.aldalor.apps.zoom.server.LpServer.api.GraphicsState;
import com.aldalor.apps.zoom.server.LpServer.api.SessionRequestContext;
import com.aldalor.apps.zoom.server.LpServer.api.RequestInfo;
import com.aldalor.apps.zoom.server.LpServer.api.SessionController;
import com.aldalor.apps.zoom.server.LpServer.api.SessionInfoEx;
import com.aldalor.apps.zoom.server.LpServer.exceptions.ConfigException;
import com.aldalor.apps.zoom.server.LpServer.adapters.RequestContextAdapter;
import com.aldalor.apps.zoom.server.accesscontrol.AccessDatabase;
import com.aldalor.apps.zoom.server.accesscontrol.AccessGroup;
import com.aldalor.apps.zoom.server.accesscontrol.User;

public class SessionAccessHandler extends RequestContextAdapter {
    private SessionController sessionController;
    private AccessDatabase accessCache;
    
    public SessionAccessHandler(ControllerHolder server) {
        this.sessionController = server.getSessionController();
    }
    
    private void denySession(SessionInfoEx sessionState) {
    	// Error code 4/2 with a fixed message; a ConfigException is ignored and the policy is set
    	// back anyway.
    	GraphicsState policy = sessionState.getRenderPolicy();
        try {
            policy.setErrorDetails(
            		4,
            		2,
                    "Access denied"
                        );
        }
        catch (ConfigException e) {}
        sessionState.setRenderPolicy(policy);
    }
    
    /**
     * Anonymous users skip all lookups and get a synthetic enabled User. Named users must exist
     * and match the password, and come from their VerifyLocation's subnet when one is set.
     */
    private void applyUserAccess(SessionRequestContext nsi) {
        SessionInfoEx info = nsi.getSession();
		User user = null;
		// Only the name decides the Anonymous branch; any password sent with it is ignored.
		String name = info.getMiddlePart();
		String password = info.getLastPart();
		if (!name.equals("Anonymous")) {
			synchronized(AccessControlExtension.LOCK) {
				user = accessCache.getAccessRule(name);
			}
			if (user == null || !user.matchesPassword(password)) {
				GraphicsState policy = info.getRenderPolicy();
		        try {
		            // An unknown user or a wrong password is answered 401 (setTypeB); a
		            // VerifyLocation address mismatch uses error code 4/2 instead.
		            policy.setTypeB();
		        }
		        catch (ConfigException ie) {}
		        info.setRenderPolicy(policy);
		        return;
			}
			String group = user.getVerifyLocation();
			if (!group.equals("")) {
				AccessGroup agroup = null;
				synchronized(AccessControlExtension.LOCK) {
					agroup = accessCache.getLocation(group);
				}
				// A VerifyLocation that names no known location yields a null group and lets the
				// user through.
				if (agroup != null && !agroup.matchesIp(info.getFirstPart())) {
					denySession(info);
					return;
				}
			}
		}
		else {
			user = new User(name,"","","","",true);
		}	
        info.setUserProperty(AccessControlExtension.USER_PROPERTY_KEY, user);
        // The success path ends by clearing any render policy set earlier, the same call
        // CommandAccessController uses for non-tile type-0 commands at 0 percent.
        info.clearRenderPolicy();
    }

	public void attachCache(AccessDatabase accessCache) {
		// The field is set before registering and cleared only after removal, so the listener is
		// never registered with a null cache.
		this.accessCache = accessCache;
		this.sessionController.addSessionListener(this);
	}
	
	public void detachCache() {
		this.sessionController.removeSessionListener(this);
		this.accessCache = null;
	}
    
    public void sessionUserSet(RequestInfo nsi) {
   		applyUserAccess(nsi);
    }
}
