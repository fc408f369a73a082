/*
 * Exercises CacheController on a cache sized at 1 MB with ByteFactor 100. Setup writes the
 * settings to a temporary directory, builds ServerGateway on it, loads the file, initialises
 * Environment and creates the cache. The test then fills the cache, reads entries back through
 * both lookup methods, checks the hit counters, and overfills the cache so its cleanup thread
 * evicts entries. Finally it clears the cache and checks that the counters reset. shutdown runs
 * after each test.
 */
package com.aldalor.apps.zoom.server.LpServer.core.events.cache;

import com.aldalor.apps.zoom.server.LpServer.Module.Environment;
import com.aldalor.apps.zoom.server.LpServer.Module.ServerGateway;
import com.aldalor.apps.zoom.server.LpServer.config.ServerConfigKeys;
import com.aldalor.apps.zoom.server.LpServer.context.ResponseBody;
import com.aldalor.apps.zoom.server.LpServer.util.CacheKey;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;

public class CacheControllerTest {
    /**
     * A controller fetched from the gateway built in start, used by one test.
     */
    private CacheController cache;

    /**
     * Only the length matters to the cache's size accounting here; the bytes are all zero.
     */
    private static ResponseBody body(int length) {
        ResponseBody b = new ResponseBody();
        b.setBytes(new byte[length]);
        return b;
    }

    @Before
    public void start() throws Exception {
        // 1 MB / ByteFactor 100 = 10485 size units: at most 10 entries (one per 1000 units), one entry
        // at most 1048 units; eviction goes down to 75%: 7 entries and 7863 units
        File dir = Files.createTempDirectory("cache").toFile();
        // Cache ON, Size 1 and ByteFactor 100 give the limits traced in the comment above; logs go
        // into the temporary directory.
        Files.write(new File(dir, "MGIServer.properties").toPath(), ("MGIServer.Cache=ON\nMGIServer.Cache.Size=1\n"
                + "MGIServer.Environment.ByteFactor=100\nMGIServer.SysLog.LogFileDirectory=" + dir + "/logs/\n").getBytes());
        ServerConfigKeys.applyDefaults();
        new ServerGateway(dir + File.separator);
        // The file is loaded and Environment initialised before createCache, so the cache is built
        // with the settings just written.
        ServerGateway.getPropertyController().loadFile();
        Environment.Init(null);
        cache = ServerGateway.getCacheController();
        cache.createCache();
    }

    @After
    public void stop() {
        // Shutting the cache down keeps its cleanup thread from running on into the next test.
        cache.shutdown();
    }

    @Test
    public void addHitEvictAndClear() throws Exception {
        assertTrue(cache.isCaching());
        for (int i = 0; i < 10; i++)
            assertTrue(cache.addElement("k" + i, body(1000)));
        // 1049 is one over the 1048-unit limit for a single entry given in the setup comment.
        assertFalse(cache.addElement("big", body(1049)));
        // Each of k0 to k4 is looked up twice, once through getElement with a CacheKey and once
        // through getCacheElement with a String.
        for (int i = 0; i < 5; i++) {
            assertNotNull(cache.getElement(new CacheKey("k" + i)));
            assertNotNull(cache.getCacheElement("k" + i));
        }
        assertNull(cache.getCacheElement("none"));
        // Both lookup paths are counted: 5 getElement calls, 5 getCacheElement hits and the miss
        // on "none" make 11 requests, of which 10 are found.
        assertEquals(11, cache.getRequestCount());
        assertEquals(10, cache.getFoundCount());
        // full: the add is refused and the cleanup thread evicts the least used entries
        assertFalse(cache.addElement("k10", body(1000)));
        // The test polls for up to 500 × 10 ms, about 5 s, for the cleanup thread to finish.
        for (int i = 0; i < 500 && cache.getCurrentSize() > 7000; i++)
            Thread.sleep(10);
        // 7000 is seven 1000-unit entries, the most that fit under 75% of 10485 (7863); k0 to k4
        // had been read and k5 to k9 had not, so three of the unread entries were evicted.
        assertEquals(7000, cache.getCurrentSize());
        for (int i = 0; i < 5; i++)
            assertNotNull(cache.getCacheElement("k" + i));
        // These five hits added to the counters too, so the counter checks below also show that
        // clearCache resets them.
        cache.clearCache();
        assertEquals(0, cache.getCurrentSize());
        assertNull(cache.getCacheElement("k0"));
        // After clearing, only the one miss on k0 has been counted.
        assertEquals(1, cache.getRequestCount());
        assertEquals(0, cache.getFoundCount());
    }
}
