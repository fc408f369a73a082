/*
 * Keeps an ordered list of byte array chunks in a Vector and tracks the sum of their lengths in
 * size, so getTotalLength answers without walking the list. Every method that changes the Vector
 * also adjusts size, and every method locks the instance so the two stay in step across threads.
 */
package com.aldalor.apps.zoom.server.LpServer.core;

import com.aldalor.apps.zoom.server.LpServer.Module.SysLog;

import java.util.Vector;

public class ByteArrayList implements ByteChunks {
    private Vector chunks;
	/**
	 * Sum of the lengths of the stored non-null chunks; a null entry counts toward count() but
	 * adds 0 here.
	 */
	private int size;

    public ByteArrayList() {
        super();
		// Creates the Vector; without it the first append would hit a null list.
		clear();
    }

	/** Appends every chunk of the given list.
	 *	@param passed - the source list
	 */
	public synchronized void appendAll(ByteArrayList passed)	{
		Assert.assertTrue(passed != null, "lpByteArray != null");

		// Each chunk goes through append, so this list's total grows by the source's total.
		for (short i = 0; i < passed.count(); ++i) {
               this.append(passed.getChunk((int)i));
		}
	}
	
    public synchronized Vector getChunks() {
		// Returns the internal Vector itself, so changes made through it do not update size.
		return chunks;
    }

    public synchronized void append(byte [] dataToAppend){
	Assert.assertTrue(dataToAppend != null, "dataToAppend != null");

	chunks.addElement( dataToAppend );
	if (dataToAppend != null) {
	    this.size += dataToAppend.length;
	}
    }

    public synchronized byte [] getChunk(int index){
        return (byte [])chunks.elementAt( index );
    }
    
    public synchronized int getTotalLength(){
        return this.size;
    }
    
    public synchronized int count(){
        return chunks.size();
    }

    public synchronized void removeChunk(int index) {
	    byte [] oldChunk = (byte [])chunks.elementAt(index);
		// elementAt throws on a bad index before size changes, so the total stays correct.
		if (oldChunk != null) this.size -= oldChunk.length;
	    chunks.removeElementAt(index);
	}

	public synchronized void clear() {
		// A new Vector is created rather than emptied, so one earlier returned by getChunks keeps
		// its contents.
		chunks = new Vector();
		this.size = 0;
	}

	/**
	 * Replaces the chunk in the given slot, keeping the total length current.
	 *  @param chunk byte[]
	 *  @param index int
	 */
	public synchronized void setChunk(byte [] chunk, int index) {
	    try {
	            byte [] oldChunk = (byte [])chunks.elementAt(index);

	            // Replacing a 10-byte chunk with a 4-byte one lowers size by 6.
	            if (oldChunk != null) this.size -= oldChunk.length;
	            chunks.setElementAt( chunk, index );
	            if (chunk != null) this.size += chunk.length;
	    } catch (ArrayIndexOutOfBoundsException e) {
			// elementAt throws before any change, so a bad index leaves the list and total
			// untouched.
			SysLog.WriteDebugLog(e.getMessage());
		}
	}
}
