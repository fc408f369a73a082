/*
 * Read-only view of a licence: its key, product, version and counts, its validity period as
 * Calendar values, and several boolean status checks.
 */
package com.aldalor.apps.zoom.server.LpServer.api;

import java.util.Calendar;

public interface LicenseController {
   Calendar getEndTime();

   String getLicenseKey();

   int getLicenseCount();

   int getVersion();

   int getExpiryDays();

   String getProductName();

   Calendar getStartTime();

   int getMaxUsers();

   boolean isEnabled();

   boolean isExpired();

   boolean isTrial();

   boolean isValid();

   boolean isLocked();
}
