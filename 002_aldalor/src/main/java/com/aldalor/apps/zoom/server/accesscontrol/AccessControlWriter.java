/*
 * Serializes an AccessDatabase to the access-control file as tagged text. write first fills a
 * randomly named temp file in the manager's directory. It writes the database's own toString, then
 * six sections in a fixed order (Users, Locations, Groups, UsersInGroups, LocationsInGroups,
 * DirectoryPolicies), then Watermarking and the closing root tag. Each section body comes from a
 * private helper that joins its entries' toString output with CRLF. It then rotates the files: the
 * old backup is deleted, the live file becomes the backup, and the temp file takes the live name.
 */
package com.aldalor.apps.zoom.server.accesscontrol;

import com.aldalor.apps.zoom.server.LpServer.StringUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

/**
	* AccessControlWriter.java
	*
	*/
public class AccessControlWriter {
	private static final String BACKUP_RENAME_ERROR="Unable to rename source to backup";
	private static final String TEMP_RENAME_ERROR="Unable to rename temp to source";
	
	/**
	 * {0} is the opening tag's contents, {1} the body and {2} the close tag. For example,
	 * ("Users", body, "/Users") gives "    <Users>\r\n" + body + "    </Users>\r\n\r\n". Each
	 * helper ends every entry with CRLF, so the close tag starts on a new line.
	 */
	private static final String SECTION_TEMPLATE="    <{0}>\r\n{1}"+
		"    <{2}>\r\n\r\n"; 
	private static final MessageFormat SECTION_FORMAT=new MessageFormat(SECTION_TEMPLATE);
	
    /**
     * Builds the Watermarking opening-tag text with its directory attribute, such as `Watermarking
     * ImageDirectory="img/"`. SECTION_FORMAT then wraps it in angle brackets.
     */
    private static final String IMAGE_DIR_TEMPLATE="{0} ImageDirectory=\"{1}\"";
    private static final MessageFormat IMAGE_DIR_FORMAT=new MessageFormat(IMAGE_DIR_TEMPLATE);
    
    private static final String LIST_SEPARATOR=",";
    private AccessControlManager manager;
    
    public AccessControlWriter(AccessControlManager manager) {
        this.manager=manager;
    }
    
    /**
     * Despite its name, this serializes the directory policies from getFolders and fills the
     * DirectoryPolicies section.
     */
    private String usersGroupsXml(AccessDatabase accessControlDatabase ) {
        StringBuffer xml=new StringBuffer(2048);
        Enumeration elements=accessControlDatabase.getFolders().elements();
        
        while(elements.hasMoreElements()) {
            xml.append(((DirectoryPolicy)elements.nextElement()).toString()).append("\r\n");
        }
       
        return xml.toString();
    }
    
    private String groupsXml(AccessDatabase accessControlDatabase ) {
        StringBuffer xml=new StringBuffer(2048);
        Enumeration elements=accessControlDatabase.getGroups().elements();
        
        while(elements.hasMoreElements()) {
            xml.append(((Group)elements.nextElement()).toString()).append("\r\n");
        }
        
        return xml.toString();
    }
    
    /**
     * Entries are cast to LocationInGroup, so any other type in this Vector throws
     * ClassCastException during the save.
     */
    private String locationsInGroupsXml(AccessDatabase accessControlDatabase ) {
        StringBuffer xml=new StringBuffer(512);
        Vector vec=accessControlDatabase.getAddressMappings();
        int s=0;
        
        s=vec.size();
        
        for (int i=0;i<s;i++) {
            xml.append(((LocationInGroup)vec.elementAt(i)).toString()).append("\r\n");        
        }
        
        return xml.toString();
    }
    
    private String locationsXml(AccessDatabase accessControlDatabase ) {
        StringBuffer xml=new StringBuffer(2048);
        Enumeration elements=accessControlDatabase.getLocations().elements();
        
        while(elements.hasMoreElements()) {
            xml.append(((AccessGroup)elements.nextElement()).toString()).append("\r\n");
        }
        
        return xml.toString();
    }
    
    private String usersInGroupsXml(AccessDatabase accessControlDatabase ) {
        StringBuffer xml=new StringBuffer(512);
        Vector vec=accessControlDatabase.getUserGroupList();
        int s=0;
        
        s=vec.size();
        
        for (int i=0;i<s;i++) {
            xml.append(((UserInGroup)vec.elementAt(i)).toString()).append("\r\n");
        }
        
        return xml.toString();
    }
    
    private String usersXml(AccessDatabase accessControlDatabase ) {
        StringBuffer xml=new StringBuffer(2048);
        Enumeration elements=accessControlDatabase.getAccessRules().elements();
        
        while(elements.hasMoreElements()) {
            xml.append(((User)elements.nextElement()).toString()).append("\r\n");
        }
        
        return xml.toString();
    }
    
    private String watermarkXml(WatermarkConfig config ) {
        StringBuffer xml=new StringBuffer(512);
        
        xml.append(config.toString());
        
        return xml.toString();
    }
    
    /**
     * Writes the whole document to a temp file before touching the live file, so a failure while
     * writing content leaves the live file and the backup as they were.
     */
    public void write(AccessDatabase accessControlDatabase ) throws IOException {
        File temp=null;
        BufferedWriter writer=null;
        FileOutputStream stream=null;
        OutputStreamWriter streamWriter=null;
        Random random=new Random();
        File source=null;
        File destination=null;
        String admin=manager.getImageDirectory();
        
        source=new File(admin+manager.ACCESS_CONTROL_FILE_NAME);
        destination=new File(admin+manager.BACKUP_FILE);
        // The temp file sits in the same directory as the live file, so the later renames stay
        // within one directory.
        temp=new File(admin+String.valueOf(Math.abs(random.nextInt())));
        stream=new FileOutputStream(temp);
        streamWriter=new OutputStreamWriter(stream);
        writer=new BufferedWriter(streamWriter);
        // The database's own toString output comes first, before any section.
        writer.write(accessControlDatabase.toString());
        
        // Users
        Object[] messageArguments= {
             manager.USERS_SECTION,
             usersXml(accessControlDatabase),
             manager.USERS_CLOSE_TAG
        };
        writer.write(SECTION_FORMAT.format(messageArguments));
        
		// Locations
		Object[] mArgs2= {
             manager.LOCATIONS_SECTION,
             locationsXml(accessControlDatabase),
             manager.LOCATIONS_CLOSE_TAG
        };
        writer.write(SECTION_FORMAT.format(mArgs2));
		
		// Groups
		Object[] mArgs3= {
             manager.GROUPS_SECTION,
             groupsXml(accessControlDatabase),
             manager.GROUPS_CLOSE_TAG
        };
		writer.write(SECTION_FORMAT.format(mArgs3));
	
		// UsersInGroups
		Object[] mArgs4= {
             manager.USERS_IN_GROUPS_SECTION,
             usersInGroupsXml(accessControlDatabase),
             manager.USERS_IN_GROUPS_CLOSE_TAG
        };
        writer.write(SECTION_FORMAT.format(mArgs4));
		
    	// LocationsInGroups
		Object[] mArgs5= {
             manager.LOCATIONS_IN_GROUPS_SECTION,
             locationsInGroupsXml(accessControlDatabase),
             manager.LOCATIONS_IN_GROUPS_CLOSE_TAG
        };
        writer.write(SECTION_FORMAT.format(mArgs5));
		
    	// DirectoryPolicies
    	Object[] mArgs6= {
             manager.DIRECTORY_POLICIES_SECTION,
             usersGroupsXml(accessControlDatabase),
             manager.DIRECTORY_POLICIES_CLOSE_TAG
        };
		writer.write(SECTION_FORMAT.format(mArgs6));
        
        //Watermark Section
        WatermarkConfig config=accessControlDatabase.getDefaultPolicy();
        // The directory is escaped here because it becomes an attribute value inside the opening
        // tag; the image entries are escaped by WatermarkConfig.toString.
        Object[] mArgs7= {manager.WATERMARKING_SECTION,StringUtil.escapeXml(config.getImageDirectory())};
		String sectionTag=IMAGE_DIR_FORMAT.format(mArgs7);
        Object[] mArgs8= {
              sectionTag,
              watermarkXml(config),
              manager.WATERMARKING_CLOSE_TAG
            };
        writer.write(SECTION_FORMAT.format(mArgs8));
        
        
        writer.write("</"+manager.ROOT_ELEMENT+">"); 
        
       
		// Flushing and closing before the renames makes sure every buffered character is in the
		// temp file and the handle is released.
		writer.flush();
		writer.close();
		
		// Any old backup is removed first so the live file can take its name; the result of delete
		// is not checked.
		if (destination.exists()) destination.delete();
		// On the first save no live file exists, so the backup step is skipped.
		if (source.exists()) {
			// If the live file cannot become the backup, the temp file is removed and the live
			// file is left untouched.
			if (!source.renameTo(destination)) {
				temp.delete();
				throw new IOException(BACKUP_RENAME_ERROR);
			}
		}
			
		// If this rename fails after the backup rename succeeded, the previous data exists only
		// under the backup name.
		if (!temp.renameTo(source)) {
			temp.delete();
			throw new IOException(TEMP_RENAME_ERROR);
		}

		temp.delete();
    }
}
