/*
 * Coordinates reading and writing of the access-control data file. It holds the file names and the
 * tag and attribute keywords shared by the parser and writer, and it sends loads to an
 * AccessControlParser and saves to an AccessControlWriter. Both are built with a reference back to
 * this manager. The directory that holds the file comes from the AccessControlExtension through
 * getImageDirectory. loadAccessControl, loadAccessControlCopy and saveAccessControl are
 * synchronized on the manager, so calls made through one instance do not overlap.
 */
package com.aldalor.apps.zoom.server.accesscontrol;

import com.aldalor.apps.zoom.server.LpServer.exceptions.AccessControlException;
import com.aldalor.apps.zoom.server.access.AccessControlExtension;

import java.io.IOException;
import java.util.StringTokenizer;

/**
	* AccessControlManager.java
	*
	*/
public class AccessControlManager {
	/**
	 * ACCESS_CONTROL_FILE and ACCESS_CONTROL_FILE_NAME hold the same name; the writer builds the
	 * live file path from ACCESS_CONTROL_FILE_NAME.
	 */
	protected static final String ACCESS_CONTROL_FILE = "AccessControl.dat";
    protected static final String ACCESS_CONTROL_FILE_NAME="AccessControl.dat";
    /**
     * The writer renames the current data file to this name before moving new content into place,
     * after deleting any earlier backup, so only one previous version is kept.
     */
    protected static final String BACKUP_FILE="AccessControl.bak";
    protected static final String FORMAT_VERSION="1.1";
     
    protected static final int SECTION_ONE=1;
    protected static final int SECTION_TWO=2;
    protected static final int SECTION_THREE=3;
	protected static final String USER_TAG = "USER";
	protected static final String ACCESS_POLICY_TAG = "ACCESS_POLICY";
	
	protected static final String POLICY_NOT_FOUND_MESSAGE="Access Policy Not Found for Image: ";
    /**
     * Parse Keywords
     */ 
    protected static final String ROOT_ELEMENT="AccessControl";
    /**
     * Section names. The writer opens each section with a tag of this name and closes it with the
     * matching *_CLOSE_TAG.
     */
    protected static final String USERS_SECTION="Users";
    protected static final String GROUPS_SECTION="Groups";
    protected static final String LOCATIONS_SECTION="Locations";
    protected static final String USERS_IN_GROUPS_SECTION="UsersInGroups";
    protected static final String LOCATIONS_IN_GROUPS_SECTION="LocationsInGroups";
    protected static final String DIRECTORY_POLICIES_SECTION="DirectoryPolicies";
    protected static final String DIRECTORY_POLICY_TAG="DirectoryPolicy";
    protected static final String ACCESS_POLICY_SECTION="AccessPolicy";
    protected static final String WATERMARKING_SECTION="Watermarking";
    /**
     * Close tags are the section name with a leading "/". The writer's section template adds the
     * angle brackets, so "/Users" is written as "</Users>".
     */
    protected static final String ROOT_CLOSE_TAG="/"+ROOT_ELEMENT;
    protected static final String USERS_CLOSE_TAG="/"+USERS_SECTION;
    protected static final String GROUPS_CLOSE_TAG="/"+GROUPS_SECTION;
    protected static final String LOCATIONS_CLOSE_TAG="/"+LOCATIONS_SECTION;
    protected static final String USERS_IN_GROUPS_CLOSE_TAG="/"+USERS_IN_GROUPS_SECTION;   
    protected static final String LOCATIONS_IN_GROUPS_CLOSE_TAG="/"+LOCATIONS_IN_GROUPS_SECTION;
    protected static final String DIRECTORY_POLICIES_CLOSE_TAG="/"+DIRECTORY_POLICIES_SECTION;
    protected static final String DIRECTORY_POLICY_CLOSE_TAG="/"+DIRECTORY_POLICY_TAG;
    protected static final String ACCESS_POLICY_CLOSE_TAG="/"+ACCESS_POLICY_SECTION;
    protected static final String WATERMARKING_CLOSE_TAG="/"+WATERMARKING_SECTION;
    
	
    /**
     * The toString templates in User, Group, LocationInGroup, DirectoryPolicy and WatermarkConfig
     * write these attribute names literally, so renaming one here does not change the output
     * unless the template is changed too.
     */
    protected static final String USER_ID_ATTR="UserId";
    protected static final String GROUP_NAME_ATTR="GroupName";
    protected static final String LOCATION_NAME_ATTR="LocationName";
    protected static final String COMMENTS_ATTR="Comments";
    protected static final String ENABLED_ATTR="Enabled";
    protected static final String VERSION_TAG="Version";
 
    protected static final String USER_ELEMENT="User";
    protected static final String PASSWORD_ATTR="Password";
    protected static final String FULL_NAME_ATTR="FullName";
    protected static final String VERIFY_LOCATION_ATTR="VerifyLocation";
    protected static final String GROUP_ELEMENT="Group";
    protected static final String ALLOW_ADMIN_ATTR="AllowAdmin";
    protected static final String LOCATION_ELEMENT="Location";
	protected static final String IP_ADDRESS_ATTR="IpAddress";
    protected static final String SUBNET_MASK_ATTR="SubnetMask";
    protected static final String USER_IN_GROUP_ELEMENT="UserInGroup";
    protected static final String LOCATION_IN_GROUP_ELEMENT="LocationInGroup";
    protected static final String IMAGE_DIRECTORY_ATTR="ImageDirectory";
    protected static final String ALLOW_ANONYMOUS_ATTR="AllowAnonymous";
    protected static final String LEVEL_ATTR="Level";
    protected static final String RESOLUTION_PERCENT_ATTR="ResolutionPercent";
    protected static final String RENDER_ACTION_ELEMENT="RenderAction";
    protected static final String ALLOW_IMAGE_DELIVERY_ATTR="AllowImageDelivery";
    protected static final String PATTERN_ATTR="Pattern";
    protected static final String OVERLAY_COLOR_ATTR="OverlayColor";
    protected static final String WATERMARK_IMAGE_ELEMENT="WatermarkImage";
    protected static final String MESSAGE_ELEMENT="Message";
    protected static final String GROUP_IN_POLICY_ELEMENT="GroupInPolicy";
    protected static final String WATERMARK_IMAGE_TAG="WatermarkImage";
    protected static final String IMAGE_DIRECTORY_TAG="ImageDirectory";
    protected static final String IMAGE_ID_ATTR="ImageId";
    protected static final String FILENAME_ATTR="Filename";
    
    protected static final String ITEM_SEPARATOR=",";
    
    private AccessControlExtension server;
	private AccessControlParser store;
    private AccessControlWriter writer;
    
    /**
     * The writer calls back into this manager for the target directory and the file-name
     * constants, so it must not be used before this constructor sets `server`.
     */
    public AccessControlManager(AccessControlExtension server) {
		this.server=server;
        this.store=new AccessControlParser(this);
        this.writer=new AccessControlWriter(this);
    }
    
	protected void validateIpAddress(String address) throws AccessParseException {
    	if (address==null) throw new AccessParseException("Illegal IP address format");
		
		int value;
		StringTokenizer st = new StringTokenizer (address,".");
		
		if(st.countTokens()!=4) {
			throw new AccessParseException("Illegal IP address format");
		}
			
		while (st.hasMoreTokens()) {
			try {
				// The range exception is thrown inside the try, but it is not a
				// NumberFormatException, so it passes the catch and keeps its range message.
				value=Integer.parseInt(st.nextToken());
				if ((value < 0) || (value > 255))
					throw new AccessParseException(
						"Illegal IP address format, sub address must be in range 0-255");
			} catch (NumberFormatException e) {
				throw new AccessParseException("Illegal IP address format, sub address must be numeric");
			}
		}
    }    
    
    /**
     * Delegates to the writer, which swaps files on disk. Because this method is synchronized like
     * the load methods, a load through this manager does not run during that swap.
     */
    public synchronized void saveAccessControl(AccessDatabase accessControlDatabase) throws IOException {
       writer.write(accessControlDatabase);
    }
    
    /**
     * Returns the parsed database as read, without applying policies.
     */
    public synchronized AccessDatabase loadAccessControl() throws AccessControlException {
    	return  (store.loadDatabase());
      
    }
    
    /**
     * Parses the database as loadAccessControl does, then runs the parser's applyPolicies on it
     * before returning. A failed load throws before applyPolicies runs.
     */
    public synchronized AccessDatabase loadAccessControlCopy() throws AccessControlException {
    	AccessDatabase database=null;
		
    	database=(store.loadDatabase());
        store.applyPolicies(database);
        return database;
    }
    
    /**
     * Returns the extension's access directory. The writer joins it directly to file names, so
     * without a trailing separator the file names would be glued onto the last directory name.
     */
    protected String getImageDirectory() {
   		return server.getAccessDirectory();
    }
    
    protected String getAdminDirectory() {
		return server.getExtensionName();
    }

    /**
     * Hands the file name and database to the parser's importTextFile, not to the writer. Unlike
     * the load and save methods, this one is not synchronized.
     */
    public void saveToFile(String fileName,AccessDatabase accessControlDatabase) throws IOException  {
    	store.importTextFile(fileName, accessControlDatabase);
    }

}
