package com.aldalor.apps.zoom.server.LpServer.license2;

import java.util.zip.CRC32;

class BitArray {
	/**
	 * Each element holds a single bit, 0 or 1, so the size is a count of bits, not bytes.
	 */
	private byte[] bits;

	// create bit array given the size.
	public BitArray(int count) {
		bits = new byte[count];
	}

	// clear bits
	public void clear() {
		for (int i = 0; i < bits.length; i++)
			bits[i] = 0;
	}

	public CRC32 checksum() {
		return checksumRange(0, bits.length);
	}

	public CRC32 checksumRange(int idx, int count) {
		CRC32 checksummer = new CRC32();
		int bitsProcessed = 0;
		while (bitsProcessed < count) {
			byte charValue = 0;
			// Packs up to 8 bits into a byte, most significant first. A short final group is not
			// padded on the right: 3 leftover bits 101 give byte 5.
			for (int i = 0; (i < 8) && (bitsProcessed < count); i++, bitsProcessed++) {
				charValue <<= 1;
				charValue |= bits[idx + bitsProcessed];
			}

			checksummer.update(charValue);
		}
		return checksummer;
	}

	// read a value from an bit array given the range
	public int readBits(int idx, int count) {
		// Bits are read most significant first, so [1,0,1] reads as 5.
		int value = 0;
		for (int i = 0; i < count; i++) {
			value *= 2;
			value += bits[idx + i];
		}

		return value;
	}

	// write a value to an bit array given the range
	public void writeBits(int value, int idx, int count) {
		// Writes the low count bits of value from the right end. Higher bits of value are dropped.
		for (int i = count - 1; i >= 0; i--) {
			bits[idx + i] = (byte) (value % 2);
			value /= 2;
		}
	}

	// xor a value to an bit array given the range
	public void xorBits(int value, int width, int idx, int count) {
		for (int i = 0; i < count; i++) {
			// Repeats the width-bit pattern of value, most significant bit first, across count
			// bits. With width 16, bit i uses bit 15 - i % 16 of value.
			int bit = 1 << (width - (i % width) - 1);
			bits[idx + i] ^= ((value & bit) == 0) ? 0 : 1;
		}
	}

}
