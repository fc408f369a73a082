package com.aldalor.apps.zoom.server.LpServer.core;

/**
 * A list of byte array chunks with a running total length.
 */
public interface ByteChunks {

	public abstract void append(byte[] dataToAppend);

	public abstract byte[] getChunk(int index);

	public abstract int getTotalLength();

	public abstract int count();

	public abstract void removeChunk(int index);

	public abstract void clear();

	/**
	 * @param chunk
	 *            byte[]
	 * @param index
	 *            int
	 */
	public abstract void setChunk(byte[] chunk, int index);

}
