package com.aldalor.ivu;

import com.aldalor.stream.SeekableStream;
import com.aldalor.stream.StreamProvider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * <p>
 * IndexedStreamStorage stores the chunks of "IVU." files: each chunk in one piece, found through an index.
 * </p>
 * <p>
 * Layout, from the offset given (just past the 4-byte format id); all numbers are big-endian:
 * </p>
 * <ul>
 * <li>long indexStart: the position of the index in the stream.</li>
 * <li>The index: int capacity, then capacity entries of {int key, int size, long position}. Entries are used
 * in order; key -1 marks an unused entry.</li>
 * <li>The chunks, anywhere after the header, each at its entry's position.</li>
 * </ul>
 * <p>
 * A new storage gets its index right after indexStart, with room for the estimated number of chunks. When the
 * index is full, a new one with twice the room is written at the end of the stream and indexStart points to it.
 * A new chunk is written at the end of the stream; a rewritten chunk stays in place unless it grows, and then
 * it moves to the end.
 * </p>
 *
 * @see com.aldalor.stream.StreamProvider
 */
public class IndexedStreamStorage implements StreamProvider
{
    private static final int ENTRY_SIZE = 16;

    private SeekableStream stream = null;
    private int offset = 0;
    private long indexStart = -1;
    private int capacity = 0;
    /**
     * The end of the data written so far, where the next chunk or index goes.
     */
    private long end = 0;
    private ArrayList slots = new ArrayList();
    private HashMap entriesByKey = new HashMap();

    private static class Entry
    {
        int key;
        int size = -1;
        long position = -1;
    }

    /**
     * A negative estimate reads the storage from the stream; otherwise a new storage is written with room for
     * that many chunks in its first index.
     */
    public IndexedStreamStorage(SeekableStream stream, int offset, int estimatedHeaderLength)
    {
        this.stream = stream;
        this.offset = offset;
        try
        {
            if (estimatedHeaderLength < 0)
                load();
            else
                writeIndex(offset + 8, Math.max(estimatedHeaderLength, 1));
        }
        catch (IOException ioEx)
        {
            throw new StorageException("IVUIndexedStreamStorage: " + ioEx.getMessage());
        }
    }

    private void load() throws IOException
    {
        stream.seek(offset);
        indexStart = stream.readLong();
        stream.seek(indexStart);
        capacity = stream.readInt();
        if (capacity < 0)
            throw new StorageException("IVUIndexedStreamStorage: Invalid index size.");
        byte[] indexBytes = new byte[capacity * ENTRY_SIZE];
        stream.readFully(indexBytes);
        DataInputStream index = new DataInputStream(new ByteArrayInputStream(indexBytes));
        end = indexStart + 4 + indexBytes.length;
        for (int i = 0; i < capacity; i++)
        {
            Entry entry = new Entry();
            entry.key = index.readInt();
            entry.size = index.readInt();
            entry.position = index.readLong();
            if (entry.key == -1)
                break;
            slots.add(entry);
            entriesByKey.put(new Integer(entry.key), entry);
            end = Math.max(end, entry.position + entry.size);
        }
    }

    /**
     * Writes the whole index with the given room at the given position and points indexStart to it.
     */
    private void writeIndex(long position, int newCapacity) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream index = new DataOutputStream(bytes);
        index.writeInt(newCapacity);
        for (int i = 0; i < newCapacity; i++)
        {
            Entry entry = i < slots.size() ? (Entry) slots.get(i) : null;
            index.writeInt(entry == null ? -1 : entry.key);
            index.writeInt(entry == null ? -1 : entry.size);
            index.writeLong(entry == null ? -1 : entry.position);
        }
        stream.seek(position);
        stream.write(bytes.toByteArray());
        stream.seek(offset);
        stream.writeLong(position);
        indexStart = position;
        capacity = newCapacity;
        end = Math.max(end, position + bytes.size());
    }

    private synchronized void store(int key, byte[] data) throws IOException
    {
        Entry entry = (Entry) entriesByKey.get(new Integer(key));
        if (entry == null)
        {
            if (slots.size() == capacity)
                writeIndex(end, capacity * 2);
            entry = new Entry();
            entry.key = key;
            slots.add(entry);
            entriesByKey.put(new Integer(key), entry);
        }
        if (entry.size < data.length)
        {
            entry.position = end;
            end += data.length;
        }
        entry.size = data.length;
        stream.seek(entry.position);
        stream.write(data);

        stream.seek(indexStart + 4 + (long) slots.indexOf(entry) * ENTRY_SIZE);
        stream.writeInt(entry.key);
        stream.writeInt(entry.size);
        stream.writeLong(entry.position);
    }

    private Entry getEntry(int key)
    {
        Entry entry = (Entry) entriesByKey.get(new Integer(key));
        if (entry == null)
            throw new StorageException("IVUIndexedStreamStorage: There is no stream with this key.");
        return entry;
    }

    /**
     * The whole chunk in memory, so reset() goes back to its start.
     */
    public synchronized InputStream openInput(int key)
    {
        Entry entry = getEntry(key);
        byte[] data = new byte[entry.size];
        try
        {
            stream.seek(entry.position);
            stream.readFully(data);
        }
        catch (IOException ioEx)
        {
            throw new StorageException("IVUIndexedStreamStorage: " + ioEx.getMessage());
        }
        return new ByteArrayInputStream(data);
    }

    public synchronized int getSize(int key)
    {
        return getEntry(key).size;
    }

    /**
     * The bytes written are kept in memory and stored when the stream is closed.
     */
    public OutputStream openOutput(final int key)
    {
        return new ByteArrayOutputStream()
        {
            public void close() throws IOException
            {
                store(key, toByteArray());
            }
        };
    }
}
