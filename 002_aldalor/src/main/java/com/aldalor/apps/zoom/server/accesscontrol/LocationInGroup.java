/*
 * Links one location name to one group name and writes the pair as a LocationInGroup element in
 * the LocationsInGroups section. The constructor turns null names into "".
 */
package com.aldalor.apps.zoom.server.accesscontrol;

import com.aldalor.apps.zoom.server.LpServer.StringUtil;

import java.text.MessageFormat;

/**
	* LocationInGroup.java
	*
	*/
public class LocationInGroup {
	private static final String LOCATION_IN_GROUP_TEMPLATE="        <LocationInGroup LocationName=\"{0}\" GroupName=\"{1}\"/>";
	private static final MessageFormat LOCATION_IN_GROUP_FORMAT=new MessageFormat(LOCATION_IN_GROUP_TEMPLATE);
    private String locationName="";
    private String groupName="";
    
    public LocationInGroup(String locationName, String groupName) {
		if (locationName!=null) {
			this.locationName=locationName;
		}
		
		if (groupName!=null) {
			this.groupName=groupName;
		}
	}
	
    /**
     * Both names must match exactly and case-sensitively. A null argument throws
     * NullPointerException, but the stored fields are never null.
     */
    public boolean matches(String locationName,String groupName) {
        return (locationName.equals(this.locationName) && groupName.equals(this.groupName));
    }
	
	public String getGroupName() {
		return groupName;
	}
	
	public String getLocationName() {
		return locationName;
	}
	    
    public String toString() {
       Object[] messageArguments= {
           StringUtil.escapeXml(locationName),
           StringUtil.escapeXml(groupName)
       };
       
       return LOCATION_IN_GROUP_FORMAT.format(messageArguments);
    }
}
