/*
 * Turns 128-byte directory slots into a tree of names. createEntry appends one list element per
 * slot, and buildTree then links entries through their slot-index ids into per-storage name maps,
 * which find walks by a '/'-separated path. buildTree must run after every slot has been added.
 */
package com.aldalor.storage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DirectoryTree {
	/**
	 * Parses one slot: a name of up to 32 UTF-16LE chars that ends at the first NUL, sibling ids
	 * at 68 and 72, start sector at 116 and size at 120.
	 */
	public class DirectoryEntry {
		String name;
		int leftSibling, rightSibling;
		int startSector;
		int size;
		boolean complete;

		public DirectoryEntry(byte[] entry, int offs) {
			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < 32; ++i) {
				char c = (char) ((entry[offs + 2 * i] & 0xff) | (entry[offs + 2 * i + 1] & 0xff) << 8);
				if (c == 0)
					break;
				buf.append(c);
			}
			name = buf.toString();

			leftSibling = CompoundFileReader.readInt(entry, offs + 68);
			rightSibling = CompoundFileReader.readInt(entry, offs + 72);
			startSector = CompoundFileReader.readInt(entry, offs + 116);
			size = CompoundFileReader.readInt(entry, offs + 120);
		}

		public void markComplete() {
			complete = true;
		}

		public int getSize() {
			return size;
		}

		public String getName() {
			return name;
		}

		public String getDisplayName() {
			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < name.length(); ++i) {
				char chr = name.charAt(i);
				// Control chars show as \x plus two hex digits, so char 5 becomes \x05.
				if (chr < 32)
					buf.append("\\x").append(
							Integer.toHexString(chr + 256).substring(1));
				else
					buf.append(chr);
			}
			return buf.toString();
		}

		public int getStartSector() {
			return startSector;
		}

		public boolean isComplete() {
			return complete;
		}

		/**
		 * Sibling ids form a binary tree of one storage's children. attach adds this entry to
		 * parent, then recurses both ways, skipping negative ids and empty slots; a repeated name
		 * replaces the earlier child.
		 */
		void attach(DirectoryStorage parent) {
			parent.addChild(this);
			if (leftSibling >= 0 && entries.get(leftSibling) != null)
				((DirectoryEntry) entries.get(leftSibling)).attach(parent);
			if (rightSibling >= 0 && entries.get(rightSibling) != null)
				((DirectoryEntry) entries.get(rightSibling)).attach(parent);
		}

		public void setSize(int size) {
			this.size = size;
		}
	}

	class DirectoryStorage extends DirectoryEntry {
		private int childIndex;

		private Map children = new HashMap();

		public DirectoryStorage(byte[] entry, int offs) {
			super(entry, offs);
			childIndex = CompoundFileReader.readInt(entry, offs + 76);
		}

		private void addChild(DirectoryEntry child) {
			children.put(child.getName(), child);
		}

		/**
		 * Splits at the first '/': for a/b/c it looks up a here and hands b/c to that storage, and
		 * a missing or non-storage step gives null.
		 */
		public DirectoryEntry findChild(String name) {
			int n = name.indexOf('/');
			if (n >= 0) {
				DirectoryEntry nm = (DirectoryEntry) children.get(name
						.substring(0, n));
				if ((nm != null) && (nm instanceof DirectoryStorage))
					return ((DirectoryStorage) nm).findChild(name
							.substring(n + 1));
				return null;
			}
			return (DirectoryEntry) children.get(name);
		}

		/**
		 * A storage also hangs its own child subtree under itself, which is what builds the
		 * nesting.
		 */
		void attach(DirectoryStorage parent) {
			super.attach(parent);
			if (childIndex >= 0 && entries.get(childIndex) != null)
				((DirectoryEntry) entries.get(childIndex)).attach(this);
		}
	}

	private ArrayList entries = new ArrayList();

	public DirectoryEntry createEntry(byte[] entry, int offs) {
		DirectoryEntry ret = null;
		switch (entry[offs + 66]) {
		case 1: // STGTY_STORAGE
		case 5: // STGTY_ROOT
			ret = new DirectoryStorage(entry, offs);
			break;

		case 2: // STGTY_STREAM
			ret = new DirectoryEntry(entry, offs);
			break;

		case 0: // STGTY_INVALID
			break;

		case 3: // STGTY_LOCKBYTES
		case 4: // STGTY_PROPERTY
		default:
			break;
		}
		// One element per 128-byte slot, null for unused ones, since sibling and child ids count slots.
		entries.add(ret);
		return ret;
	}

	public DirectoryEntry find(String path) {
		return ((DirectoryStorage) entries.get(0)).findChild(path);
	}

	public void buildTree() {
		DirectoryStorage root = (DirectoryStorage) entries.get(0);
		// The root attaches itself, so its own name is also a key among its children.
		root.attach(root);
	}
}
