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
		
	private static final String POLICY_TEMPLATE="        <DirectoryPolicy ImageDirectory=\"{0}\" Comments=\"{1}\" AllowAnonymous=\"{2}\">\r\n"+
		"{3}        </DirectoryPolicy>";	
	private static final MessageFormat POLICY_FORMAT=new MessageFormat(POLICY_TEMPLATE);
    private Vector locations;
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
        locations=new Vector(10);
    }
    
    public synchronized void addLocation(AccessPolicy policy) {
        int index=policy.getLevel();
        
        locations.ensureCapacity(index);
        locations.insertElementAt(policy,Math.min(index,locations.size()));
    }
	
	public Vector getLocations() {
		return locations;
	}
    
	public int getLocationCount() {
		return locations.size();
	}
	
	public AccessPolicy getLocation(int index) {
		if (locations.size()-1 < index)
			return null;
		
		return (AccessPolicy)locations.elementAt(index);
	}
	
	private String locationsText() {
        StringBuffer text=new StringBuffer(2048);
		
		for (int i=0;i<locations.size();i++) {
			AccessPolicy policy=(AccessPolicy)locations.elementAt(i);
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

	public synchronized boolean removeLocation(int index) {
		boolean result=true;
		
		locations.removeElementAt(index);
		
        int size=locations.size();
        
        if (size==0) result=false;
		
		return result;
	}
	
	public synchronized void setLocations(Vector value) {
		this.locations=value;
	}
	
	public synchronized void setLocation(int index,AccessPolicy policy) {
		locations.setElementAt(policy,index);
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

	public String toString() {
        Object[] messageArguments= {
            StringUtil.escapeXml(imageDirectory),
            StringUtil.escapeXml(comments),
			allowAnonymous ? "YES" : "NO",
            locationsText()
        };		
        return POLICY_FORMAT.format(messageArguments);
    }
}
