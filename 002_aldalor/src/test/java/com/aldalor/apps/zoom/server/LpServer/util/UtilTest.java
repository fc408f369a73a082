/*
 * Small checks on utility classes. They pin the CacheKey hash value and its use of only the low
 * bytes of each char, the full-queue refusal and wrap-around of BoundedQueue, and the three forms
 * IntRange parses. They also check which fields NameKey.matches compares, that
 * RepeatBuilder.sortedCopy is stable, and that IpAddress.parseIpv4 packs four parts and rejects
 * three.
 */
package com.aldalor.apps.zoom.server.LpServer.util;

import com.aldalor.apps.zoom.server.LpServer.core.command.IntRange;
import com.aldalor.apps.zoom.server.LpServer.exceptions.InvalidRangeException;
import com.aldalor.apps.zoom.server.LpServer.session.NameKey;

import org.junit.Test;

import java.util.Vector;

import static org.junit.Assert.*;

public class UtilTest {

    @Test
    public void cacheKeyHashStaysAdler32OfTheLowBytes() {
        // stored password hashes (accesscontrol User) depend on this value
        assertEquals(0x08d10287, new CacheKey("secret").hashCode());
        // U+0141 has low byte 0x41, the same as 'A', so the two keys hash alike; equals still
        // tells them apart.
        assertEquals(new CacheKey("A").hashCode(), new CacheKey("\u0141").hashCode());
        assertFalse(new CacheKey("A").equals(new CacheKey("\u0141")));
    }

    @Test
    public void boundedQueueRefusesWhenFullAndWrapsAround() {
        // A queue with room for two items.
        BoundedQueue q = new BoundedQueue(2);
        assertTrue(q.put("a"));
        assertTrue(q.put("b"));
        // When full, put refuses with false rather than blocking or growing.
        assertFalse(q.put("c"));
        assertEquals("a", q.take());
        // The take freed one slot, so put succeeds again, reusing the ring's start.
        assertTrue(q.put("c"));
        assertEquals("b", q.take());
        assertEquals("c", q.take());
        // take on an empty queue returns null.
        assertNull(q.take());
        assertTrue(q.isEmpty());
    }

    @Test
    public void intRangeForms() throws Exception {
        // The leading minus is read as the sign of the low bound and the following dash as the
        // separator, giving -3 to 5 in mode 1.
        IntRange r = new IntRange("-3-5");
        assertEquals(-3, r.getLow());
        assertEquals(5, r.getHigh());
        assertEquals(1, r.getMode());
        r = new IntRange("7");
        assertEquals(7, r.getHigh());
        assertEquals(0, r.getMode());
        assertEquals(2, new IntRange("*").getMode());
        try {
            // A low bound above the high bound is rejected with InvalidRangeException.
            new IntRange("5-3");
            fail();
        } catch (InvalidRangeException expected) {
        }
    }

    @Test
    public void nameKeysMatchOnUserAndPasswordOnly() {
        // Different addresses still match when user and password agree.
        assertTrue(new NameKey("1.1.1.1", "ann", "pw").matches(new NameKey("2.2.2.2", "ann", "pw")));
        assertFalse(new NameKey("1.1.1.1", "ann", "pw").matches(new NameKey("1.1.1.1", "ann", "other")));
        // Two keys with null user and password do not match, even though they are identical.
        assertFalse(new NameKey("1.1.1.1", null, null).matches(new NameKey("1.1.1.1", null, null)));
    }

    @Test
    public void sortedCopyIsStable() {
        Vector v = new Vector();
        for (int i = 0; i < 20; i++)
            v.addElement(new Entry(new int[] {(i * 7) % 5, i}));
        Vector sorted = RepeatBuilder.sortedCopy(v, true);
        for (int i = 1; i < sorted.size(); i++) {
            int[] a = ((Entry) sorted.elementAt(i - 1)).v, b = ((Entry) sorted.elementAt(i)).v;
            // Equal keys must keep their original order, shown by rising v[1].
            assertTrue(a[0] < b[0] || a[0] == b[0] && a[1] < b[1]);
        }
        assertEquals(20, sorted.size());
    }

    private static class Entry implements SortableEntry {
        final int[] v;
        Entry(int[] v) { this.v = v; }
        /**
         * Only v[0] is compared, so the order among equal keys comes from the sort's stability
         * alone.
         */
        public int compareWith(Object o) { return v[0] - ((Entry) o).v[0]; }
    }

    @Test
    public void ipv4ParsesFourPartsOnly() {
        assertEquals(0x0A000001, IpAddress.parseIpv4("10.0.0.1"));
        // Three parts give -1.
        assertEquals(-1, IpAddress.parseIpv4("10.0.1"));
    }
}
