/*
 * Holds the access settings for one image directory: comments, an anonymous-access flag, a
 * watermark flag and an ordered Vector of AccessPolicy entries placed by level. toString renders
 * it as a DirectoryPolicy element whose body is each policy's toString on its own line. The writer
 * emits these elements in the DirectoryPolicies section.
 */
package com.aldalor.apps.zoom.server.accesscontrol;

import com.aldalor.apps.zoom.server.LpServer.StringUtil;

import java.text.MessageFormat;
import java.util.Vector;

/**
	* DirectoryPolicy.java
	*
	*/
public class DirectoryPolicy {

	public static final String BACKSLASH="\\";
	public static final String DOUBLE_BACKSLASH="\\\\";
	public static final String SLASH="/";
		
	/**
	 * {2} takes YES or NO, and {3} takes the policy lines, each already ending in CRLF.
	 */
	private static final String POLICY_TEMPLATE="        <DirectoryPolicy ImageDirectory=\"{0}\" Comments=\"{1}\" AllowAnonymous=\"{2}\">\r\n"+
		"{3}        </DirectoryPolicy>";	
	private static final MessageFormat POLICY_FORMAT=new MessageFormat(POLICY_TEMPLATE);
    private Vector policies;
    private String imageDirectory="";
	private String comments="";
	private boolean allowAnonymous=false;
	private boolean watermarkEnabled =false;
	
	public DirectoryPolicy(String imageDirectory, String comments,boolean allowAnon) {
        if (imageDirectory!=null) {
        	this.imageDirectory=imageDirectory;
        }
        
        if (comments!=null) {
        	this.comments=comments;
        }
		this.allowAnonymous=allowAnon;
        policies=new Vector(10);
    }
    
    public synchronized void addPolicy(AccessPolicy policy) {
        int index=policy.getLevel();
        
        policies.ensureCapacity(index);
        // The insert position is the policy's level, limited to the current size. With two
        // policies stored, adding level 5 appends at index 2, and adding level 0 puts it first and
        // shifts the others. Index equals level only when levels arrive densely in ascending
        // order. ensureCapacity changes capacity, not size.
        policies.insertElementAt(policy,Math.min(index,policies.size()));
    }
	
	public Vector getPolicies() {
		return policies;
	}
    
	public int getPolicyCount() {
		return policies.size();
	}
	
	/**
	 * Returns null for an index past the end; a negative index still throws from elementAt.
	 */
	public AccessPolicy getPolicy(int index) {
		if (policies.size()-1 < index)
			return null;
		
		return (AccessPolicy)policies.elementAt(index);
	}
	
	private String policiesText() {
        StringBuffer text=new StringBuffer(2048);
		
		for (int i=0;i<policies.size();i++) {
			AccessPolicy policy=(AccessPolicy)policies.elementAt(i);
			text.append(policy.toString()).append("\r\n");
		}
		
		return text.toString();
	}
	
	private boolean isSameDirectory(String imageDir) {
		return (imageDir==imageDirectory);
	}

	public String getComments(){
		return comments;
	}
	
	public String getImageDirectory() {
		return imageDirectory;
	}
	
	public boolean isAllowAnonymous() {
		return allowAnonymous;
	}
	
	public boolean isWatermarkEnabled() {
		return watermarkEnabled;
	}

	/**
	 * Returns false when the removal leaves no policies, true otherwise. An out-of-range index
	 * throws.
	 */
	public synchronized boolean removePolicy(int index) {
		boolean result=true;
		
		policies.removeElementAt(index);
		
        int size=policies.size();
        
        if (size==0) result=false;
		
		return result;
	}
	
	/**
	 * Stores the given Vector itself, so later changes the caller makes to it show up here.
	 */
	public synchronized void setPolicies(Vector value) {
		this.policies=value;
	}
	
	public synchronized void setPolicy(int index,AccessPolicy policy) {
		policies.setElementAt(policy,index);
	}
	
	public void setAllowAnonymous(boolean allowAnonymous) {
		this.allowAnonymous=allowAnonymous;
	}
	
	public synchronized void setComments(String comments){
    	if (comments!=null){ 
       		this.comments=comments;
     	}
    }

	protected void enableWatermark() {
		this.watermarkEnabled=true;
	}

	/**
	 * The constructor and setComments replace null with "", so escapeXml always receives non-null
	 * text here.
	 */
	public String toString() {
        Object[] messageArguments= {
            StringUtil.escapeXml(imageDirectory),
            StringUtil.escapeXml(comments),
			allowAnonymous ? "YES" : "NO",
            policiesText()
        };		
        return POLICY_FORMAT.format(messageArguments);
    }
}
