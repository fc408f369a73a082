/*
 * User account built on AccessEntry, which keeps the user id, comment and enabled state. It stores
 * only a hex hash of the password, a full name and a verify-location value. The first constructor
 * hashes a plain password, and the second takes an already stored hash. matchesPassword hashes its
 * input before comparing, while matchesLogin compares its input with the stored hash directly.
 * checkGroupAdmin marks the user as an administrator from its groups in an AccessDatabase.
 * toString writes the user as a User element in the Users section.
 */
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
    
	/**
	 * Holds "" when no usable password was given; otherwise it holds the hex text from
	 * hashPassword, or whatever hash the second constructor received.
	 */
	private String passwordHash = "";
    private String fullName="";
    private String verifyLocation="";
    private boolean inAdminGroup=false;
    
    /**
	* User
	*/
	public User(String userId, String password,String fullName,String verifyLocation,String comment,boolean enabled) {
		super(userId,comment,enabled);
        
        passwordHash=hashPassword(password);
    	if (fullName!=null){ 
       		this.fullName=fullName;
     	}	
     	if (verifyLocation!=null) {
   	   		this.verifyLocation=verifyLocation;
     	}
	}
	
	/**
	 * A null or blank stored hash is turned into "", so the field is never null.
	 */
	public User(String userId, String passwordHash,String fullName,String verifyLocation,String comment,boolean enabled, boolean inAdminGroup) {
		super(userId,comment,enabled);
        
        if (passwordHash==null || passwordHash.trim().equals("")) passwordHash="";
        this.passwordHash=passwordHash;
    	if (fullName!=null){ 
       		this.fullName=fullName;
     	}	
     	if (verifyLocation!=null) {
   	   		this.verifyLocation=verifyLocation;
     	}
	}
	/**
	* Returns the hex hash code of the given value, or "" when it is null or blank
	*/
    private String hashPassword(String password) {
        String hashCode="";
        CacheKey cacheKey=null;
        
        // A null or blank password yields ""; otherwise the hash is the CacheKey hashCode printed
        // as unpadded lowercase hex.
        if (!(password==null || password.trim().equals(""))) {
            cacheKey=new CacheKey(password);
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
		// Group names with no matching group are skipped. The flag is only ever set to true here,
		// never cleared, so calling again after a group loses admin rights leaves it true.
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
	* matchesPassword 
	*/
    public boolean matchesPassword(String password) {
        return hashPassword(password).equals(passwordHash);
    }

    /**
     * The second argument is compared with the stored hash as it is, not hashed, so callers pass a
     * hash value. A null userId or password throws NullPointerException.
     */
    public boolean matchesLogin(String userId,String password) {
        return (userId.equals(this.getName()) && password.equals(this.passwordHash));
	}
	
    public String getFullName(){
        return fullName;
    }
    
    public String getPasswordHash(){
        return passwordHash;
    }
    
    public String getUserId(){
        return getName();
    }
    
    public String getVerifyLocation(){
        return verifyLocation;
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

    public synchronized void setPassword(String password){
        passwordHash=hashPassword(password);
    }

    public synchronized void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    public synchronized void setVerifyLocation(String verifyLocation) {
    	if (verifyLocation!=null){ 
       		this.verifyLocation=verifyLocation;
     	}
    }
    
    /**
     * toString
     */
     public String toString() {
       // The password hash is written without escaping, while the other text values are escaped.
       Object[] messageArguments= {
           StringUtil.escapeXml(getName()),
           StringUtil.escapeXml(fullName),
           StringUtil.escapeXml(this.getComment()),
           passwordHash,
           StringUtil.escapeXml(verifyLocation),
           isEnabled() ? ConfigValues.YES : ConfigValues.NO
           };
           return USER_FORMAT.format(messageArguments);
    }
}
