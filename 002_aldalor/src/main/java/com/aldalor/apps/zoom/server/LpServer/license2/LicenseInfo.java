/*
 * Holds the product, version, customer, site, contact and module values that KeyValidator uses for
 * key checksums and the fallback start date.
 */
package com.aldalor.apps.zoom.server.LpServer.license2;

import java.util.Vector;

public class LicenseInfo {
    private String customer, site, contact, productName, version;
    private Vector modules;
    private int hashValue;

    private static final int HASH_MODULUS = 1000000;

    /**
     * Always stores the recomputed hash, not the caller's value. A negative hashValue skips the
     * comparison, and any other mismatch throws. The product name and modules are not part of the
     * hash, and a null string joins the text as "null".
     */
    public LicenseInfo(String productName, String version, String customer, String site, String contact, Vector modules, int hashValue) throws LicenseInvalidException{
        int validationValue = KeyValidator.computeHash(version + customer + site + contact, HASH_MODULUS);
        this.productName = productName;
        this.version = version;
        this.customer = customer;
        this.site = site;
        this.contact = contact;
        this.modules = modules;
        this.hashValue = validationValue;
		if (hashValue >= 0 && hashValue != validationValue)
			throw new LicenseInvalidException("Invalid Properties HashValue");
    }

    public String getSite(){return site; }

    public Vector getModules() {return modules; }

    public int getHashValue() {return hashValue; }

    public String getVersion() {return version; }

    public String getContact() {return contact; }

    public String getProductName() {return productName; }

    public String getCustomer() {return customer; }
}
