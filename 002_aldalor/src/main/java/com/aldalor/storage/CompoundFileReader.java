/*
 * Reads named streams out of a sector-based compound file that sits behind a RandomReader. The
 * constructor parses everything once: it loads the FAT from sectors listed in the header and in
 * chained list sectors, then the MiniFAT, then each directory sector on its chain, and finally
 * reads the first non-null directory entry's stream into content. After that, find, sizeOf, read
 * and getPropertySet only look names up and copy bytes, either from content through the MiniFAT or
 * from the file through the FAT.
 */
package com.aldalor.storage;

import com.aldalor.stream.RandomReader;
import com.aldalor.stream.ReadableFile;

import java.io.File;
import java.io.IOException;

public class CompoundFileReader {
	private RandomReader file;
	private int fat[];
	private int miniFat[];
	private int sectorSize;
	private int miniSectorSize;

	private DirectoryTree directory = new DirectoryTree();
	/**
	 * Stream of the first non-null directory entry, holding the mini sectors; it stays null until
	 * the constructor has read it.
	 */
	private byte content[];

	public CompoundFileReader(RandomReader file) throws IOException {
		this.file = file;

		byte header[] = new byte[512];
		file.read(header, 0, header.length);

		// Sizes come from shift bytes, so a shift of 9 gives 512-byte sectors; the bounds keep 1
		// << shift within an int.
		int sectorShift = header[0x1e];
		int miniSectorShift = header[0x20];
		if (sectorShift < 0 || sectorShift > 30 || miniSectorShift < 0
				|| miniSectorShift > 30)
			throw new IOException("sector size");

		sectorSize = 1 << sectorShift;
		miniSectorSize = 1 << miniSectorShift;

		byte data[] = new byte[sectorSize];

		int nFat = readInt(header, 0x2c);
		int nFatList = readInt(header, 0x48);

		if (nFatList < 0)
			throw new IOException("FAT size");
		// Counts the FAT sectors that can be listed: 109 in the header, plus every slot but the
		// last in each list sector, since the last slot links to the next list sector. With
		// 512-byte sectors and no list sectors this is 109 sectors of 128 entries, so fatSize is
		// 13952.
		long dd = 109 + (long) nFatList * (sectorSize / 4 - 1);
		long fatSize = (long) (sectorSize / 4) * dd;
		if (fatSize > Integer.MAX_VALUE)
			throw new IOException("FAT size");

		fat = new int[(int) fatSize];

		int nCur = 0;
		for (int i = 0; i < 109; ++i) {
			int fatSect = readInt(header, 0x4c + 4 * i);
			if (fatSect < 0)
				break;
			// Sector n starts after the 512-byte header, so with 512-byte sectors sector 3 begins
			// at byte 2048.
			file.seek(512 + sectorSize * fatSect);
			file.read(data, 0, data.length);
			for (int j = 0; j < sectorSize; j += 4) {
				int nx = readInt(data, j);
				fat[nCur++] = nx;
			}
		}

		if (nFatList > 0) {
			byte b[] = new byte[sectorSize];
			int a = readInt(header, 0x44);
			for (int i = 0; i < nFatList && a >= 0; ++i) {
				file.seek(512 + sectorSize * a);
				file.read(data, 0, data.length);
				for (int j = 0; j < sectorSize - 4; j += 4) {
					file.seek(512 + sectorSize * readInt(data, j));
					file.read(b, 0, b.length);
					for (int k = 0; k < sectorSize; k += 4)
						fat[nCur++] = readInt(b, k);
				}
				a = readInt(data, sectorSize - 4);
			}
		}

		nFat = readInt(header, 0x40);
		long miniFatSize = (long) (sectorSize / 4) * nFat;
		if (nFat < 0 || nFat > fat.length || miniFatSize > Integer.MAX_VALUE)
			throw new IOException("MiniFAT size");
		miniFat = new int[(int) miniFatSize];
		nCur = 0;

		int sect = readInt(header, 0x3c);
		for (int i = 0; i < nFat; ++i) {
			file.seek(512 + sectorSize * sect);
			file.read(data, 0, data.length);
			for (int j = 0; j < sectorSize; j += 4)
				miniFat[nCur++] = readInt(data, j);
			sect = fat[sect];
		}

		DirectoryTree.DirectoryEntry de = null;
		sect = readInt(header, 0x30);
		for (int n = 0; sect >= 0; sect = fat[sect]) {
			// The step counter stops a chain that loops back on itself after fat.length sectors.
			if (sect >= fat.length || n++ >= fat.length)
				throw new IOException("directory chain");
			file.seek(512 + sectorSize * sect);
			file.read(data, 0, data.length);
			for (int i = 0; i < sectorSize; i += 128) {
				DirectoryTree.DirectoryEntry de2 = directory.createEntry(data,
						i);
				if (de == null)
					de = de2;
			}
		}

		// Cuts the declared size down to what the chain can hold, so h is never longer than the
		// sectors readEntry fetches.
		resolveSize(de);

		byte h[] = new byte[de.getSize()];
		// content is still null here, so this read takes the FAT path even for a size under 4096.
		readEntry(de, h, 0, h.length);

		content = h;
		directory.buildTree();
	}

	protected static String hex(int n) {
		return Integer.toHexString(n + 256).substring(1);
	}

	protected static String hex4(long n) {
		return Long.toHexString(n + 0x100000000l).substring(1);
	}

	public CompoundFileReader(File file) throws IOException {
		this(new ReadableFile(file, "r"));
	}

	public static void hexDump(byte b[]) {
		hexDump(b, 0, b.length);
	}

	public static void hexDump(byte b[], int offs, int len) {
		for (int i = offs; i < offs + len; i += 16) {
			System.out.print(Integer.toHexString(i + 65536).substring(1) + ": ");
			for (int j = i; j < i + 16 && j < offs + len; ++j)
				System.out.print(hex(b[j] & 0xff) + " ");
			System.out.println();
		}
	}

	public static void hexDump(int b[]) {
		hexDump(b, 0, b.length);
	}

	public static void hexDump(int b[], int offs, int len) {
		for (int i = offs; i < offs + len; i += 4) {
			System.out.print(Integer.toHexString(i + 65536).substring(1) + ": ");
			for (int j = i; j < i + 4 && j < offs + len; ++j)
				System.out.print(hex4(b[j]) + " ");
			System.out.println();
		}
	}

	public static int readInt(byte entry[], int offs) {
		// Little-endian: bytes 34 12 00 00 give 0x1234, and each mask strips the sign extension of
		// its shifted byte.
		return (entry[offs] & 0xff) | (entry[offs + 1] << 8 & 0xff00)
				| (entry[offs + 2] << 16 & 0xff0000)
				| (entry[offs + 3] << 24 & 0xff000000);
	}

	private void ensureResolved(DirectoryTree.DirectoryEntry entry) {
		if (entry.getSize() > 4096)
			resolveSize(entry);
	}

	private void resolveMiniSize(DirectoryTree.DirectoryEntry entry) {
		int size = entry.getSize();
		long nSize = 0;
		for (int cur = entry.getStartSector(), n = 0; cur >= 0
				&& cur < miniFat.length && n < miniFat.length; cur = miniFat[cur], ++n) {
			nSize += miniSectorSize;
		}
		if (nSize < size)
			entry.setSize((int) nSize);
		entry.markComplete();
	}

	/**
	 * Walks the FAT from the start sector until it reaches a negative or out-of-range link, taking
	 * at most fat.length steps, and lowers size to the chain's capacity: 5000 declared bytes over
	 * two 512-byte sectors become 1024. Marking the entry complete lets sizeOf skip this walk next
	 * time.
	 */
	private void resolveSize(DirectoryTree.DirectoryEntry entry) {
		int size = entry.getSize();
		long nSize = 0;
		for (int cur = entry.getStartSector(), n = 0; cur >= 0
				&& cur < fat.length && n < fat.length; cur = fat[cur], ++n) {
			nSize += sectorSize;
		}
		if (nSize < size)
			entry.setSize((int) nSize);
		entry.markComplete();
	}

	public int sizeOf(String name) throws IOException {
		DirectoryTree.DirectoryEntry de = directory.find(name);
		if ((de == null) || (de instanceof DirectoryTree.DirectoryStorage))
			throw new IOException(name);
		if (!de.isComplete())
			ensureResolved(de);
		return de.getSize();
	}

	/**
	 * offs is a position inside the entry's stream, but bytes always land in data from index 0;
	 * synchronized because seek and read share one file position.
	 */
	private synchronized void readEntry(DirectoryTree.DirectoryEntry entry,
			byte data[], int offs, int len) throws IOException {
		if (len == 0)
			return;
		int cur = entry.getStartSector();

		if ((entry.getSize() < 4096) && (content != null)) {
			byte b[] = new byte[miniSectorSize];
			// n1 and n2 are the first and last mini sectors touched. With 64-byte mini sectors,
			// offs 100 and len 50 give n1 1, n2 2 and from 36, so 28 bytes come from the second
			// mini sector and 22 from the third.
			int n1 = offs / miniSectorSize;
			int n2 = (offs + len - 1) / miniSectorSize;

			int from = offs % miniSectorSize;
			int to = 0;

			for (int i = 0; i <= n2; ++i) {
				if (i >= n1) {
					int nn = 0;
					nn = (i < n2) ? miniSectorSize
							: (((offs + len - 1) & miniSectorSize - 1) + 1);
					if ((nn -= from) == 0)
						break;
					System.arraycopy(content, from + cur * miniSectorSize,
							data, to, nn);
					to += nn;
					from = 0;
				}
				cur = miniFat[cur];
			}
			return;
		}

		byte b[] = new byte[sectorSize];
		int n1 = offs / sectorSize;
		int n2 = (offs + len - 1) / sectorSize;

		// Masking by sectorSize - 1 equals offs % sectorSize, because the size is a power of two.
		int from = offs & sectorSize - 1;
		int to = 0;

		for (int i = 0; i <= n2; ++i) {
			if (i >= n1) {
				int nn = 0;
				if (i < n2)
					nn = sectorSize;
				else
					nn = ((offs + len - 1) & sectorSize - 1) + 1;
				nn -= from;
				if (nn == 0)
					break;
				file.seek(512 + sectorSize * cur);
				file.read(b, 0, b.length);
				System.arraycopy(b, from, data, to, nn);
				to += nn;
				from = 0;
			}
			cur = fat[cur];
		}
	}

	public void read(String name, byte data[], int offs, int len)
			throws IOException {
		DirectoryTree.DirectoryEntry de = directory.find(name);
		if ((de == null) || (de instanceof DirectoryTree.DirectoryStorage))
			throw new IOException(name);
		readEntry(de, data, offs, len);
	}

	public PropertySet getPropertySet(String name) throws IOException {
		int n = sizeOf(name);
		DirectoryTree.DirectoryEntry de = directory.find(name);
		if ((de == null) || (de instanceof DirectoryTree.DirectoryStorage))
			throw new IOException(name);
		byte b[] = new byte[n];
		readEntry(de, b, 0, b.length);
		return new PropertySet(b);
	}
}
