/*
 * Decodes a property set stream into a map keyed by the decimal property id. The constructor picks
 * the section whose 16-byte id equals the 16 bytes at offset 8, then keeps the 4-byte integers and
 * byte blobs from it. getInt and getBytes read that map back.
 */
package com.aldalor.storage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class PropertySet {
	private HashMap properties = new HashMap();

	public PropertySet(byte data[]) {
		int pos = 28;
		int count = CompoundFileReader.readInt(data, 24);

		byte saveFmt[] = new byte[16];
		byte curFmt[] = new byte[16];

		System.arraycopy(data, 8, saveFmt, 0, 16);
		int sectionOffset = -1;

		// Each list record is 20 bytes, a 16-byte id followed by a 4-byte section offset; if no
		// record matches, the set stays empty.
		for (int i = 0; i < count; ++i) {
			System.arraycopy(data, pos + i * 20, curFmt, 0, 16);
			if (Arrays.equals(saveFmt, curFmt)) {
				sectionOffset = CompoundFileReader.readInt(data, pos + i * 20
						+ 16);
				break;
			}
		}

		if (sectionOffset < 0)
			return;

		int psCount = CompoundFileReader.readInt(data, sectionOffset + 4);

		for (int i = 0; i < psCount; ++i) {
			int propertyId = CompoundFileReader.readInt(data, sectionOffset + 8
					+ 8 * i);
			int propertyOffset = CompoundFileReader.readInt(data,
					sectionOffset + 8 + 8 * i + 4);
			// Property offsets are relative to the section start, and the type word is followed by
			// the data word.
			int propertyType = CompoundFileReader.readInt(data, sectionOffset
					+ propertyOffset);
			int propertyData = CompoundFileReader.readInt(data, sectionOffset
					+ propertyOffset + 4);

			switch (propertyType) {
			case 3: // VT_I4
			case 19: // VT_UI4
				properties.put(Integer.toString(propertyId), new Integer(
						propertyData));
				break;

			case 65: // VT_BLOB
			case 70: // VT_BLOB_OBJECT
				// For blobs the data word is a byte length and the bytes follow it; a length that
				// runs past the buffer end throws.
				if (propertyData < 0
						|| propertyData > data.length
								- (sectionOffset + propertyOffset + 8))
					throw new IndexOutOfBoundsException("property size");
				byte property[] = new byte[propertyData];
				System.arraycopy(data, sectionOffset + propertyOffset + 8,
						property, 0, property.length);
				properties.put(Integer.toString(propertyId), property);
				break;
			}
		}
	}

	public void dump() {
		System.out.println("==== PropSet dump ====");
		Set set = properties.keySet();
		List list = new ArrayList(set);
		// Keys sort as strings, so id 10 ("10") prints as a before id 9.
		Collections.sort(list);
		for (java.util.Iterator i = list.iterator(); i.hasNext();) {
			Object o = i.next();
			System.out.println(Integer.toHexString(Integer.parseInt(o
					.toString()))
					+ " " + properties.get(o));
		}
		System.out.println("========");
	}

	public byte[] getBytes(int n) {
		return (byte[]) properties.get(Integer.toString(n));
	}

	public int getInt(int n) {
		Integer i = (Integer) properties.get(Integer.toString(n));
		// -1 marks a missing id, so a stored -1 reads the same.
		return i != null ? i.intValue() : -1;
	}
}
