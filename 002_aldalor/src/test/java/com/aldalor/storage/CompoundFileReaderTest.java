/*
 * Builds compound files with CompoundFileBuilder, writes each to a temporary file and checks that
 * CompoundFileReader returns each stream's size and bytes by its "/" path.
 */
package com.aldalor.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CompoundFileReaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static byte[] bytes(int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) {
            // The fill depends on n as well, so streams of different lengths hold different bytes.
            b[i] = (byte) (i * 7 + n);
        }
        return b;
    }

    private byte[] read(CompoundFileReader reader, String name) throws Exception {
        byte[] b = new byte[reader.sizeOf(name)];
        reader.read(name, b, 0, b.length);
        return b;
    }

    private CompoundFileReader open(CompoundFileBuilder builder) throws Exception {
        File file = tmp.newFile();
        Files.write(file.toPath(), builder.build());
        return new CompoundFileReader(file);
    }

    /** An unused directory entry before the used ones must not shift the tree. */
    @Test
    public void readsStreamsAfterAnUnusedDirectoryEntry() throws Exception {
        // The 100-byte stream goes to the mini stream and the 5000-byte one to a sector chain, so
        // both read paths are checked with the shifted slots.
        byte[] small = bytes(100), big = bytes(5000);
        CompoundFileReader reader = open(new CompoundFileBuilder(true).add("S/small", small).add("S/big", big));
        assertArrayEquals(small, read(reader, "S/small"));
        assertArrayEquals(big, read(reader, "S/big"));
    }

    /** A file whose streams are all 4096 bytes or more has no mini stream. */
    @Test
    public void opensAFileWithoutMiniStream() throws Exception {
        // Exactly 4096 is not under the cutoff, so the mini FAT and mini stream chains are empty
        // and the root's start is END.
        byte[] big = bytes(4096);
        CompoundFileReader reader = open(new CompoundFileBuilder(false).add("big", big));
        assertEquals(4096, reader.sizeOf("big"));
        assertArrayEquals(big, read(reader, "big"));
    }
}
