package com.aldalor.apps.zoom.server.LpServer.api;

import com.aldalor.apps.zoom.server.LpServer.listener.CacheListener;

/**
 * Cache keyed by String holding Identified entries, with counters and cache listeners.
 */
public interface CacheController {
   /**
    * Returns a boolean, so callers can tell whether the entry was taken.
    */
   boolean addElement(String key, Identified entry);

   void clearCache();

   int getCurrentSize();

   int getMaxSize();

   long getClearedTime();

   long getRequestCount();

   long getFoundCount();

   boolean closeImage(String key);

   void closeImages();

   /**
    * getCacheElement and removeCacheElement both look up by key and return an Identified.
    */
   Identified getCacheElement(String key);

   void addCacheListener(CacheListener listener);

   boolean isCaching();

   Identified removeCacheElement(String key);

   boolean removeCacheListener(CacheListener listener);
}
