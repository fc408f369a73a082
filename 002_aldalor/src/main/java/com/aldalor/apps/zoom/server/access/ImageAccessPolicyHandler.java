/*
 * Runs when a session's image user is set and picks the AccessPolicy for that image, storing it
 * under POLICY_PROPERTY_KEY for CommandAccessController. It finds the image's folder policy, or a
 * parent folder's, in the shared cache. It then tries policies that match the client address, then
 * checks the user from SessionAccessHandler against the policy rules, and otherwise uses the first
 * policy. The listener is registered only between attachCache and detachCache.
 */
package com.aldalor.apps.zoom.server.access;

import com.aldalor.apps.zoom.server.LpServer.StringUtil;
import com.aldalor.apps.zoom.server.LpServer.api.ApplicationController;
import com.aldalor.apps.zoom.server.LpServer.api.ControllerHolder;
import com.aldalor.apps.zoom.server.LpServer.api.GraphicsState;
import com.aldalor.apps.zoom.server.LpServer.api.ImageSessionHolder;
import com.aldalor.apps.zoom.server.LpServer.api.SessionImageController;
import com.aldalor.apps.zoom.server.LpServer.api.SessionInfoEx;
import com.aldalor.apps.zoom.server.LpServer.api.SessionState;
import com.aldalor.apps.zoom.server.LpServer.exceptions.ConfigException;
import com.aldalor.apps.zoom.server.LpServer.adapters.ImageAdapter;
import com.aldalor.apps.zoom.server.accesscontrol.AccessDatabase;
import com.aldalor.apps.zoom.server.accesscontrol.AccessPolicy;
import com.aldalor.apps.zoom.server.accesscontrol.DirectoryPolicy;
import com.aldalor.apps.zoom.server.accesscontrol.User;

import java.util.Vector;

public class ImageAccessPolicyHandler extends ImageAdapter {
    private ApplicationController applicationController;
    private SessionImageController sessionImageController;
    private AccessDatabase accessCache;
    
    public ImageAccessPolicyHandler(ControllerHolder server) {
        this.applicationController = server.getApplicationController();
        this.sessionImageController = server.getSessionImageController();
    }
    
    private void denyImage(SessionState state) {
    	// Error code 4/7 with the policy-not-found message and the session id; a ConfigException
    	// is ignored.
    	GraphicsState policy = state.getRenderPolicy();
        try {
            policy.setErrorDetails(
            		4,
            		7,
                    new StringBuffer(AccessControlExtension.POLICY_NOT_FOUND_MESSAGE)
                    	.append(state.getSessionId()).toString()
                        );
        }
        catch (ConfigException e) {}
        state.setRenderPolicy(policy);
    }
    
	public void attachCache(AccessDatabase accessCache) {
		// The field is set before registering and cleared only after removal, so the listener is
		// never registered while the cache is null.
		this.accessCache = accessCache;
		sessionImageController.addSessionListener(this);
	}
    
	public void detachCache() {
		this.sessionImageController.removeSessionListener(this);
		this.accessCache = null;
	}
	 
    public void fireSessionImageUserSet(ImageSessionHolder holder) {
    	SessionState state = holder.getSessionImage();
    	SessionInfoEx info = state.getConfiguration();
        if(info.getRenderPolicy().getKey() == 6) {
            return;
        }
        // Example: "/a/b.jpg" becomes "a/b.jpg" and is written back as the author; a bare "/" is
        // left as is.
        String imageName = StringUtil.normalizePath(state.getSessionId(), false);
        if(imageName.length() > 1 && imageName.startsWith("/")) {
        	imageName = imageName.substring(1);
            state.setAuthor(imageName);
        }
    	DirectoryPolicy directoryPolicy = null;
		synchronized(AccessControlExtension.LOCK) {
			directoryPolicy = accessCache.findFolderOrParent(imageName);
		}
    	if (directoryPolicy == null) {
    		denyImage(state);
    		return;
    	}
    	AccessPolicy appliedPolicy = null;
		Vector policies = directoryPolicy.getPolicies();
    	int last = policies.size() - 1;
        String address = info.getFirstPart();
        // the first policy is the fallback, so the loops stop before index 0
        for(int i = last; i > 0; -- i) {
            appliedPolicy = (AccessPolicy) policies.elementAt(i);
            if (appliedPolicy.matchesLocation(address)) {
            	state.setUserProperty(AccessControlExtension.POLICY_PROPERTY_KEY, appliedPolicy);
                return;
            }
        }
        // This is the User that SessionAccessHandler stored; Anonymous is refused when the folder
        // disallows it, and so is a disabled user.
        User user = (User) info.getUserProperty(AccessControlExtension.USER_PROPERTY_KEY);
        if(!directoryPolicy.isAllowAnonymous()
                && user.getUserId().equals("Anonymous")) {
            info.setRenderPolicy(applicationController.getDefaultStore());
            return;
        }
        else if(!user.isEnabled()) {
            info.setRenderPolicy(applicationController.getDefaultStore());
            return;
        }
        for(int i = last; i > 0; -- i) {
            appliedPolicy = (AccessPolicy) policies.elementAt(i);
            if (appliedPolicy.hasRule(user)) {
                state.setUserProperty(AccessControlExtension.POLICY_PROPERTY_KEY, appliedPolicy);
                return;
            }
        }
        // Assumes the folder has at least one policy, since firstElement throws on an empty
        // Vector.
        state.setUserProperty(AccessControlExtension.POLICY_PROPERTY_KEY, (AccessPolicy) policies.firstElement());
    }
}
