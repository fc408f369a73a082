/*
 * add only records a tree of named entries, and build lays out the whole file from it in one pass.
 * build flattens the tree depth-first with the root in slot 0 and links each storage's children as
 * a chain of right siblings. It gives the directory, the mini FAT, the mini stream and each large
 * stream a sector chain after the FAT sectors. It then fills in each entry's start and size from
 * that layout before writing the directory and the header.
 */
package com.aldalor.storage;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: writes a small OLE2 compound file (version 3, 512-byte sectors, 64-byte mini sectors). Streams
 * under 4096 bytes go to the mini stream, the others to sector chains. Storages are made from the paths.
 */
public class CompoundFileBuilder {
    /**
     * Special FAT and mini FAT values: -1 marks a free sector, -2 ends a chain, and -3 marks a
     * sector that holds the FAT itself.
     */
    private static final int FREE = -1, END = -2, FAT_SECTOR = -3;

    private static class Entry {
        String name;
        int type; // 1 storage, 2 stream, 5 root
        byte[] data;
        List<Entry> children = new ArrayList<>();
        /**
         * slot is the entry's directory index. left, right and child hold slot numbers, with -1
         * for none. start stays END until build assigns a chain.
         */
        int slot, left = -1, right = -1, child = -1, start = END, size;
    }

    private final Entry root = new Entry();
    private final boolean unusedSlotFirst;

    /** With unusedSlotFirst, directory slot 1 is an unused entry and the real entries follow it. */
    public CompoundFileBuilder(boolean unusedSlotFirst) {
        this.unusedSlotFirst = unusedSlotFirst;
        root.name = "Root Entry";
        root.type = 5;
    }

    /** Adds a stream under a "/" separated path. */
    public CompoundFileBuilder add(String path, byte[] data) {
        // Parts that already exist are reused, so "S/small" and "S/big" share one storage S.
        // Adding a full path twice keeps the first data, since a found entry is never changed.
        Entry parent = root;
        String[] parts = path.split("/");
        for (int i = 0; i < parts.length; i++) {
            Entry found = null;
            for (Entry e : parent.children) {
                if (e.name.equals(parts[i])) {
                    found = e;
                }
            }
            if (found == null) {
                found = new Entry();
                found.name = parts[i];
                found.type = i == parts.length - 1 ? 2 : 1;
                found.data = i == parts.length - 1 ? data : null;
                parent.children.add(found);
            }
            parent = found;
        }
        return this;
    }

    public byte[] build() {
        List<Entry> entries = new ArrayList<>();
        collect(root, entries);
        // The count includes the unused slot, which stays all zeros in the directory buffer.
        int slots = entries.size() + (unusedSlotFirst ? 1 : 0);
        for (int i = 0; i < entries.size(); i++) {
            // With unusedSlotFirst, the root stays in slot 0 and every later entry moves up by
            // one: entries 0, 1, 2 take slots 0, 2, 3.
            entries.get(i).slot = i == 0 || !unusedSlotFirst ? i : i + 1;
        }
        for (Entry e : entries) {
            for (int i = 0; i < e.children.size(); i++) {
                // Only right pointers chain siblings: the parent's child names the first child,
                // each earlier sibling's right names the next, and left stays -1.
                if (i == 0) {
                    e.child = e.children.get(0).slot;
                } else {
                    e.children.get(i - 1).right = e.children.get(i).slot;
                }
            }
        }
        // Mini stream: small streams in 64-byte mini sectors.
        List<Integer> miniFat = new ArrayList<>();
        // A 1 MiB buffer, so all small streams together must fit in it.
        ByteBuffer mini = ByteBuffer.allocate(1 << 20);
        for (Entry e : entries) {
            if (e.type == 2 && e.data.length < 4096) {
                e.size = e.data.length;
                // start is the index of the stream's first mini sector, and an empty stream gets
                // END and no sectors. A 100-byte stream needs (100 + 63) / 64 = 2 sectors.
                e.start = e.data.length == 0 ? END : miniFat.size();
                int n = (e.data.length + 63) / 64;
                for (int i = 0; i < n; i++) {
                    // Each entry points to the next index and the last one is END: a 100-byte
                    // stream starting at 0 gives [1, END].
                    miniFat.add(i == n - 1 ? END : miniFat.size() + 1);
                }
                mini.put(e.data);
                // Skips to the next 64-byte boundary so the next stream begins on its own mini
                // sector.
                mini.position(miniFat.size() * 64);
            }
        }
        byte[] miniStream = java.util.Arrays.copyOf(mini.array(), miniFat.size() * 64);
        // The root's size is the mini stream's length, always a multiple of 64; its start is set
        // once sectors are laid out.
        root.size = miniStream.length;
        // Sector contents in order: directory, mini FAT, mini stream, big streams; FAT sectors go first.
        List<byte[]> chains = new ArrayList<>();
        // 128 bytes per directory slot, so a 512-byte sector holds four slots. The chain indices
        // are fixed: 0 is the directory, 1 the mini FAT, 2 the mini stream, and 3 onward the large
        // streams in entry order.
        chains.add(new byte[slots * 128]);
        chains.add(ints(miniFat));
        chains.add(miniStream);
        for (Entry e : entries) {
            if (e.type == 2 && e.data.length >= 4096) {
                chains.add(e.data);
            }
        }
        // Counts every sector except the FAT sectors themselves.
        int other = 0;
        for (byte[] c : chains) {
            other += (c.length + 511) / 512;
        }
        int fatSectors = 1;
        // Each FAT sector holds 128 entries and must also cover the FAT sectors. For example, 130
        // other sectors give 1*128 < 131, so 2 FAT sectors.
        while (fatSectors * 128 < other + fatSectors) {
            fatSectors++;
        }
        List<Integer> fat = new ArrayList<>();
        for (int i = 0; i < fatSectors; i++) {
            fat.add(FAT_SECTOR);
        }
        int[] starts = new int[chains.size()];
        for (int c = 0; c < chains.size(); c++) {
            int n = (chains.get(c).length + 511) / 512;
            // Sector numbers count from 0 after the header, and the FAT sectors take 0 to
            // fatSectors-1, so the first chain starts at fatSectors. An empty chain, such as the
            // mini FAT when there are no small streams, gets END.
            starts[c] = n == 0 ? END : fat.size();
            for (int i = 0; i < n; i++) {
                fat.add(i == n - 1 ? END : fat.size() + 1);
            }
        }
        // Fills the last FAT sector with FREE up to its full 128 entries.
        while (fat.size() < fatSectors * 128) {
            fat.add(FREE);
        }
        // The root points at the mini stream's chain, which is END when every stream is 4096 bytes
        // or more.
        root.start = starts[2];
        int big = 3;
        for (Entry e : entries) {
            if (e.type == 2 && e.data.length >= 4096) {
                e.size = e.data.length;
                // Walks the entries in the same order the large streams were added to chains, so
                // starts[3] onward line up with them.
                e.start = starts[big++];
            }
        }
        ByteBuffer dir = ByteBuffer.wrap(chains.get(0)).order(ByteOrder.LITTLE_ENDIAN);
        for (Entry e : entries) {
            int at = e.slot * 128;
            // Names are written as UTF-16LE into a zeroed buffer, so the terminator is already
            // there. The stored length counts it in bytes: "Root Entry" gives 2*10 + 2 = 22.
            for (int i = 0; i < e.name.length(); i++) {
                dir.putChar(at + 2 * i, e.name.charAt(i));
            }
            dir.putShort(at + 64, (short) (2 * e.name.length() + 2));
            dir.put(at + 66, (byte) e.type);
            dir.putInt(at + 68, e.left).putInt(at + 72, e.right).putInt(at + 76, e.child);
            dir.putInt(at + 116, e.start).putInt(at + 120, e.size);
        }
        // 512 bytes of header, then the FAT sectors (fat.size() / 128 equals fatSectors), then the
        // other sectors.
        ByteBuffer out = ByteBuffer.allocate(512 + fat.size() / 128 * 512 + (other * 512)).order(ByteOrder.LITTLE_ENDIAN);
        out.putLong(0xE11AB1A1E011CFD0L).position(0x18);
        // Minor version 0x3e, major version 3, byte order mark 0xfffe, sector shift 9 (512 bytes)
        // and mini sector shift 6 (64 bytes).
        out.putShort((short) 0x3e).putShort((short) 3).putShort((short) 0xfffe).putShort((short) 9).putShort((short) 6);
        // Sets the FAT sector count, the first directory sector and the mini stream cutoff of
        // 4096.
        out.putInt(0x2c, fatSectors).putInt(0x30, starts[0]).putInt(0x38, 4096);
        // Sets the first mini FAT sector and the mini FAT sector count. There are no DIFAT
        // sectors, so the first one is END and the count is 0.
        out.putInt(0x3c, starts[1]).putInt(0x40, (chains.get(1).length + 511) / 512).putInt(0x44, END).putInt(0x48, 0);
        // The header's 109 DIFAT slots list the FAT sectors 0 to fatSectors-1. This is the only
        // place they are listed, so at most 109 FAT sectors can be named.
        for (int i = 0; i < 109; i++) {
            out.putInt(0x4c + 4 * i, i < fatSectors ? i : FREE);
        }
        out.position(512);
        for (int f : fat) {
            out.putInt(f);
        }
        for (byte[] c : chains) {
            out.put(c);
            // Pads each chain to a 512-byte boundary so the next one begins at the sector its
            // start names.
            out.position(out.position() + (512 - c.length % 512) % 512);
        }
        return out.array();
    }

    private static void collect(Entry e, List<Entry> into) {
        into.add(e);
        for (Entry c : e.children) {
            collect(c, into);
        }
    }

    private static byte[] ints(List<Integer> values) {
        ByteBuffer b = ByteBuffer.allocate(values.size() * 4).order(ByteOrder.LITTLE_ENDIAN);
        for (int v : values) {
            b.putInt(v);
        }
        return b.array();
    }
}
