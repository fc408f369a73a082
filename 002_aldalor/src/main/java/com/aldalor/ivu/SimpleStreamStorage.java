package com.aldalor.ivu;

import com.aldalor.stream.SeekableStream;
import com.aldalor.stream.StreamProvider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * <p>
 * SimpleStreamStorage stores data in a seekable stream.
 * </p>
 *
 * @see com.aldalor.stream.StreamProvider
 */
public class SimpleStreamStorage implements StreamProvider
{
    private SeekableStream stream = null;
    private StorageDirectory directory = null;
    private HashMap openStreams = null;
    private HashMap streamsByKey = null;

    private Object lock = new Object();
    /**
     * Offset of the storage header within the stream.
     */
    private int headerOffset = 0;
    private long nextFreeSector = 0;

    /**
     * Leftover sector space larger than this many bytes is split into a new free sector; smaller
     * leftovers stay with the sector.
     */
    private static final int SLACK_THRESHOLD = 256;
    private static final int INT_SIZE = 4;
    private static final int LONG_SIZE = 8;

    private static final int INT_FIELD_SIZE = 4;
    private static final int SECTORS_PER_BLOCK = 1000;
    /**
     * Each entry holds an int key, an int size and a long first sector, so 16 bytes; 1000 entries
     * plus the 8-byte link give 16008 bytes.
     */
    private static final int DIRECTORY_SIZE =
        SECTORS_PER_BLOCK * (INT_FIELD_SIZE + INT_SIZE + LONG_SIZE) + LONG_SIZE;


    /**
     * <p>
     * Creates a StreamStorage to hold indexed data streams.  Data streams
     * are stored in chains of linked sectors.
     * </p>
     */
    public SimpleStreamStorage( SeekableStream stream, int offset )
    {
        this.stream = stream;
        this.headerOffset = offset;
        this.openStreams = new HashMap();
        this.streamsByKey = new HashMap();

        try
        {
            stream.seek(offset);
            // An empty stream gets a new header and directory.
            if(stream.skipBytes(1) <= 0)
            {
                // The 8-byte header is a single long at offset, as an existing header is read.
                stream.seek( offset );
                // Write the offset of the first free sector.
                nextFreeSector = offset + LONG_SIZE + DIRECTORY_SIZE;
                stream.writeLong(nextFreeSector);
                initDirectory( false );

                // Close with an end of sector markers.
                writeFreeSectorMarker();
            }
            else
            {
                // Take a look at the header.
                stream.seek(offset);
                nextFreeSector = stream.readLong();
                initDirectory( true );
            }
        }
        catch( IOException ioEx )
        {
            // I/O failures are only printed, leaving the storage partly initialised.
            ioEx.printStackTrace();
        }
    }

    public InputStream openInput(int streamIndex)
    {
         return directory.readStream(streamIndex);
    }

    public int getSize(int key)
    {
        return directory.getStreamLength(key);
    }

    /**
     * <p>
     * Provides an OutputStream for a specific index.
     * </p>
     */
    public synchronized OutputStream openOutput(int streamIndex)
    {
        // Only one writer per index; the entry is removed when the pending stream is written back
        // on close.
        if( openStreams.containsKey(new Integer(streamIndex)) )
            throw new RuntimeException("IVUSimpleStreamStorage: Requested stream is already checked out.");

        PendingStream pendingStream = new PendingStream(this, this, streamIndex);

        // Keep track of the open streams so that we can permit reads
        // and updates.
        openStreams.put(new Integer(streamIndex), pendingStream);

        return pendingStream;
    }

    private void initDirectory( boolean doExisting )
    {
        directory = new StorageDirectory(headerOffset + LONG_SIZE, stream, doExisting);
    }

    /**
     * Called from PendingStream.close. Rewrites reuse the stream's existing sector chain,
     * extending or splitting it; new keys take a directory entry and consume the free list. The
     * header's free-list head is updated last.
     */
    protected synchronized void writeStream( PendingStream stream )
    throws IOException
    {
        int nextSectorSize = -1, writeSize = 0, lastWriteSize = 0, streamIndex = 0;
        long nextSector = -1, writeStart = -1;
        long thisSector = -1, newSector = -1;
        boolean linkedNewSector = false;

        // Block out changes in directory state.
        synchronized(lock)
        {
            // Check to see if this is a rewrite.
            StorageDirectory.SectorEntry entry =
                (StorageDirectory.SectorEntry)streamsByKey.get(new Integer(stream.getKey()));
            if( entry != null )
            {

                // Move to existing stream.
                thisSector = entry.getFirstSector();
                this.stream.seek(thisSector);
                // Do the rewrite.
                while( streamIndex < stream.size() )
                {
                    // Cast to int limits the sector offsets this path can handle to 2 GB.
                    writeStart = (int)this.stream.position();
                    nextSectorSize = this.stream.readInt();
                    nextSector = this.stream.readLong();

                    // If at the end of the list then write the rest of the data.
                    if( nextSectorSize == -1 && nextSector == -1 )
                    {
                        // Go back to sector header.
                        this.stream.seek(writeStart);
                        this.stream.writeInt(stream.size() - streamIndex);
                        this.stream.writeLong(-1);
                        break;
                    }

                    // Make sure that we have a follow on sector.
                    if( nextSector == -1 )
                    {
                        // If we haven't finished with the data then
                        // link the first free sector to this one.
                        if( streamIndex + nextSectorSize < stream.size() )
                        {
                            // Open new sector, update linkage of last sector.
                            this.stream.seek(writeStart + INT_SIZE);
                            this.stream.writeLong(nextFreeSector);
                            nextSector = nextFreeSector;

                            linkedNewSector = true;
                        }
                    }

                    if( (stream.size() - streamIndex) <= nextSectorSize )
                    {
                        // Write remaining data.
                        writeSize = stream.size() - streamIndex;
                    }
                    else
                    {
                        // Write the size of the current block.
                        writeSize = nextSectorSize;
                    }

                    // Write to current linked block.
                    this.stream.write(stream.toByteArray(), streamIndex, writeSize );
                    lastWriteSize = writeSize;

                    // Move to position within next sector.
                    streamIndex += writeSize;

                    // Proceed to next sector.
                    if( (thisSector = nextSector) != -1 )
                        this.stream.seek(thisSector);
                    else
                        break;
                }

                // Allocate new sectors if necessary to store the rest of the file.
                if( streamIndex < stream.size() )
                {
                    this.stream.write(stream.toByteArray(), streamIndex, stream.size() - streamIndex);
                    nextFreeSector = this.stream.position();
                    writeFreeSectorMarker();
                }
                else if( streamIndex == stream.size() &&
                         lastWriteSize < (nextSectorSize - SLACK_THRESHOLD) )
                {
                    // There's room at the end to store a linked insertion so we do that here.

                    // Remember where the left over space starts.
                    thisSector = writeStart + INT_SIZE + LONG_SIZE + lastWriteSize;
                    this.stream.seek(thisSector);
                    // Write the size of the new sector.
                    this.stream.writeInt(nextSectorSize - lastWriteSize - INT_SIZE - LONG_SIZE);
                    if( nextSector != -1 )
                        this.stream.writeLong(nextSector);
                    else
                        this.stream.writeLong(nextFreeSector);
                    newSector = nextFreeSector;
                    nextFreeSector = thisSector;
                    // Shrink the current sector to the data written.
                    this.stream.seek(writeStart);
                    this.stream.writeInt( lastWriteSize );
                    this.stream.writeLong(-1);

                    //Update last item in the chain to point to our new sector.
                    if( !linkedNewSector )
                    {
                        // Walks to the last sector of the old chain and points it at the split-off
                        // sector.
                        thisSector =  -1;
                        while( nextSector != -1 )
                        {
                            this.stream.seek(nextSector + INT_SIZE);
                            thisSector = nextSector;
                            nextSector = this.stream.readLong();
                        }

                        if( thisSector != -1 )
                        {
                            this.stream.seek(thisSector + INT_SIZE);
                            this.stream.writeLong(newSector);
                        }
                    }
                }
                else if( linkedNewSector )
                {
                    // The free sectors taken into the chain leave the free list, which resumes at
                    // the last link read; the chain ends here.
                    nextFreeSector = nextSector;
                    this.stream.seek(writeStart + INT_SIZE);
                    this.stream.writeLong(-1);
                }

                // Update the length of the stream in the directory.
                entry.setStreamSize( stream.size() );
                openStreams.remove(new Integer(stream.getKey()));
            }
            else
            {
                // This is a new entry, so enter the data into the directory.
                entry = directory.allocateEntry(stream.getKey());

                // A new stream starts at the current head of the free list.
                long thisFirstSector = nextFreeSector;
                this.stream.seek(nextFreeSector);
                // Write the new stream.
                while( streamIndex < stream.size() )
                {
                    writeStart = this.stream.position();
                    nextSectorSize = this.stream.readInt();
                    nextSector = this.stream.readLong();

                    // Test for the end of the free sector list.
                    if( nextSectorSize == -1 && nextSector == -1 )
                    {
                        writeSize = stream.size() - streamIndex;
                        this.stream.seek(writeStart);
                        this.stream.writeInt( writeSize );
                        this.stream.writeLong( -1 );
                        this.stream.write(stream.toByteArray(), streamIndex, writeSize);
                        // This pushes streamIndex past size so the loop ends; the end of free
                        // space held the whole remainder.
                        streamIndex += stream.size();
                        break; // This is the end of the list.
                    }

                    if( stream.size() - streamIndex <= nextSectorSize )
                    {
                        // Write remaining data.
                        writeSize = stream.size() - streamIndex;
                    }
                    else
                    {
                        // Write the size of the current block.
                        writeSize = nextSectorSize;
                    }

                    // Write to current linked block.
                    this.stream.write(stream.toByteArray(), streamIndex, writeSize);
                    streamIndex += writeSize;

                    // Proceed to next sector for our next pass.
                    this.stream.seek(nextSector );
                }

                // Set up for the next stream.
                if( writeSize < nextSectorSize )
                {
                    // Removal of left over sectors.
                    if( writeSize < (nextSectorSize - SLACK_THRESHOLD) )
                    {
                        // We haven't yet written the data but we know the space size.
                        // Move the free sector list and mark the first free sector.
                        nextFreeSector = writeStart + INT_SIZE + LONG_SIZE + writeSize;
                        this.stream.seek(nextFreeSector);
                        this.stream.writeInt(nextSectorSize-writeSize - INT_SIZE - LONG_SIZE);
                        this.stream.writeLong(nextSector);
                    }
                    else
                    {
                        // There is less than the slack threshold left over. So...
                        nextFreeSector = nextSector;
                    }
                    // Write out size in the sector.
                    this.stream.seek(writeStart);
                    this.stream.writeInt(writeSize);
                    this.stream.writeLong(-1);
                }
                else if( nextSectorSize != -1 )
                {
                    // The data filled the free sector exactly; the free list resumes at its link.
                    nextFreeSector = nextSector;
                    this.stream.seek(writeStart + INT_SIZE);
                    this.stream.writeLong(-1);
                }
                else
                {
                    writeFreeSectorMarker();
                    // Marker takes up 12 bytes
                    nextFreeSector = this.stream.position() - INT_SIZE - LONG_SIZE;
                }
                entry.write( stream.getKey(), stream.size(), thisFirstSector );
                openStreams.remove(new Integer(stream.getKey()));
            }

            // Store the head of the free sector list in the header.
            this.stream.seek(headerOffset);
            this.stream.writeLong(nextFreeSector);
        }
    }

    private void writeFreeSectorMarker()
    throws IOException
    {
        stream.writeInt(-1);
        stream.writeLong(-1);
    }

    /**
     * Buffers written bytes in memory and hands them to the storage on close; nothing reaches the
     * stream before close.
     */
    private static class PendingStream extends ByteArrayOutputStream
    {
        private final SimpleStreamStorage owner;
        private int key = -1;
        private SimpleStreamStorage storage = null;

        private PendingStream( SimpleStreamStorage owner, SimpleStreamStorage storage, int key )
        {
            super();
            this.owner = owner;
            this.storage = storage;
            this.key = key;
        }

        public void close()
        throws IOException
        {
            try
            {
                storage.writeStream(this);
            }
            catch( IOException ioEx)
            {
                // A failed write releases the key and is passed on to the caller.
                synchronized( storage )
                {
                    storage.openStreams.remove(new Integer(key));
                }
                throw ioEx;
            }
        }

        private int getKey()
        {
            return key;
        }
    }

    /**
     * One 1000-entry directory block. Free entries (key -1) sit in a set ordered by disk offset;
     * used entries go into the storage-wide key map. Blocks are chained through the link long
     * after the entries.
     */
    private class StorageDirectory implements Iterator
    {
        private SeekableStream stream = null;
        private StorageDirectory nextDirectory = null;
        private TreeSet entries = null;
        private long startSector = -1;
        private final int ENTRY_SIZE = INT_FIELD_SIZE + INT_SIZE + LONG_SIZE;

        private StorageDirectory( long startSector, SeekableStream stream, boolean loadIt)
        {
            this.startSector = startSector;
            this.stream = stream;
            entries = new TreeSet(new EntryComparator());

            if( loadIt )
                loadEntries();
            else
                formatEmpty();
        }

        private class EntryComparator implements Comparator
        {
            EntryComparator()
            {
            }

            /**
             * Sorts entries by disk position of the entry.
             */
            public int compare(Object o1, Object o2)
            {
                if( o1 instanceof SectorEntry && o2 instanceof SectorEntry )
                    return(int) (((SectorEntry)o1).getOffset() - ((SectorEntry)o2).getOffset());
                else
                    throw new ClassCastException();
            }
        }

        /**
         * Takes the lowest-offset free entry from the first block that has one. When every block
         * is full, a new block is carved from free space: the first free sector large enough for a
         * block plus slack is used, or the end of free space.
         */
        private SectorEntry allocateEntry( int streamKey )
        throws IOException
        {
            StorageDirectory thisDir = this;
            StorageDirectory lastDir = this;
            while( thisDir != null && thisDir.entries.isEmpty() )
            {
                lastDir = thisDir;
                thisDir = thisDir.nextDirectory;
            }

            int freeBlockSize = 0;
            long nextFreeSector = SimpleStreamStorage.this.nextFreeSector;
            long lastFreeSector = -1;
            long beforeLastFreeSector = -1;

            if( thisDir == null  )
            {
                // Storage space needs to be allocated for a new free sector list.
                while( freeBlockSize != -1 &&
                       freeBlockSize < (SECTORS_PER_BLOCK * (ENTRY_SIZE) + LONG_SIZE + SLACK_THRESHOLD) )
                {
                    if( nextFreeSector != -1 )
                    {
                        stream.seek(nextFreeSector);
                        freeBlockSize = stream.readInt();
                    }
                    else
                        throw new RuntimeException("IVUSimpleStreamStorage: Invalid free sector chain in createDirectoryEntry.");

                    if( freeBlockSize >= (SECTORS_PER_BLOCK * (ENTRY_SIZE) +
                                                  LONG_SIZE + SLACK_THRESHOLD))
                    {
                        beforeLastFreeSector = lastFreeSector;
                    }

                    lastFreeSector = nextFreeSector;
                    nextFreeSector = stream.readLong();
                }

                // At the end of free space the new block is written there and a fresh end marker
                // follows it.
                if( freeBlockSize == -1 )
                {
                    // The free sector list has reached its end marker.
                    stream.seek(lastFreeSector);
                    // Create a storage directory just in case we need to add a new
                    // sector to the directory chain.
                    thisDir = new StorageDirectory(lastFreeSector, stream, false);
                    lastDir.linkNext(thisDir);

                    SimpleStreamStorage.this.writeFreeSectorMarker();
                    SimpleStreamStorage.this.nextFreeSector = stream.position() -
                                             INT_SIZE - LONG_SIZE;
                }
                else
                {
                    // The next free sector list has at least enough room for a new
                    // chain of sectors.
                    stream.seek(lastFreeSector);
                    // Create a storage directory just in case we need to add a new
                    // sector to the directory chain.
                    thisDir = new StorageDirectory(lastFreeSector, stream, false);
                    lastDir.linkNext(thisDir);

                    // Move the free sector list up into the directory.
                    long thisDirEnd = stream.position();
                    // The rest of the chosen free sector, after the block and its 12-byte header,
                    // stays free.
                    stream.writeInt((int)(freeBlockSize - (thisDirEnd - lastFreeSector) -
                                          INT_SIZE - LONG_SIZE));
                    stream.writeLong(nextFreeSector);

                    // Make sure that the second to last free block points to
                    // the final free sector list. This could not be done
                    // earlier because we were using it for the directory.
                    if( beforeLastFreeSector != -1 )
                    {
                        stream.seek(beforeLastFreeSector+INT_SIZE);
                        stream.writeLong(thisDirEnd);
                    }
                    else
                        SimpleStreamStorage.this.nextFreeSector = thisDirEnd;
                }
            }

            // Take the first free sector regardless of whether or not
            // we had to link upward.
            SectorEntry freeEntry = (SectorEntry)thisDir.entries.iterator().next();
            thisDir.entries.remove(freeEntry);

            streamsByKey.put(new Integer(streamKey), freeEntry);
            return freeEntry;
        }

        private class SectorEntry
        {
            private long offset = -1;
            private int streamSize = -1;
            private long firstSector = -1;

            private SectorEntry( long offset, int streamSize, long firstSector )
            {
                this.offset = offset;
                this.streamSize = streamSize;
                this.firstSector = firstSector;
            }

            private int getStreamSize()
            {
                return streamSize;
            }

            private long getFirstSector()
            {
                return firstSector;
            }

            private long getOffset()
            {
                return offset;
            }

            private void write( int id, int streamSize, long firstSector )
            throws IOException
            {
                this.streamSize = streamSize;
                this.firstSector = firstSector;

                stream.seek(offset);
                stream.writeInt( id );
                stream.writeInt( streamSize );
                stream.writeLong( firstSector );
            }

            private void setStreamSize(int streamSize)
            throws IOException
            {
                this.streamSize = streamSize;
                stream.seek(offset + INT_FIELD_SIZE);
                stream.writeInt(streamSize);
            }

            private void setFirstSector(long firstSector)
            throws IOException
            {
                this.firstSector = firstSector;
                stream.seek(offset + INT_FIELD_SIZE + INT_SIZE);
                stream.writeLong(firstSector);
            }
        }

        /**
         * Reads all 1000 entries in one read and parses them from memory, then follows the link to
         * load the next block recursively.
         */
        private void loadEntries()
        {
            try
            {
                if( stream != null )
                {
                    byte[] dirBytes = new byte[SECTORS_PER_BLOCK * ENTRY_SIZE];
                    DataInputStream directoryReader = new DataInputStream(new ByteArrayInputStream(dirBytes));
                    stream.read(dirBytes, 0, SECTORS_PER_BLOCK * ENTRY_SIZE);

                    int entryKey = -1,
                        entrySize = 0;

                    long entryFirstSector = -1;

                    for( short sector=0; sector<SECTORS_PER_BLOCK; sector++ )
                    {
                        entryKey = directoryReader.readInt();
                        entrySize = directoryReader.readInt();
                        entryFirstSector = directoryReader.readLong();
                        SectorEntry entry = new SectorEntry(startSector + (sector * ENTRY_SIZE), entrySize, entryFirstSector);

                        // Key -1 marks a free entry.
                        if( entryKey != -1 )
                            streamsByKey.put(new Integer(entryKey), entry);
                        else
                            entries.add(entry);
                    }

                    // Walk through links to the end.
                    long linkSector = stream.readLong();
                    if( linkSector != -1 )
                    {
                        stream.seek(linkSector);
                        nextDirectory = new StorageDirectory(linkSector, stream, true);
                    }
                }
            }
            catch( IOException ioEx )
            {
                throw new RuntimeException("IVUSimpleStreamStorage: Could not read the directory.", ioEx);
            }
        }

        private void formatEmpty()
        {
            try
            {
                if( stream == null )
                    throw new RuntimeException("IVUSimpleStreamStorage: There is no stream to write to.");

                byte[] dirBytes = new byte[SECTORS_PER_BLOCK * ENTRY_SIZE];

                // All bytes -1 make every entry read back as key -1, size -1, first sector -1.
                for( int i=0; i<SECTORS_PER_BLOCK*ENTRY_SIZE; i++ )
                    dirBytes[i] = -1;

                for( int sector=0; sector<SECTORS_PER_BLOCK; sector++ )
                {
                    SectorEntry entry = new SectorEntry(startSector + (sector * ENTRY_SIZE), -1, -1);
                    entries.add(entry);
                }

                stream.write(dirBytes);

                // Write the next sector link.
                stream.writeLong(-1);
            }
            catch( IOException ioEx )
            {
                ioEx.printStackTrace();
            }
        }

        /**
         * Copies the whole stream into memory by walking its sector chain. Each sector read is
         * capped at the bytes still owed, since the last sector may be larger than its data.
         */
        private InputStream readStream( int streamKey )
        throws StorageException
        {
            SectorEntry entry = null;
            synchronized( lock )
            {
                entry = (SectorEntry)streamsByKey.get(new Integer(streamKey));

                if( entry == null )
                    throw new StorageException("IVUSimpleStreamStorage: There is no stream with this key.");

                synchronized(entry)
                {
                    int entryStreamSize = entry.getStreamSize();
                    long nextSector = entry.getFirstSector();
                    int sectorStreamSize = 0;
                    int totalStreamSize = 0;

                    if( entryStreamSize < 0 )
                        throw new StorageException("IVUSimpleStreamStorage: Invalid stream size in directory entry.");

                    byte[] streamBytes = new byte[entryStreamSize];

                    while( totalStreamSize < entryStreamSize )
                    {
                        // Read each sector and advance through the containing list.
                        try
                        {
                            stream.seek(nextSector);
                            sectorStreamSize = stream.readInt();
                            nextSector = stream.readLong();

                            if( sectorStreamSize < 0 )
                                throw new StorageException("IVUSimpleStreamStorage: Invalid sector size in stream chain.");

                            // The last sector may hold more space than the remaining data.
                            sectorStreamSize = Math.min(sectorStreamSize, entryStreamSize - totalStreamSize);

                            stream.readFully(streamBytes, totalStreamSize, sectorStreamSize);
                        }
                        catch( IOException ioEx )
                        {
                            throw new StorageException("IVUSimpleStreamStorage: Could not read the stream sectors.");
                        }

                        totalStreamSize += sectorStreamSize;

                        if( nextSector == -1 )
                            break;
                    }

                    return new ByteArrayInputStream(streamBytes);
                }
            }
        }

        private int getStreamLength( int streamKey )
        throws StorageException
        {
            SectorEntry entry = (SectorEntry)streamsByKey.get(new Integer(streamKey));
            if( entry != null )
                return entry.getStreamSize();

            throw new StorageException("IVUSimpleStreamStorage: There is no stream with this key.");
        }

        private long getNextSector()
        {
            if( nextDirectory != null )
                return nextDirectory.startSector;
            else
                return -1;
        }

        private OutputStream createOutputStream( int streamKey )
        {
            throw new RuntimeException("IVUSimpleStreamStorage: This method has no implementation.");
        }

        private long getStreamStart(int streamKey)
        throws StorageException
        {
            return ((SectorEntry)streamsByKey.get(new Integer(streamKey))).getFirstSector();
        }

        public boolean hasNext()
        {
            return nextDirectory != null;
        }

        public Object next()
        {

            return nextDirectory;
        }

        public void remove()
        {
            throw new RuntimeException("IVUStreamStorageFat2K: Cannot remove a directory sector.");
        }

        /**
         * Writes the link long just after this block's entries and restores the stream position,
         * so callers may link in the middle of other writes.
         */
        private void linkNext( StorageDirectory toLink )
        throws IOException
        {
            // Force a link from this directory to the parameter.
            if( toLink != null )
            {
                // Save the current stream position.
                long streamPos = stream.position();
                nextDirectory = toLink;

                // Write out the new link after the directory.
                stream.seek(startSector + SECTORS_PER_BLOCK * ENTRY_SIZE);
                stream.writeLong(nextDirectory.startSector);
                // Restore stream position.
                stream.seek(streamPos);
            }
        }
    }
}
