/*
 * Computes a table-driven CRC-32 with the reflected polynomial behind the Checksum interface. The
 * static block fills the 256-entry table once, update folds the low 8 bits of each byte into the
 * running register, and getValue inverts the register. The register starts at zero until reset
 * sets it to all ones.
 */
package com.aldalor.apps.zoom.server.LpServer.license2;

import java.util.zip.Checksum;

class Crc32Checksum implements Checksum {
	private static final long POLYNOMIAL = 0xedb88320L;
	private static final long[] crcTable;
	static {
		crcTable = new long[256];
		initializeTable();
	}

	private static void initializeTable() {
		for (int i = 0; i < 256; i++) {
			long c = i;
			for (int j = 0; j < 8; j++) {
				if ((c & 1) != 0)
					c = POLYNOMIAL ^ (c >> 1);
				else
					c >>= 1;
			}

			crcTable[i] = c;
		}
	}

	private long crc;

	public Crc32Checksum() {
	}

	public long getValue() {
		return crc ^ 0xffffffffL;
	}

	public void reset() {
		crc = 0xffffffffL;
	}

	public void update(final int b) {
		crc = crcTable[((int) crc ^ b) & 0xff] ^ (crc >> 8);
	}

	public void updateBytes(final byte[] b) {
		update(b, 0, b.length);
	}

	public void update(final byte[] b, final int off, final int len) {
		for (int i = 0; i < len; i++)
			update(b[off + i]);
	}

}
