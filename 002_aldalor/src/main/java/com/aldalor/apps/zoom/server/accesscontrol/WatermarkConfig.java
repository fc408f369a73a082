/*
 * Lists watermark image file names in numbered slots under one image directory and writes each
 * filled slot as a WatermarkImage element. The setters take 1-based indexes and grow the Vector as
 * needed, and toString writes each slot with ImageId equal to its 1-based position.
 */
package com.aldalor.apps.zoom.server.accesscontrol;

import com.aldalor.apps.zoom.server.LpServer.StringUtil;

import java.text.MessageFormat;
import java.util.Vector;

/**
	* WatermarkConfig.java
	*
	*/
public class WatermarkConfig {

	private static final String WATERMARK_TEMPLATE="        <WatermarkImage ImageId=\"{0}\" Filename=\"{1}\"/>\r\n";
    private static final MessageFormat WATERMARK_FORMAT=new MessageFormat(WATERMARK_TEMPLATE);
	
    private String imageDirectory="";
    private Vector images;
    
    public WatermarkConfig() {
		images=new Vector(10);
    }
   
   /**
    * The index is 1-based. Setting index 3 on an empty list grows it to size 3 with nulls and
    * fills slot 2. Index 0 throws because slot -1 does not exist.
    */
   public synchronized void setImage(int index, String name) {
		int size=0;
		
		size=images.size();
		if (index>size)
			images.setSize(index);
		images.setElementAt(name,index-1);
   }
   
    public String getImageDirectory() {
    	return imageDirectory;
    }
	
	public Vector getImages() {
		return images;
	}
	
	/**
	 * Each path is the normalized directory plus the stored name; empty slots stay null in the
	 * returned array.
	 */
	public String[] getImagePaths() {
		int size=getImageCount();
		String[] images=new String[size];
		
		for (int i=0;i<size;i++) {
			if (this.images.elementAt(i)!=null)
				images[i]=imageDirectory+(String)this.images.elementAt(i);
		}
		
		return images;
	}
	
	public int getImageCount() {
		return images.size();
	}
    
    public synchronized void setImageDirectory(String value) {
    	if (value!=null){
    		imageDirectory=StringUtil.normalizeDirPath(value);
    	}
    }
    
    /**
     * Works like setImage, except that "" is stored as null so toString skips that slot. A null
     * value throws NullPointerException.
     */
    public synchronized void setImageAt(int index, String value) {
		int size=0;
		
		size=images.size();
		if (index>size)
			images.setSize(index);
		if (value.equals(""))
			images.setElementAt(null,index-1);
		else
			images.setElementAt(value,index-1);
    }
    
    /**
     * Only filled slots are written, and ImageId is the slot plus one. Slots 0 and 2 filled give
     * ImageId 1 and ImageId 3.
     */
    public String toString() {
		StringBuffer text=new StringBuffer(256);
		String image=null;
		for (int i=0;i<images.size();i++) {
			image=(String)images.elementAt(i);
			
			if (image!=null) {
				Object[] messageArguments= {
                    new Integer(i+1),
                    StringUtil.escapeXml(image)
                    
                   };
                text.append(WATERMARK_FORMAT.format(messageArguments));	
			}
		}
		
		return text.toString();
    }
}
