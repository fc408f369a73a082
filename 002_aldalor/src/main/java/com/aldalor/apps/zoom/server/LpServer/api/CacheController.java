package com.aldalor.apps.zoom.server.LpServer.api;

import com.aldalor.apps.zoom.server.LpServer.listener.CacheListener;

/**
 * Cache keyed by String holding Identified entries, with byte accounting and listener membership
 * checks.
 */
public interface CacheController {
   /**
    * Returns a boolean, so callers can tell whether the entry was taken.
    */
   boolean add(String key, Identified entry);

   void clear();

   int getCount();

   int getEvictions();

   long getMaxBytes();

   long getTotalBytes();

   long getUsedBytes();

   boolean contains(String key);

   void flush();

   /**
    * getEntry and find both look up by key and return an Identified, and contains answers presence
    * alone.
    */
   Identified getEntry(String key);

   void removeListener(CacheListener listener);

   boolean isEnabled();

   Identified find(String key);

   boolean containsListener(CacheListener listener);
}
