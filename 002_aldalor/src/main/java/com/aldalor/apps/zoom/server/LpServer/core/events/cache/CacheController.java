package com.aldalor.apps.zoom.server.LpServer.core.events.cache;

import com.aldalor.apps.zoom.server.LpServer.Module.NativeInterface;
import com.aldalor.apps.zoom.server.LpServer.Module.ServerCache;
import com.aldalor.apps.zoom.server.LpServer.Module.ServerGateway;
import com.aldalor.apps.zoom.server.LpServer.Module.SysLog;
import com.aldalor.apps.zoom.server.LpServer.api.Identified;
import com.aldalor.apps.zoom.server.LpServer.events.EventSupport;
import com.aldalor.apps.zoom.server.LpServer.session2.SessionManager;
import com.aldalor.apps.zoom.server.LpServer.core.controllers.state.NativeBridge;
import com.aldalor.apps.zoom.server.LpServer.util.CacheKey;
import com.aldalor.apps.zoom.server.LpServer.listener.CacheListener;

import java.util.Enumeration;

/**
 * Wraps an optional ServerCache; until createCache runs, or after shutdown, every accessor answers
 * false, null or zero instead of throwing.
 */
public class CacheController extends EventSupport implements com.aldalor.apps.zoom.server.LpServer.api.CacheController {

  private ServerCache cache;

  public CacheController() {
  }

  public boolean addElement(CacheKey cacheKey, Identified identified) {
    if (cache != null) {
      return cache.AddCacheElement(cacheKey, identified);
    } else {
      return false;
    }
  }

  public Identified getElement(CacheKey cacheKey) {
    if (cache != null) {
      return cache.GetCacheElement(cacheKey);
    } else {
      return null;
    }
  }

  public void fireCacheCleared(CacheSnapshot snapshot) {
    // No event is sent when there is no cache or no listener, so the debug line is skipped too.
    if ((cache != null) && (getListenerCount() > 0)) {
      SysLog.WriteDebugLog("Clear Cache Event.");
      Enumeration enumeration = getListeners();
      while (enumeration.hasMoreElements()) {
        CacheListener listener = (CacheListener) enumeration.nextElement();
        listener.cacheCleared(snapshot);
      }
    }
  }

  public void createCache() {
    cache = new ServerCache();
  }

  /**
   * Clears the cache before stopping it so listeners still get the final statistics, then drops it
   * so later calls see no cache; native images are closed even if no cache existed.
   */
  public void shutdown() {
    if (cache != null) {
      clearCache();
      if (cache.isAlive()) {
        cache.stop();
      }
      cache = null;
    }
    closeImages();
  }

  /**
   * Add an element to the cache under the name provided
   * @param key the name under which the element is cached
   * @param identified the element to be cached
   * @return the cache's result, false when there is no cache
   */
  public boolean addElement(String key, Identified identified) {
    if (cache != null) {
      return cache.addCacheElement(key, identified);
    } else {
      return false;
    }
  }

  public void addCacheListener(CacheListener cacheListener) {
    addListener(cacheListener);
  }


  /**
   * Clear the cache if it is caching and notify the listeners
   * with the cache statistics
   */
  public void clearCache() {
    if ((cache != null) && cache.IsCaching()) {
      cache.ClearCache();
      // Statistics are read after ClearCache, so they reflect the cache right after clearing.
      CacheSnapshot snapshot = new CacheSnapshot(getCurrentSize(), getClearedTime(), getRequestCount(), getFoundCount());
      fireCacheCleared(snapshot);
    }
  }

  /**
   * Close all the images held by the native interface
   */
  public void closeImages() {
    // The returned state controller is not used; the call is kept ahead of getting the native
    // interface.
    ServerGateway.getStateController();
    // get the native bridge
    NativeInterface nativeInterface = NativeBridge.getNativeInterface();
    if (nativeInterface != null) {
      nativeInterface.CloseImages();
    }
  }

  /**
   * Close image with the key provided
   * @param key2 the key to image to be closed for
   * @return true on success and false otherwise
   */
  public boolean closeImage(String key2) {
    // Stays -1 when there is no native interface, so the method then returns false and nothing is
    // flushed.
    int ret = -1;
    ServerGateway.getStateController();
    NativeInterface nativeInterface = NativeBridge.getNativeInterface();
    if (nativeInterface != null) {
      SessionManager sessionManager = ServerGateway.getSessionImageController();
      // The caller's key is swapped for the resolved one, and that resolved key is also the name
      // flushed from the cache.
      key2 = sessionManager.resolveKey(key2);
      ret = nativeInterface.CloseImage(key2);
    }
    // The cached object is flushed only after the native close reports 0; a failed close leaves
    // the cache entry in place.
    if (ret == 0 && cache != null) {
      cache.FlushObjectByName(key2);
    }

    return ret == 0;
  }

  public Identified getCacheElement(String key) {
    if (cache != null) {
      return cache.getCacheElement(key);
    }
    return null;
  }

  public long getClearedTime() {
    if (cache != null) {
      return cache.GetClearedTime();
    } else {
      return 0L;
    }
  }

  public int getCurrentSize() {
    if (cache != null) {
      return cache.GetCurrSize();
    } else {
      return 0;
    }
  }

  public long getFoundCount() {
    if (cache != null) {
      return cache.GetFoundCount();
    } else {
      return 0L;
    }
  }

  public int getMaxSize() {
    if (cache != null) {
      return cache.GetMaxSize();
    } else {
      return 0;
    }
  }

  public long getRequestCount() {
    if (cache != null) {
      return cache.GetRequestCount();
    } else {
      return 0L;
    }
  }

  public boolean isCaching() {
    if (cache != null) {
      return cache.IsCaching();
    } else {
      return false;
    }
  }

  /**
   * Remove element from the cache of the name specified returning it to the user
   * @param name the name under which element to be found and removed from the cache
   * @return the element which was removed from the cache, null if nothing was removed
   */
  public Identified removeCacheElement(String name) {
    if (cache != null) {
      return cache.removeCacheElement(name);
    } else {
      return null;
    }
  }

  public boolean removeCacheListener(CacheListener cacheListener) {
    return removeListener(cacheListener);
  }
}
