package com.aldalor.apps.zoom.server.accesscontrol;

import com.aldalor.apps.zoom.server.LpServer.Module.ServerGateway;
import com.aldalor.apps.zoom.server.LpServer.StringUtil;
import com.aldalor.apps.zoom.server.LpServer.core.RenderPolicy;
import com.aldalor.apps.zoom.server.LpServer.exceptions.ConfigException;
import com.aldalor.apps.zoom.server.settings.ColorParser;
import com.aldalor.apps.zoom.server.settings.DeliveryMode;

import java.awt.Color;
import java.awt.Point;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Configures a way to process image delivery requests from a location
 * and a group. Depending on this configuration either an image 
 * is transformed or error message is returned for image requests.
 */
public class AccessPolicy {

    /** No level, level 0 */
    public static final int NO_LEVEL = 0;
    
    /** Value for full resolution */
    public static final int FULL_RESOLUTION_PERCENT = 100;
    
    /** Default transformation type */
    public static final int DEFAULT_RENDER_ACTION = 0;
    
    public static final char DOT = '.';
    public static final char SLASH = '/';
    
    /** Wildcard */
    public static final String WILDCARD = "*";

    /** Template for generating policy xml */
	private static final String POLICY_TEMPLATE =
		"            <AccessPolicy Level=\"{0}\" Comments=\"{1}\" ResolutionPercent=\"{2}\" {3} AllowImageDelivery=\"{4}\">\r\n" + 
		"{5}" +
		"            </AccessPolicy>";
	/**
	 * Arguments are inserted as plain text, so any quotes in them must be escaped before
	 * formatting. Integer arguments go through the locale number format: in an English locale, a
	 * level of 1000 is written as "1,000".
	 */
	private static final MessageFormat POLICY_FORMAT = new MessageFormat(POLICY_TEMPLATE);
	
	/** Group template */
    private static final String GROUP_TEMPLATE =
		"                <GroupInPolicy GroupName=\"{0}\"/>\r\n";
    private static final MessageFormat GROUP_FORMAT = new MessageFormat(GROUP_TEMPLATE);
    
    /** Watermark template */
    private static final String WATERMARK_TEMPLATE =
        "RenderAction=\"{0}\" Pattern=\"{1}\" WatermarkImage=\"{2}\"";
    private static final String OVERLAY_TEMPLATE =
        "RenderAction=\"{0}\" Pattern=\"{1}\" OverlayColor=\"{2}\"";
    private static final String ERROR_TEMPLATE =
        "RenderAction=\"{0}\" Message=\"{1}\"";

    private static final MessageFormat WATERMARK_FORMAT = new MessageFormat(WATERMARK_TEMPLATE);
	private static final MessageFormat OVERLAY_FORMAT = new MessageFormat(OVERLAY_TEMPLATE);
	private static final MessageFormat ERROR_FORMAT = new MessageFormat(ERROR_TEMPLATE);

	private int level;
    private String comments = "";
    private int resolutionPercent;
    private RenderPolicy renderPolicy;
    private boolean allowImageDelivery = false;
    /**
     * Group names in insertion order. addGroup keeps out duplicates. indexLocations sets this to
     * null.
     */
    private Vector groups;
    /** users of enabled groups by user id */
    private Hashtable rulesByKey;
    /** locations of enabled groups by IP address */
    private Hashtable locations;

     public AccessPolicy(int level, String comments) {
        this.level = level;
        // comments is never null, because both this constructor and setComments ignore a null
        // value.
        if (comments != null) {
        	this.comments = comments;
        }

        renderPolicy = (RenderPolicy)ServerGateway.getStateController().getApplication().getRenderPolicy();
        
        // A ConfigException from setTypeC is dropped, so construction never fails on it.
        try {
            renderPolicy.setTypeC();
        } catch (ConfigException ce) {
        }
        groups = new Vector();
        
    }

    /**
     * Returns true only when the name was not already present. Names are compared with equals, so
     * case matters.
     */
    public synchronized boolean addGroup(String group) {
        boolean isChanged = false;
        if (!groups.contains(group)) {
            groups.addElement(group);
            isChanged = true;
        }
        return isChanged;
    }

    /**
     * Null entries are skipped. Each name is escaped (quotes, backslashes, line breaks) before it goes into the GroupInPolicy
     * attribute.
     */
    private String buildGroupsXml() {
        StringBuffer xml = new StringBuffer(512);
        for (int i = 0; i < groups.size(); i++) {
            String group = (String)groups.elementAt(i);
            if (group != null) {
				Object[] args = {StringUtil.escapeXml(group)};
				xml.append(GROUP_FORMAT.format(args));
            }
        }
        return xml.toString();
    }

    public String getRenderActionXml() {
		String result;

        // Only keys 5, 6 and 7 produce attributes. Any other key yields an empty string, so
        // toString writes no render attributes at {3}.
        switch (renderPolicy.getKey()) {
        case 5: /* watermark */
			Object[] args = {"WATERMARK", getImagePath(), new Integer(getPattern())};
			result = WATERMARK_FORMAT.format(args);
			break;

        case 7: /* overlay */
            args = new Object[] {"OVERLAY", getImagePath(), getOverlayColor()};
            result = OVERLAY_FORMAT.format(args);
			break;

        case 6: /* error */
            String msg = getErrorMessage();
            // A missing message becomes an empty Message attribute instead of the text "null" that
            // MessageFormat would write.
            if (msg == null) { msg = ""; }
            args = new Object[]{"ERROR", StringUtil.escapeXml(msg)};
            result = ERROR_FORMAT.format(args);
			break;

        default:
            result = "";
        }
        return result;
    }


    /**
     *  Index users and IP addresses of the enabled groups in this policy.
     * @param userGroups map group names on users
     * @param addressGroups map group names on locations
     * @param accessDatabase used to check if group is enabled
     * @param mergeKeys not used
     */
    protected void indexLocations(Hashtable userGroups, Hashtable addressGroups,
    	AccessDatabase accessDatabase, boolean mergeKeys) {
    	// Both tables are rebuilt from scratch on every call, so entries from groups removed since
    	// the last call do not survive.
    	this.rulesByKey = new Hashtable(100);
    	this.locations = new Hashtable(100);

    	/* collect users and locations of the groups */
        int length = groups.size();
        for (int i = 0; i < length; i ++) {
            String groupName = (String)groups.elementAt(i);

        	/* skip disabled groups */
            AccessEntry group = accessDatabase.getGroup(groupName);
            // Groups that accessDatabase does not know, or that are disabled, add neither users
            // nor addresses.
            if (group == null || !group.isEnabled()) {
            	continue;
        }

            /* get user ids */
             Vector users = (Vector)userGroups.get(groupName);
            // userGroups and addressGroups must hold a Vector for every enabled group. A missing
            // entry throws NullPointerException here.
            int size = users.size();
            for (int j = 0; j < size; j++) {
                 // Users are keyed by user id, so a user in several enabled groups is stored once,
                 // and the last put wins.
                 User user = (User)users.elementAt(j);
            	/* add users to the database */
                 rulesByKey.put(user.getUserId(), user);
            }

            /* get IP addresses */
            Vector addresses = (Vector)addressGroups.get(groupName);
            int addressCount = addresses.size();
            for (int j = 0; j < addressCount; j++) {
                AccessGroup address = (AccessGroup)addresses.elementAt(j);
                String ip = address.getIpAddress();
                // Locations are keyed by the IP string. Two locations with the same address keep
                // only the last one, even if their masks differ.
                this.locations.put(ip, address);
            }
        }

        // After indexing, the group list is gone: getGroups returns null. addGroup, removeGroup,
        // toString and copying this policy must not be used afterwards.
        this.groups = null;
    }

	public String getComments() {
		return comments;
	}

    public String getErrorMessage() {
        return renderPolicy.getErrorMessage();
    }

    public int getLevel() {
        return level;
    }

    /**
     * Get overlay color.
     * @return overlay color
     */
    public String getOverlayColor() {
        String color = "";
        // The result is empty unless the key is 7 (overlay).
        switch (renderPolicy.getKey()) {
        case 7: /* overlay */
            color = ColorParser.format(renderPolicy.getForeground());
            break;
        }
        return color;
    }

    /**
     * Get watermark or overlay image name.
     * @return image name
     */
    public String getImagePath() {
        String path = "";
        // Only keys 5 and 7 carry an image name, built from the position pair. Other keys give an
        // empty string.
        switch (renderPolicy.getKey()) {
        case 5: /* watermark */
        case 7: /* overlay */
            path = DeliveryMode.getName(renderPolicy.getPositionX(), renderPolicy.getPositionY());
            break;            
        }
        return path;
    }

    public Vector getGroups() {
        return groups;
    }

    public int getRenderActionType() {
        return renderPolicy.getKey();
    }

    public RenderPolicy getRenderPolicy() {
        return renderPolicy;
    }

	public int getResolutionPercent() {
		return resolutionPercent;
	}

    /**
     * Get watermark pattern.
     * @return pattern
     */
    public int getPattern() {
        // The pattern is kept as the palette index that setOverlayOpacity stores.
        return renderPolicy.getPaletteIndex();
    }


    /**
     * Check if IP address is allowed to access this rule. 
     */
    public boolean matchesLocation(String networkAddress) {
        /* strip server name */
        boolean isMatch = false;
        int nameEnd = networkAddress.indexOf(SLASH);
        if (nameEnd >= 0) {
            networkAddress = networkAddress.substring(nameEnd + 1);
        }

        /* check the IP against the locations */
        Enumeration e = this.locations.elements();
        // indexLocations must have run, since locations is null before that. The first matching
        // location ends the search, and an empty table gives false.
        while (e. hasMoreElements()) {  
            AccessGroup entry = (AccessGroup) e.nextElement();
            if (entry.matchesIp(networkAddress)) {
                isMatch = true;
                break;
    }
        }
        return isMatch;
    }

    public boolean isAllowImageDelivery() {
        return allowImageDelivery;
    }

    public synchronized void removeGroup(String group) {
        // The loop walks backwards so that a removal does not shift entries still to be visited.
        // Every equal entry is removed.
        for (int i = groups.size() - 1; i >= 0; i--) {
            if (((String)groups.elementAt(i)).equals(group)) {
                groups.removeElementAt(i);
                }
            }
        }

    public synchronized void setErrorMessage(String errorMessage) {
		/* set error text */
        try {
            // A ConfigException is dropped, so the caller is not told when the message is
            // rejected.
            renderPolicy.setErrorDetails(4, 2, errorMessage);
        } catch (ConfigException ce) {
        }
    }

    public synchronized void setOverlay(String overlayImage, String overlayColor) {
        int x = DeliveryMode.toLogoCode(overlayImage);
        int y = DeliveryMode.toCode(overlayImage);
        // overlayColor must not be null; it is lower-cased before parsing. Both x and y come from
        // the one image name.
        Color overlay = ColorParser.parse(overlayColor.toLowerCase());
        try {
            renderPolicy.setColorPosition(overlay, new Point(x, y));
        } catch (ConfigException ce) {
        }
    }

    /**
     * Set watermark image and pattern.
     * @param overlayImage watermark image
     * @param newOpacity pattern
     */
    public synchronized void setOverlayOpacity(String overlayImage, int newOpacity) {
        int x = DeliveryMode.toLogoCode(overlayImage);
        int y = DeliveryMode.toCode(overlayImage);
        try {
            // newOpacity becomes the palette index, which getPattern returns. Failures are
            // dropped.
            renderPolicy.setPalette(newOpacity, x, y);
        } catch (ConfigException ce) {
        }
    }

    public synchronized void setComments(String comments) {
    	if (comments != null) {
           this.comments = comments;
        }
    }

    public synchronized void setGroups(Vector groups) {
        // The vector is stored, not copied, so later changes by the caller show up in this policy.
        this.groups = groups;
    }

	public synchronized void setAllowImageDelivery(boolean allowDelivery) {
		this.allowImageDelivery = allowDelivery;
	}

    protected synchronized void setRenderPolicy(RenderPolicy policy) {
        this.renderPolicy = policy;
    }

    public synchronized void setResolutionPercent(int value) {
		this.resolutionPercent = value;
	}

    /**
     * Check if requesting user has access rule in this location.
     * @param searchFor user to check for
     *  @return true if user has access.
     */
    public boolean hasRule(User searchFor) {
        // indexLocations must have run. The lookup uses the exact user id, so case matters.
        return rulesByKey.containsKey(searchFor.getUserId());	
    }


    public String toString() {
        // The argument order must match {0} to {5} in POLICY_TEMPLATE. {3} is inserted raw because
        // getRenderActionXml already escapes its message.
        Object[] args = {
            new Integer(level),
                StringUtil.escapeXml(comments),
                new Integer(resolutionPercent),
                getRenderActionXml(),
                allowImageDelivery ? "YES" : "NO",
                buildGroupsXml()
        };
        return POLICY_FORMAT.format(args);
    }
}
