/*
 * Access group that adds an admin-permission flag to the name, comment and enabled state kept in
 * AccessEntry, and is written as a self-closing Group element in the Groups section.
 * User.checkGroupAdmin grants admin status only for groups that are both enabled and allowAdmin.
 */
package com.aldalor.apps.zoom.server.accesscontrol;

import com.aldalor.apps.zoom.server.LpServer.StringUtil;

import java.text.MessageFormat;

/**
	* Group.java
	*
	*/
public class Group extends AccessEntry {
	
	private static final String GROUP_TEMPLATE="        <Group GroupName=\"{0}\" "+
	"Comments=\"{1}\" AllowAdmin=\"{2}\" Enabled=\"{3}\"/>";
	private static final MessageFormat GROUP_FORMAT=new MessageFormat(GROUP_TEMPLATE);
    
	private boolean allowAdmin=false;
    
    public Group(String groupName, String comments, boolean allowAdmin,boolean enabled) {
        super(groupName,comments,enabled);
        this.allowAdmin=allowAdmin;
    }
    
    public String getGroupName(){
        return this.getName();
    }
    
    public boolean isAllowAdmin() {
        return allowAdmin;
    }
    
    public synchronized void setAllowAdmin(boolean value) {
        this.allowAdmin=value;
    }
    
    /**
     * This override and setEnabled only add synchronization on this Group around the AccessEntry
     * setters.
     */
    public synchronized void setComment(String comment) {
        super.setComment(comment);
    }
    
    public synchronized void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }
	/**
	* ToString 
	*/
    public String toString() {
       // The name and comment are XML-escaped, and both flags are written as YES or NO.
       Object[] messageArguments= {
           StringUtil.escapeXml(getName()),
           StringUtil.escapeXml(this.getComment()),
           allowAdmin ? "YES" :"NO",
           isEnabled() ?"YES" :"NO"
           
       };
       
       return GROUP_FORMAT.format(messageArguments);
    }
}
