/*
 * Keeps a bounded cache of Identified values keyed by CacheKey, each wrapped in a QueueEntry, and
 * runs a background thread that evicts rarely used entries. Adds and lookups run on the callers'
 * threads under this object's monitor. When an add would pass the byte or entry limit,
 * CleanupCache sets cleanupPending and wakes the thread blocked in run, which calls evictEntries
 * and then clears the flag. While the flag is set, adds and removals are refused. Each add and hit
 * raises an entry's access count by accessStamp, and eviction lowers the counts it keeps, so the
 * count works as a recency score.
 */
package com.aldalor.apps.zoom.server.LpServer.Module;

import com.aldalor.apps.zoom.server.LpServer.properties.PropertiesManager;
import com.aldalor.apps.zoom.server.LpServer.core.queue.QueueEntry;
import com.aldalor.apps.zoom.server.LpServer.util.CacheKey;
import com.aldalor.apps.zoom.server.LpServer.api.Identified;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;

/**
 * The thread is started by the constructor whether or not caching is on, and run returns at once
 * when it is off.
 */
public class ServerCache extends Thread {

	private static final int ENTRY_SIZE_DIVISOR = 1000;
	private static final int DEFAULT_CACHE_SIZE_MB = 10;
	private static final int DEFAULT_SIZE_MB_ON_ERROR = 10;
	private static final int HASHTABLE_CAPACITY_PERCENT = 140;  // percent of maxEntries
	private static final int DEFAULT_LOAD_FACTOR = 75;
	private static final int CLEANUP_THREAD_PRIORITY = Thread.NORM_PRIORITY;

	private PropertiesManager propertyController;
	private boolean enabled;
	private boolean cleanupPending;
	private Hashtable entries;
	private int currentSize;
	private int maxSize;
	private int cleanupTargetSize;    // loadFactor% of maxSize
	private int maxElementSize;    // 10% of maxSize
	private int maxEntries;
	private int cleanupTargetEntries;    // loadFactor% of maxEntries
	/**
	 * This is the amount added to an entry's access count on each add and each hit. It is read
	 * once from Environment.GetRequestFactor.
	 */
	private int accessStamp;
	private int hashtableCapacity;
	private long requestCount;
	private long foundCount;
	private long clearedTime;
	/**
	 * This monitor is used only for the wait/notify handshake between CleanupCache and run.
	 */
	private Object cleanupObject = new Object();

	public ServerCache () {
		super ("cache cleanup");
		setPriority(CLEANUP_THREAD_PRIORITY);
		propertyController = ServerGateway.getPropertyController();
		String s = propertyController.getProperty("MGIServer.Cache");
		// Only the value ON, in any letter case, enables the cache. With it off, the add, get,
		// remove and flush methods return false, null or nothing, and the limits below stay zero.
		enabled = s != null && s.equalsIgnoreCase("ON");
		if (enabled) {
			SysLog.WriteInformativeLog(
					"Zoom Server cache initialized",
					5001);

			int defaultCacheSize = DEFAULT_CACHE_SIZE_MB;
			String propvalue =
					propertyController.getProperty(
							"MGIServer.Cache.Size");
			if (propvalue != null) {
				try {
					defaultCacheSize = Integer.parseInt(propvalue);
				} catch (NumberFormatException e) {
					defaultCacheSize = DEFAULT_SIZE_MB_ON_ERROR;
					SysLog.WriteWarningLog(
							"Cache size invalid. Server will use default value, "
								+ defaultCacheSize
								+ "MB",
							4010);
				}
			}

			int loadFactor = DEFAULT_LOAD_FACTOR;
			propvalue =
					propertyController.getProperty(
							"MGIServer.Cache.LoadFactor");

			if (propvalue != null) {
				try {
					loadFactor = Integer.parseInt(propvalue);
				} catch (NumberFormatException e) {
					loadFactor = DEFAULT_LOAD_FACTOR;
					SysLog.WriteWarningLog(
							"Cache load factor invalid. Server will use default value, "
								+ loadFactor
								+ "%",
							4011);
				}
			}

			// The L suffixes keep the products in long, so they do not overflow int before
			// dividing. If GetByteFactor returned 1, 10 MB at load factor 75 would give maxSize
			// 10485760, cleanupTargetSize 7864320, maxElementSize 1048576, maxEntries 10485,
			// cleanupTargetEntries 7863 and hashtableCapacity 14679.
			maxSize = (int) ((defaultCacheSize * 1024L * 1024L) / Environment.GetByteFactor());
			cleanupTargetSize = (int) (maxSize * loadFactor/100L);
			maxElementSize = (int) (maxSize * 10L/100L);
			maxEntries = (int) (maxSize / ((long) ENTRY_SIZE_DIVISOR));
			cleanupTargetEntries = (int) (maxEntries * loadFactor/100L);
			accessStamp = Environment.GetRequestFactor();
			hashtableCapacity = (int) (maxEntries * HASHTABLE_CAPACITY_PERCENT / 100L);
			// ClearCache builds the table from hashtableCapacity, so it must run after that value
			// is computed.
			ClearCache();
			cleanupPending = false;
		}
		start();
	}

	/**
	 * Returns true only when the value was stored. An add is refused if the value is larger than
	 * maxElementSize or a cleanup is pending. It is also refused if it would pass either limit,
	 * and that case requests a cleanup so that later adds can succeed.
	 */
	public boolean AddCacheElement (CacheKey key, Identified value) {

		if (!enabled)
			return false;

		int length = value.getIndex();

		if (length > maxElementSize)
			return false;

		QueueEntry entry = new QueueEntry(key, value);

		synchronized(this) {
			if (cleanupPending)
				return false;

			// For example, with maxSize 1000 and currentSize 950, an entry of length 60 gives
			// 1010, which is over the limit. Cleanup is requested and this entry is dropped, not
			// stored.
			if (length + getCurrentSize() > maxSize
			||  entries.size() >= maxEntries) {
				CleanupCache();
				return false;
			}

			// put replaces any entry under the same key. currentSize first counts the new length,
			// and the old entry's getLength is taken back out below.
			QueueEntry previous = (QueueEntry)entries.put(key, entry);
			incrementSize(length);
			entry.addBytes(accessStamp);

			// a replaced entry hands its size and access count over to the new one
			if (previous != null) {
				decrementSize(previous.getLength());
				entry.addBytes(previous.getBytes());
			}

			return true;
		}
	}

	/**
	 * This takes this object's lock and then cleanupObject's, the same order used when
	 * AddCacheElement calls in. If run is not waiting yet, the flag makes it skip its next wait,
	 * so the request is not lost.
	 */
	public synchronized void CleanupCache() {
		synchronized (cleanupObject) {
			cleanupPending = true;
			cleanupObject.notify();
		}
	}

	/**
	 * The capacity is 140% of maxEntries and the load factor is 1.0, so with adds capped at
	 * maxEntries the table stays below its rehash threshold.
	 */
	public synchronized void ClearCache() {
		entries = new Hashtable(hashtableCapacity, (float) 1.0);
		currentSize = 0;
		clearedTime = Environment.GetTime();
		requestCount = 0;
		foundCount = 0;
		SysLog.WriteSystemLog("Zoom Server cache cleared", 1004);
	}

	private final synchronized void decrementSize (int subtractBytes) {
		currentSize -= subtractBytes;
	}

	public final synchronized void FlushObjectByName (String name) {

		if (!enabled)
			return;

		for (Enumeration e = entries.elements(); e.hasMoreElements();) {
			QueueEntry curEntry = (QueueEntry) e.nextElement();
			String objName = curEntry.getName();

			// Entries match by getName, ignoring case, so every entry with that name is removed
			// whatever its key.
			if (objName != null && objName.equalsIgnoreCase(name)) {
				entries.remove(curEntry.getOwner());
				decrementSize(curEntry.getLength());
			}
		}
	}

	/**
	 * requestCount counts every lookup and foundCount every hit; both restart at ClearCache. The
	 * access stamp is added after the lock is released.
	 */
	public Identified GetCacheElement (CacheKey key) {

		if (!enabled)
			return null;

		QueueEntry entry;

		synchronized(this) {
			requestCount += 1;
			entry = (QueueEntry) entries.get(key);

			if (entry == null)
				return null;
			else
				foundCount += 1;
		}

		Identified value = entry.getInfo();
		entry.addBytes(accessStamp);

		return value;
	}

	public long GetClearedTime() {
		return clearedTime;
	}

	public int GetCurrSize() {
		return getCurrentSize();
	}

	private final synchronized int getCurrentSize () {
		return currentSize;
	}

	public long GetFoundCount() {
		return foundCount;
	}

	public int GetMaxSize() {
		return maxSize;
	}

	public long GetRequestCount() {
		return requestCount;
	}

	private final synchronized void incrementSize (int addBytes) {
		currentSize += addBytes;
	}

	public boolean IsCaching() {
		return enabled;
	}

	public boolean addCacheElement(
		String imagefilename,
		Identified value) {

			if (!enabled)
				return false;

			return AddCacheElement(
			new CacheKey(imagefilename),
			value);
	}

	// remove least recently used entries till we're at loadfactor
	private void evictEntries() {
		// The first pass finds the lowest and highest access counts among the current entries.
		int min = Integer.MAX_VALUE;
		int max = Integer.MIN_VALUE;
		int current;

		try {
			for (Enumeration e = entries.elements(); e.hasMoreElements();) {
				current = ((QueueEntry)e.nextElement()).getBytes();

				if (current < min)
					min = current;
				if (current > max)
					max = current;
			}
		} catch (NoSuchElementException nsee) {}

		Thread.yield();

		// For example, counts from 10 to 59 give decrement (59-10+1)/5 = 10 and limit 20. Each
		// sweep removes entries under 20 and lowers the rest by 10. Math.max keeps the step at
		// least 1 when all counts are equal.
		int decrement = Math.max((max - min + 1)/5, 1);
		int limit = min + decrement;

		// limit stays fixed while kept entries lose decrement on every sweep, so later sweeps find
		// more removable entries until both targets are met.
		while (getCurrentSize() > cleanupTargetSize
			|| entries.size() > cleanupTargetEntries) {
					try {
				for (Enumeration e = entries.elements(); e.hasMoreElements();) {
					QueueEntry entry = (QueueEntry)e.nextElement();
					int bytes = entry.getBytes();

					// Once both targets are met partway through a sweep, the remaining entries are
					// only aged, not removed.
					if ((getCurrentSize() <= cleanupTargetSize
					&& entries.size() <= cleanupTargetEntries)
					||  bytes >= limit) {
						entry.subtractBytes(decrement);
						continue;
					}

					entries.remove(entry.getOwner());
					decrementSize(entry.getLength());
				}
				} catch (NoSuchElementException nsee) {
				SysLog.WriteWarningLog(
					"Cache synchronization error",
					4012);
			}
			Thread.yield();
		}
	}

	public Identified getCacheElement(String imagefilename) {

		if (!enabled)
			return null;

		return GetCacheElement(new CacheKey(imagefilename));
	}

	/**
	 * Returns the removed value. It returns null when the name is absent or a cleanup is pending,
	 * and in the pending case the entry stays.
	 */
	public Identified removeCacheElement(String imagefilename) {

		if (!enabled)
			return null;

		Identified value = null;

		synchronized(this) {
			if (!cleanupPending) {
			CacheKey key = new CacheKey(imagefilename);
			QueueEntry entry = (QueueEntry) entries.remove(key);

				if (entry != null) {
					decrementSize(entry.getLength());
					value = entry.getInfo();
				}
			}
		}

		return value;
	}

	public void run() {

		if (!enabled)
			return;

		for (;;) {
			synchronized (cleanupObject) {
				// Checking the flag before waiting means a request posted while no thread was
				// waiting is still acted on.
				if (!cleanupPending) {
					try {
						cleanupObject.wait();
					} catch (InterruptedException ie) {}
				}
			}

			evictEntries();
			// The flag is cleared only after evictEntries returns, which keeps adds and removals
			// refused for the whole eviction.
			cleanupPending = false;
		}
	}
}
