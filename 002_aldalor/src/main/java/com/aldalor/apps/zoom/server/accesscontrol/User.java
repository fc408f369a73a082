package com.aldalor.apps.zoom.server.accesscontrol;

import com.aldalor.apps.zoom.server.LpServer.StringUtil;
import com.aldalor.apps.zoom.server.LpServer.util.CacheKey;
import com.aldalor.apps.zoom.server.settings.ConfigValues;

import java.text.MessageFormat;
import java.util.Vector;

/**
	* User.java
	*
	*/
public class User extends AccessEntry {
	
	private static final String USER_TEMPLATE="        <User UserId=\"{0}\" FullName=\"{1}\" "+
		"Comments=\"{2}\" Password=\"{3}\" VerifyLocation=\"{4}\" Enabled=\"{5}\"/>";
	private static final MessageFormat USER_FORMAT=new MessageFormat(USER_TEMPLATE);
    
	private String verifyLocationHash = "";
    private String fullName="";
    private String comments="";
    private boolean inAdminGroup=false;
    
    /**
	* User
	*/
	public User(String userId, String password,String fullName,String comments,String comment,boolean enabled) {
		super(userId,comment,enabled);
        
        verifyLocationHash=hashLocation(password);
    	if (fullName!=null){ 
       		this.fullName=fullName;
     	}	
     	if (comments!=null) {
   	   		this.comments=comments;
     	}
	}
	
	public User(String userId, String verifyLocationHash,String fullName,String comments,String comment,boolean enabled, boolean inAdminGroup) {
		super(userId,comment,enabled);
        
        if (verifyLocationHash==null || verifyLocationHash.trim().equals("")) verifyLocationHash="";
        this.verifyLocationHash=verifyLocationHash;
    	if (fullName!=null){ 
       		this.fullName=fullName;
     	}	
     	if (comments!=null) {
   	   		this.comments=comments;
     	}
	}
	/**
	* Returns the hex hash code of the given value, or "" when it is null or blank
	*/
    private String hashLocation(String ipLocation) {
        String hashCode="";
        CacheKey cacheKey=null;
        
        if (!(ipLocation==null || ipLocation.trim().equals(""))) {
            cacheKey=new CacheKey(ipLocation);
            hashCode=Integer.toHexString(cacheKey.hashCode());
        }
        return hashCode;
    }

	/**
	* Marks this user as in the administration group when one of its groups
	* is enabled and allows administration
	*
	*@param  db
	*/
	protected void checkGroupAdmin(AccessDatabase db) {
		Vector groups=db.getUserGroupNames(this.getName());
		int size=groups.size();
		Group group;
		
		for (int i=0;i<size;i++) {
			group=db.getGroup((String)groups.elementAt(i));
			if ((group!=null) && (group.isAllowAdmin()) && (group.isEnabled())) {
				inAdminGroup=true;
				break;
			} 
		}
		
	}
	
	/**
	* matchesLocation 
	*/
    public boolean matchesLocation(String ipLocation) {
        return hashLocation(ipLocation).equals(verifyLocationHash);
    }

    public boolean matchesLogin(String userId,String password) {
        return (userId.equals(this.getName()) && password.equals(this.verifyLocationHash));
	}
	
    public String getFullName(){
        return fullName;
    }
    
    public String getVerifyLocationHash(){
        return verifyLocationHash;
    }
    
    public String getUserId(){
        return getName();
    }
    
    public String getComments(){
        return comments;
    }
	
	public boolean isInAdminGroup() {
		return inAdminGroup;
	}
	
    public synchronized void setComment(String comment) {
        super.setComment(comment);
    }
    

    public synchronized void setFullName(String fullName){
    	if (fullName!=null){ 
       		this.fullName=fullName;
     	}
    }

    public synchronized void setVerifyLocation(String ipLocation){
        verifyLocationHash=hashLocation(ipLocation);
    }

    public synchronized void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    public synchronized void setComments(String comments) {
    	if (comments!=null){ 
       		this.comments=comments;
     	}
    }
    
    /**
     * toString
     */
     public String toString() {
       Object[] messageArguments= {
           StringUtil.escapeXml(getName()),
           StringUtil.escapeXml(fullName),
           StringUtil.escapeXml(this.getComment()),
           verifyLocationHash,
           StringUtil.escapeXml(comments),
           isEnabled() ? ConfigValues.YES : ConfigValues.NO
           };
           return USER_FORMAT.format(messageArguments);
    }
}
