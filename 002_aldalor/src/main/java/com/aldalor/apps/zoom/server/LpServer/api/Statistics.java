/*
 * Aggregate timing and count figures, both overall and per name, with the names listed as a raw
 * Enumeration.
 */
package com.aldalor.apps.zoom.server.LpServer.api;

import java.util.Enumeration;

public interface Statistics {
   long getAverageTime();

   long getCount();

   /**
    * Returns a boxed Long, which can hold null, unlike the primitive getters here.
    */
   Long getLastTime();

   long getCountFor(String name);

   Enumeration getNames();

   long getMaxTime();

   long getMinTime();

   long getTotalTime();

   long getTotal();

   long getSize();
}
