package com.aldalor.apps.zoom.server.accesscontrol;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds the access control data for image delivery requests.
 */
public class AccessDatabase {
    private static final String PERMISSION_DENIED_MESSAGE = "Permission denied";

    private static final String ACCESS_CONTROL_TEMPLATE =
        "<AccessControl Enabled=\"{0}\" Version=\"{1}\">\r\n\r\n";
    private static final MessageFormat ACCESS_CONTROL_FORMAT = new MessageFormat(ACCESS_CONTROL_TEMPLATE);


    /* types of mapping entries to remove */
    private static final int ACCESS_RULE_TYPE = 1;
    private static final int GROUP_TYPE = 2;
    private static final int LOCATION_TYPE = 3;

    private static final int INITIAL_SIZE = 100;
    private static final int DEFAULT_CAPACITY = 100;

    /**
     * enabled starts false, so access control stays off until enable or setEnabled(true).
     */
    private boolean enabled;

    /* Access tables */
    private Hashtable accessRules = new Hashtable(INITIAL_SIZE);
    /**
     * Like accessRules and folders, these tables are keyed by the trimmed, uppercased name.
     * Entries keep their original spelling, so lookups ignore case.
     */
    private Hashtable groups = new Hashtable(INITIAL_SIZE);
    private Hashtable locations = new Hashtable(INITIAL_SIZE);
    /**
     * The mapping lists keep trimmed names in their original case and accept duplicate pairs.
     */
    private Vector userGroupMappings = new Vector(DEFAULT_CAPACITY);
    private Vector addressMappings = new Vector(DEFAULT_CAPACITY);

    /** Collection of folder policies */
    private Hashtable folders = new Hashtable(INITIAL_SIZE);

    /** builtin watermark config */
    private WatermarkConfig defaultPolicy = new WatermarkConfig();


    public AccessDatabase() {
    }

    /**
     * Empty every table, turn access control off and start a new watermark config.
     */
    public synchronized void clear() {
        enabled = false;
        accessRules = new Hashtable(INITIAL_SIZE);
        groups = new Hashtable(INITIAL_SIZE);
        locations = new Hashtable(INITIAL_SIZE);
        userGroupMappings = new Vector(DEFAULT_CAPACITY);
        addressMappings = new Vector(DEFAULT_CAPACITY);
        folders = new Hashtable(INITIAL_SIZE);
        defaultPolicy = new WatermarkConfig();
    }

    public synchronized void addPolicy(String folderName, AccessPolicy policy) {
        // folderName must not be null. A missing folder is created first, with its level 0 denied
        // policy, so the given policy is added after that one.
        folderName = folderName.trim();
        if (!folders.containsKey(folderName.toUpperCase())) {
            /* add policy for a folder */
            try {
                addFolder(folderName, "", false);
            } catch (DirectoryExistsException dee) {
            }
        }
        getFolder(folderName).addPolicy(policy);
    }


    /**
     * Add a folder.
     * @param folderName folder path
     * @param comments comments for folder
     * @param allowAnonymous flag to allow any group for the folder
     * @return true if a policy does not exist yet.
     * @throws DirectoryExistsException
     */
    public synchronized boolean addFolder(String folderName, String comments, boolean allowAnonymous)
        throws DirectoryExistsException {
		// An existing key returns false. This body never throws DirectoryExistsException.
		folderName = folderName.trim();
		String key = folderName.toUpperCase();
		boolean added = false;

        /* check if folder exists */
        if (!folders.containsKey(key)) {
            /* add new folder */
            DirectoryPolicy policy = new DirectoryPolicy(
                folderName, comments, allowAnonymous);
            // Every new folder starts with a permission-denied policy at level 0.
            this.folders.put(key, policy);

            /* add default rule */
            policy.addPolicy(createDeniedPolicy(0));
            added = true;
        }
        return added;
    }

    /**
     * Add a new group with empty comments.
     * @param groupName name, the key
     * @return true if added, false if the group exists
     */
    public synchronized boolean addGroupByName(String groupName) {
        // A group added this way is enabled and does not allow administration.
        return addGroup(groupName, "", false, true);
    }

    /**
     * Add a new group.
     * @param groupName name, the key
     * @param comments user comments
     * @param allowAdmin allow administration to this group's users
     * @param enabled enable access for this group
     * @return true if added, false if the group exists
     */
    public synchronized boolean addGroup(String groupName, String comments, boolean allowAdmin, boolean enabled) {
        boolean added = false;
        groupName = groupName.trim();
        String key = groupName.toUpperCase();
		/* check for repeatable entry */
        if (!groups.containsKey(key)) {
            /* add new group */
            Group group = new Group(groupName, comments, allowAdmin, enabled);
            this.groups.put(key, group);
            added = true;
        }
        return added;
    }


    /**
     * Add a new location entry.
     * @param registeredName name, the key
     * @param ip IP address
     * @param subnetMask
     * @param comment user comments
     * @param enable enable this location
     * @return true if added, false if the location exists
     */
    public synchronized boolean addLocation(String registeredName, String ip, String subnetMask, String comment,
                                              boolean enable) {
        boolean added = false;
        registeredName = registeredName.trim();
        String key = registeredName.toUpperCase();
        // check for repeatable entry
        if (!this.locations.containsKey(key)) {
            /* add new entry */
            AccessGroup location = new AccessGroup(registeredName, ip, subnetMask, comment, enable);
            this.locations.put(key, location);
            added = true;
        }
        return added;
    }

	/**
	 * Map group name on location
	 * @param groupName is the key
	 * @param locationName is the value
	 */
	public synchronized void addAddressMapping(String groupName, String locationName) {
		// There is no duplicate check, so the same pair can be added twice. The remove methods
		// then delete every copy.
		LocationInGroup mapping = new LocationInGroup(groupName.trim(), locationName.trim());
		this.addressMappings.addElement(mapping);
    }

    /**
     * Add a new access rule.
     * @param userId user id, the key
     * @param password password
     * @param fullName full name
     * @param verifyLocation location to verify for this user (may be empty)
     * @param comment user comments
     * @param enabled enable access for this rule
     * @return true if the rule was added, false if the rule for this user
	 * already exists.
     */
    public synchronized boolean addAccessRule(String userId, String password,
                                                String fullName, String verifyLocation,
                                                String comment, boolean enabled) {
        boolean added = false;
        userId = userId.trim();
        password = password.trim();

		// Rules are keyed by the uppercase id, so two ids that differ only by case cannot both
		// exist. getAccessRule also requires the case to match exactly.
		String key = userId.toUpperCase();
        // check for repeatable entry
        if (!this.accessRules.containsKey(key)) {
            // add new entry
            User rule = new User(userId, password, fullName,
				verifyLocation, comment, enabled);
            this.accessRules.put(key, rule);
            added = true;
        }
        return added;
    }

	/**
	 * Map a user to a group
	 * @param userName name, the key
	 * @param groupName group name
	 */
	public synchronized void addUserGroup(String userName, String groupName) {
		// As with addAddressMapping, duplicate pairs are accepted.
		UserInGroup mapping = new UserInGroup(userName.trim(), groupName.trim());
		this.userGroupMappings.addElement(mapping);
    }

    /**
     * Get folder keys without ones specified in the vector.
     * @return list of folder keys
     */
    private Vector keysExcluding(Vector exclusions) {    	
        // exclusions must hold uppercase keys, because folders are stored under uppercase keys.
        Vector filteredFolders = new Vector(8);
        
		Hashtable srcFolders = this.getFolders();
		Enumeration fe = srcFolders.keys();
		while (fe.hasMoreElements()) {
			String key = (String)fe.nextElement();
            if (!exclusions.contains(key)) {
                filteredFolders.addElement(key);
            }
        }
        return filteredFolders;
    }


    /**
     * Release groups.
     */
    protected void releaseGroups() {
        // After a release call the table is null. Methods that read it, such as getGroup, addGroup
        // or countGroups, must not be called afterwards.
        this.groups = null;
    }

    protected void releaseAddressMappings() {
        this.addressMappings = null;
    }

    protected void releaseUserGroups() {
        this.userGroupMappings = null;
    }


    /**
     * Copy entries from one folder to another.
     * @param sourceFolder name
     * @param targetFolder name
     */
    public void copyFolder(String sourceFolder, String targetFolder) {
        // sourceFolder must exist. Levels are renumbered by position, so the copy's levels run
        // from 0 to n-1 whatever levels the source used.
        String folderKey = targetFolder.toUpperCase();
		DirectoryPolicy dest;
		DirectoryPolicy src = getFolder(sourceFolder);

        dest = new DirectoryPolicy(targetFolder, src.getComments(), src.isAllowAnonymous());
        Vector entries = src.getPolicies();

        AccessPolicy entry;
        for (int i = 0; i < entries.size(); i++) {
            AccessPolicy sourcePolicy = src.getPolicy(i);
            entry = new AccessPolicy(i, sourcePolicy.getComments());
            entry.setResolutionPercent(sourcePolicy.getResolutionPercent());
            entry.setAllowImageDelivery(sourcePolicy.isAllowImageDelivery());

            // Only keys 5, 6 and 7 copy render settings. For any other key, the copy keeps what
            // its constructor set.
            switch (sourcePolicy.getRenderActionType()) {
                case 7: /* overlay */
                entry.setOverlay(sourcePolicy.getImagePath(), sourcePolicy.getOverlayColor());
                break;
            case 5: /* watermark */
				entry.setOverlayOpacity(sourcePolicy.getImagePath(),
					sourcePolicy.getPattern());
                break;
            case 6: /* error */
                entry.setErrorMessage(sourcePolicy.getErrorMessage());
                break;
            }

            /* copy groups */
            Vector groupNames = sourcePolicy.getGroups();
            // The source policy must not have been indexed, because indexLocations sets its group
            // list to null.
            for (int j = 0; j < groupNames.size(); j++) {
                entry.addGroup((String)groupNames.elementAt(j));
            }

			dest.addPolicy(entry);
            // The target is stored on the first entry and never replaces an existing folder. A
            // source with no entries stores nothing.
            if (!this.folders.containsKey(folderKey)) {
                this.folders.put(folderKey, dest);
            }
        }
    }

    /**
     * Create permission denied policy.
     * @param level level permission denied for
     * @return instance of policy
     */
    public AccessPolicy createDeniedPolicy(int level) {
        // The denied policy has resolution 0 (NO_LEVEL) and the fixed denial text as its error
        // message.
        AccessPolicy deniedPolicy = new AccessPolicy(level, "");
        deniedPolicy.setResolutionPercent(AccessPolicy.NO_LEVEL);
        deniedPolicy.setErrorMessage(PERMISSION_DENIED_MESSAGE);
        return deniedPolicy;
    }

    /**
     * Get the policy of the nearest folder above the path, or of the root.
     * @param folder path
     * @return folder policy
     */
    public DirectoryPolicy findFolderOrParent(String folder) {
        // Folders are looked up with a trailing slash. For "/a/b/c" the search tries "/a/b/", then
        // "/a/", then falls back to "/". A path that ends in a slash finds its own folder first,
        // because the parent of "/a/b/" is "/a/b". The result is null only when "/" is also
        // undefined.
        DirectoryPolicy store = null;
        /* the search starts at the parent of the path */
        while (store == null) {
            folder = parentPath(folder);
            if (folder == null) {
                break;
            }
            store = getFolder(folder + "/");
        }

        if (store == null) {
            /* root should be defined */
			store = getFolder("/");
        }
		return store;
    }

    /**
     * Get resolution policy.
     * @param folderName name of a folder
     * @param level resolution level
     * @return instance of policy or null if the policy is not found
     */
    public AccessPolicy getPolicy(String folderName, int level) {    	
		folderName = folderName.trim();
        AccessPolicy policy = null;
		// An unknown folder gives null. Otherwise the level is passed to getLocation unchanged.
		DirectoryPolicy store = getFolder(folderName);
        if (store != null) {
        	policy = store.getPolicy(level);
        }
        return policy;
    }

    /**
     * Get folders.
     * @return folder table (for iteration)
     */
    public Hashtable getFolders() {
        // This returns the live table, so changes made through it change the database.
        return this.folders;
	}

    protected Hashtable getFolderTable() {
        return this.folders;
    }

    /**
     * Get folder policy.
     * @param folder name
     * @return folder policy
     */
    public DirectoryPolicy getFolder(String folder) {
        DirectoryPolicy policy = null;
        if (folder != null) {
        	// A null name gives null. Names are trimmed and uppercased to match the stored keys.
        	policy = (DirectoryPolicy)this.folders.get(folder.trim().toUpperCase());
        }
        return policy;
    }

	public int countPolicies(String folderName) {
        int count = 0;
        DirectoryPolicy policy = getFolder(folderName);
        if (policy != null) {
            count = policy.getPolicyCount();
        }
        return count;
	}

    /**
     * Get group by name.
     * @param name    group name
     * @return entry for the group name or null
     */
    public Group getGroup(String name) {
        Group group = null;
        if (name != null) {
        	group = (Group)this.groups.get(name.trim().toUpperCase());
        }
        return group;
    }

    public Hashtable getGroups() {
		return this.groups;
    }

	public int countGroups() {
		return this.groups.size();
	}

    /**
     * Get groups mapped from a location.
     * @param location name of the location
     * @return list of group names or an empty vector
     */
    public Vector getMappedFrom(String location) {
		location = location.trim();
        Vector groups = new Vector();
        int size = this.addressMappings.size();
        LocationInGroup mapping;
        for (int i = 0; i < size; i++) {
        	mapping = (LocationInGroup)this.addressMappings.elementAt(i);
        	// The match is exact and case-sensitive on the trimmed name, while removeLocation
        	// ignores case.
        	if (mapping.getLocationName().equals(location)) {
                groups.addElement(mapping.getGroupName());
        	}
        }	
		return groups;
	}

	public Vector getUserGroupNames(String userName) {
        userName = userName.trim();
        Vector matchingGroups = new Vector();
        int size = this.userGroupMappings.size();

        UserInGroup mapping;
		for (int i = 0; i < size; i++) {
			mapping = (UserInGroup)this.userGroupMappings.elementAt(i);
			// The match against the stored user id is case-sensitive.
			if (mapping.getUserId().equals(userName)) {
        		matchingGroups.addElement(mapping.getGroupName());
            }
        }
        return matchingGroups;
	}

    /**
     * Get IP location.
     * @param location name of the location
     * @return location entry or null if not found
     */
    public AccessGroup getLocation(String location) {
        AccessGroup entry = null;
        if (location != null) {
          entry = (AccessGroup)this.locations.get(location.trim().toUpperCase());
        }
		return entry;
	}

    /**
     * Get locations.
     * @return table of IP locations
     */
    public Hashtable getLocations() {
        return this.locations;
    }

	public int countLocations() {
		return this.locations.size();
	}

	public Vector getMappingsFor(String groupName) {
        Vector mappings = new Vector();
        LocationInGroup mapping;
        int size = this.addressMappings.size();
        for (int i = 0; i < size; i++) {
        	mapping = (LocationInGroup)this.addressMappings.elementAt(i);
        	// The match is case-sensitive, and groupName is trimmed on every pass.
        	if (mapping.getGroupName().equals(groupName.trim())) {
                mappings.addElement(mapping);
        	}
        }
        return mappings;
	}

    protected Vector getAddressMappings() {
        return this.addressMappings;
    }

	public Vector getMappedTo(String groupName) {
        Vector matchingAddresses = new Vector();
        int size = this.addressMappings.size();
        LocationInGroup mapping;
		for (int i = 0; i < size; i++) {
			mapping = (LocationInGroup)this.addressMappings.elementAt(i);
			if (mapping.getGroupName().equals(groupName.trim())) {
                matchingAddresses.addElement(mapping.getLocationName());
            }
        }
        return matchingAddresses;
	}

	public int countAllPolicies() {
        int count = 0;
        DirectoryPolicy policy;
        Enumeration e = this.folders.elements();
		while (e.hasMoreElements()) {
			policy = (DirectoryPolicy)e.nextElement();
            count = count + policy.getPolicyCount();
        }
        return count;
	}


    /**
     * Get parent folder.
     * @param folder name
     * @return parent folder name or null
     */
    private static String parentPath(String folder) {
        String parent = null;
        // A slash at index 0, or no slash, gives null. "/a/b" gives "/a", while "/a" and "a" give
        // null.
        int separatorPos = folder.lastIndexOf("/");
        if (separatorPos > 0) {
            parent = folder.substring(0, separatorPos);
        }
        return parent;
    }

    /**
     * Get access rule for a user.
     * @param user id
     * @return	access rule for the user or null
     */
    public User getAccessRule(String user) {
        User rule = null;
        if (user != null) {
        	rule = (User)this.accessRules.get(user.trim().toUpperCase());
        }

        /* the user id must match case-sensitively */
        if (rule != null && !user.equals(rule.getUserId())) {
        	// The compare uses the untrimmed argument. " bob" finds key "BOB" but does not equal
        	// the id "bob", so the result is null.
        	rule = null;
        }
        return rule;
    }

    public Hashtable getAccessRules() {
		return this.accessRules;
	}

    public int countAccessRules() {
		return this.accessRules.size();
    }

	public Vector getUserGroupMappings(String groupName) {
		groupName = groupName.trim();
		Vector mappings = new Vector();
        int size = this.userGroupMappings.size();
        UserInGroup entry;
		for (int i = 0; i < size; i++) {
			entry = (UserInGroup)this.userGroupMappings.elementAt(i);
			if (entry.getGroupName().equals(groupName)) {
                mappings.addElement(entry);
            }
    	}
        return mappings;
    }

    /**
     * Get users-in-groups (for storing).
     * @return instances of UserInGroup class
     */
    protected Vector getUserGroupList() {
        return this.userGroupMappings;
    }

	public Vector getGroupUsers(String groupName) {
		groupName = groupName.trim();
		Vector users = new Vector();
		UserInGroup entry;
		int size = this.userGroupMappings.size();
		for (int i = 0; i < size; i++) {
			entry = (UserInGroup)this.userGroupMappings.elementAt(i);
			if (entry.getGroupName().equals(groupName)) {
				users.addElement(entry.getUserId());
            }
        }
        return users;
    }

    /**
     * Get default watermark configuration
     * @return default configuration
     */
    public WatermarkConfig getDefaultPolicy() {
        return this.defaultPolicy;
    }

    /**
     * Check if access control is active.
     * @return true if access control enabled
     */
    public boolean isEnabled() {
        return this.enabled;
    }

	/**
	 * Update the policy of a folder for a level.
	 * @param folderName folder path
	 * @param resolutionPercent policy level
	 */
	public synchronized void setFolderResolution(String folderName, int resolutionPercent) {
		folderName = folderName.trim();
		// folderName must name an existing folder. The level is passed to removeLocation.
		getFolder(folderName).removePolicy(resolutionPercent);
	}

    /**
     * Remove rule for a folder.
     * @param folderName name of the folder
     */
    public synchronized void removeFolder(String folderName) {
        if (folderName != null) {
        	String key = folderName.trim().toUpperCase();
			DirectoryPolicy folder = (DirectoryPolicy)folders.get(key);
            // The key must exist, or folder is null here. A folder with watermarking enabled is
            // not removed.
            if (!folder.isWatermarkEnabled()) {
                this.folders.remove(key);
            }
        }
    }

    /**
     * Remove a group, its user mappings and its use in the policies.
     * @param name    group name
     * @return removed entry
     */
    public synchronized Group removeGroup(String name) {
		// User mappings are removed ignoring case, but a policy drops the name only on an exact,
		// case-sensitive match. Every policy must still hold its group list.
		name = name.trim();
		String key = name.toUpperCase();

		/* remove mappings */
        this.removeUserGroupsByType(GROUP_TYPE, name);


        /* remove from access policies */
        DirectoryPolicy folder;
        Vector policies;
        Enumeration e = this.getFolders().elements();
        while (e. hasMoreElements()) {
            folder = (DirectoryPolicy)e.nextElement();
            policies = folder.getPolicies();
            int size = policies.size();
            for (int i = 0; i < size; i++) {
                AccessPolicy policy = (AccessPolicy)policies.elementAt(i);
                policy.removeGroup(name);
            }
        }

        /* remove group */
        return (Group)this.groups.remove(key);
	}

    /**
     * Remove a location.
     * @param location    location name
     * @return removed entry or null
     */
    public synchronized AccessGroup removeLocation(String location) {
        // The address mappings for this location are removed, ignoring case, before the entry
        // itself.
        location = location.trim();
        String key = location.toUpperCase();

        /* remove mappings */
        this.removeMappingsByType(LOCATION_TYPE, location);

        /* remove a location */
        return (AccessGroup)this.locations.remove(key);	
    }

	/**
	 * Remove group-to-location mapping
	 * @param groupName
	 * @param location
	 */
	public synchronized void removeAddressMappings(String groupName, String location) {
		LocationInGroup mapping;
        // The loop walks backwards so that removals do not skip elements.
        for (int i = this.addressMappings.size() - 1; i >= 0; i--) {
			mapping = (LocationInGroup)this.addressMappings.elementAt(i);
			if (mapping.matches(groupName.trim(), location.trim())) {
                this.addressMappings.removeElementAt(i);
                }
            }
	}

    /**
     * Remove entry for user name.
     * @param user name
     * @return removed entry or null
     */
    public synchronized User removeAccessRule(String user) {
		user = user.trim();
        String key = user.toUpperCase();

        /* remove mappings */
        this.removeUserGroupsByType(ACCESS_RULE_TYPE, user);

        /* remove the rule */
        return (User)this.accessRules.remove(key);
    }

	/**
	 * Remove user-to-group mapping.
	 * @param userName user id
	 * @param groupName group name
	 */
	public synchronized void removeUserGroup(String userName, String groupName) {
		UserInGroup mapping = null;
        for (int i = userGroupMappings.size() - 1; i >= 0; i--) {
			mapping = (UserInGroup)this.userGroupMappings.elementAt(i);
			if (mapping.matches(userName.trim(), groupName.trim())) {
                this.userGroupMappings.removeElementAt(i);
                }
            }
	}

    /**
     * Disable the access control.
     */
    public synchronized void disable() {
        this.enabled = false;
    }

    /**
     * Enable access control.
     */
    public synchronized void enable() {
        this.enabled = true;
    }


	/**
	 * Store policy mapping to a folder replacing it's old definition.
	 * @param folderName is the folder path
	 * @param resolutionPercent folder resolution level
	 * @param policy instance of new policy to set
	 */
	public synchronized void replacePolicy(String folderName, int resolutionPercent,
	AccessPolicy policy) {
		folderName = folderName.trim();
		getFolder(folderName).setPolicy(resolutionPercent, policy);
	}

    /**
     * Enable or disable access control.
     * @param enable true to enable
     */
    public synchronized void setEnabled(boolean enable) {
        this.enabled = enable;
    }

	/**
	 * Remove group-to-location mappings by a location name or a group name.
	 * @param type of entries to match against
	 * @param line to match
	 */
	private void removeMappingsByType(int type, String line) {
		LocationInGroup mapping;
		// The loop walks backwards for the same reason. Values are compared ignoring case.
		for (int i = this.addressMappings.size() - 1; i >= 0; i--) {
			mapping = (LocationInGroup)this.addressMappings.elementAt(i);
			String value = "";
			switch (type) {
			case LOCATION_TYPE:	value = mapping.getLocationName(); break;
			case GROUP_TYPE:	value = mapping.getGroupName(); break;
			}

			if (value.equalsIgnoreCase(line)) {
				this.addressMappings.removeElementAt(i);
                }
            }
		}

	/**
	 * Remove user-to-group mappings by a user id or a group name.
	 * @param type of entries to match against
	 * @param line to match
	 */
	private void removeUserGroupsByType(int type, String line) {
		UserInGroup mapping;
		for (int i = this.userGroupMappings.size() - 1; i >= 0; i--) {
			mapping = (UserInGroup)this.userGroupMappings.elementAt(i);
			String value = "";
			switch (type) {
			case ACCESS_RULE_TYPE: value = mapping.getUserId(); break;
			case GROUP_TYPE: value = mapping.getGroupName(); break;
			}

			if (value.equalsIgnoreCase(line)) {
				this.userGroupMappings.removeElementAt(i);
				}
			}
		}

    /**
     *  Get the opening tag for writing.
     *  @return opening access control tag
     */
    public String toString() {
        // This returns only the opening element, followed by two blank lines. The version written
        // is always "1.1".
        Object[] args = { this.enabled ? "ON" : "OFF",
                          "1.1" };
        return ACCESS_CONTROL_FORMAT.format(args);
    }
}
