/*
 * Holds a location, given by a name, an IPv4 address and a subnet mask, and tests remote addresses
 * against it. The address and mask are kept as strings, and computeNetwork turns them into integer
 * values. matchesIp compares a remote address with those precomputed values. toString writes the
 * entry as a Location XML element.
 */
package com.aldalor.apps.zoom.server.accesscontrol;

import com.aldalor.apps.zoom.server.LpServer.StringUtil;
import com.aldalor.apps.zoom.server.LpServer.util.IpAddress;

import java.text.MessageFormat;

/**
 * Defines a location associated with image delivery request.
 * It can be a host IP address or a subnet.
 */
public class AccessGroup extends AccessEntry {
    /**
     * Used whenever the constructor receives a null or empty mask, so a location given only an
     * address covers its whole /24 subnet.
     */
    private static final String DEFAULT_SUBNET_MASK = "255.255.255.0";

    private static final String LOCATION_TEMPLATE =
        "    <Location LocationName=\"{0}\" IpAddress=\"{1}\" SubnetMask=\"{2}\" Comments=\"{3}\" Enabled=\"{4}\"/>";
    private static final MessageFormat LOCATION_FORMAT = new MessageFormat(LOCATION_TEMPLATE);

	private String ipAddress = "";
	private String subnetMask = DEFAULT_SUBNET_MASK;

    /** network value (for performance) */
    private int networkValue = 0;
	private int subnetMaskValue = 0;


	public AccessGroup(String locationName, String ipAddress, String subnetMask, String comment,
	boolean enabled) {
		super(locationName, comment, enabled);
		if (ipAddress != null) {
            this.ipAddress = ipAddress;
        }

        if (subnetMask != null && !subnetMask.equals("")) {
        	this.subnetMask = subnetMask;
        }
	}

    /**
     * Computes the masked network from the stored address and mask. The setters do not call this,
     * so it must run again after an address or mask change and before matchesIp is used.
     */
    protected void computeNetwork() {
        this.subnetMaskValue = IpAddress.parseIpv4(this.subnetMask);
        this.networkValue = IpAddress.parseIpv4(this.ipAddress);
        this.networkValue = (this.networkValue & this.subnetMaskValue);
        }


        public boolean matchesIp(String remoteIpAddress) {
            int ip = IpAddress.parseIpv4(remoteIpAddress);
        return (this.networkValue == (ip & this.subnetMaskValue));
        }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getDisplayName() {
        return getName();
    }

    public String getSubnetMask() {
        return subnetMask;
    }

	public synchronized void setComment(String comment) {
		super.setComment(comment);
	}

    public synchronized void setIpAddress(String server) {
        if (server != null) {
        	ipAddress = server;
        }
    }

	public synchronized void setEnabled(boolean isEnabled) {
		super.setEnabled(isEnabled);
	}


    /**
     * @param mask subnet mask.
     */
    public synchronized void setSubnetMask(String mask) {
        // Unlike the constructor, this stores an empty mask as it is instead of using the default.
        if (mask != null) {
            subnetMask = mask;
        }
	}    


	public String toString() {
		// The name and comment are escaped (quotes, backslashes, line breaks). The address and mask are written as stored.
		Object[] args = {
				StringUtil.escapeXml(getName()),
				ipAddress, subnetMask,
				StringUtil.escapeXml(getComment()),
				isEnabled() ? "YES" : "NO"
		};
        return LOCATION_FORMAT.format(args);
    }
}
