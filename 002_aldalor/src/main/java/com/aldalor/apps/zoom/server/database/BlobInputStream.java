/*
 * Exposes one image stored in a database row as a seekable byte stream for the image codec layer,
 * backed by a DbBlob opened from the given URL. A zero-based long offset tracks the read position,
 * and every read adds one to it because getBytes takes one-based offsets. mark and reset save and
 * restore that offset, and seek moves it directly. close releases the DbBlob, which hands its
 * connection back to the pool, so close must follow use. Database errors are logged and rethrown
 * as a bare IOException.
 */
package com.aldalor.apps.zoom.server.database;

import com.aldalor.apps.zoom.server.LpServer.Module.SysLog;
import com.aldalor.media.codec.core.ImageData;

import java.io.IOException;
import java.sql.SQLException;

public class BlobInputStream extends ImageData
{

    public BlobInputStream(String url)
        throws IOException
    {
        blob = null;
        markPosition = 0L;
        position = 0L;
        // A null, empty or whitespace-only URL is refused before any pool or connection is
        // touched.
        if(url == null || url.trim().equals(""))
            throw new IOException();
        try
        {
            // The DbBlob constructor runs the query at once, so a missing pool or missing row
            // surfaces here as an IOException.
            blob = new DbBlob(url);
        }
        catch(SQLException ex)
        {
            SysLog.WriteInformativeLog(ex.toString(), 0);
            throw new IOException();
        }
    }

    public final boolean isSeekable()
    {
        return true;
    }

    public final void close()
        throws IOException
    {
        try
        {
            blob.release();
        }
        catch(SQLException ex)
        {
            SysLog.WriteInformativeLog(ex.toString(), 0);
            throw new IOException();
        }
    }

    public final long position()
        throws IOException
    {
        if(blob == null)
        {
            SysLog.WriteInformativeLog((new StringBuffer(String.valueOf(String.valueOf(getClass())))).append("Blob Object is null").toString(), 0);
            throw new IOException();
        }
        return position;
    }

    public final synchronized void mark(int readlimit)
    {
        if(blob == null)
            return;
        try
        {
            // The mark is the current position; a limit at or past the blob length covers the rest.
            if((long)readlimit >= blob.length())
            {
                markPosition = position;
                return;
            }
        }
        catch(SQLException ex)
        {
            SysLog.WriteInformativeLog(ex.toString(), 0);
            markPosition = 0L;
        }
        // This is reached when the limit is below the blob length, or after a failed length
        // lookup. Any non-negative limit still marks the current position, while a negative one
        // puts the mark back at the start.
        if((long)readlimit >= 0L)
        {
            markPosition = position;
        } else
        {
            markPosition = 0L;
            return;
        }
    }

    public boolean markSupported()
    {
        return true;
    }

    // Reads one byte (0-255), or -1 at the end.
    public final int read()
        throws IOException
    {
        if(blob == null)
            throw new IOException();
        byte buf[];
        try
        {
            if(position >= blob.length())
                return -1;
            // Blob offsets start at one, so position 0 reads the first byte.
            buf = blob.getBytes(position + 1L, 1);
        }
        catch(SQLException ex)
        {
            SysLog.WriteInformativeLog(ex.toString(), 0);
            throw new IOException();
        }
        if(buf == null || buf.length == 0)
            throw new IOException();
        position++;
        // Masking keeps bytes 0x80 to 0xFF positive, so byte -1 becomes 255 and -1 stays reserved
        // for the end.
        return buf[0] & 0xff;
    }

    public final int read(byte buf[], int off, int len)
        throws IOException
    {
        if(blob == null)
            throw new IOException();
        byte blobBytes[] = null;
        int requested = len;
        try
        {
            // The request is clamped to the bytes left; with the position at the end this gives 0
            // and returns -1.
            if(position + (long)len >= blob.length())
                len = (int)(blob.length() - position);
            // Example: with blob length 10, position 8 and len 5, len becomes 2 and the call reads
            // offsets 9 and 10.
            blobBytes = blob.getBytes(position + 1L, len);
        }
        catch(SQLException ex)
        {
            blobBytes = null;
            SysLog.WriteInformativeLog(ex.toString(), 0);
        }
        finally
        {
            // This throw in finally also fires after a logged SQLException, because blobBytes is
            // then null.
            if(blobBytes == null || buf == null)
                throw new IOException();
        }
        System.arraycopy(blobBytes, 0, buf, off, len);
        position += len;
        // A zero-length request returns 0 rather than -1, as the InputStream contract requires.
        return len == 0 && requested > 0 ? -1 : len;
    }

    public final synchronized void reset()
        throws IOException
    {
        if(blob == null)
            throw new IOException();
        // Back to the mark, which is the start until mark() is called.
        position = markPosition;
    }

    public final void seek(long pos)
        throws IOException
    {
        try
        {
            if(blob == null)
                throw new IOException();
            // A target past the end is clamped to the length, where the next read reports -1.
            position = pos <= blob.length() ? pos : blob.length();
        }
        catch(SQLException ex)
        {
            SysLog.WriteInformativeLog(ex.toString(), 0);
            throw new IOException();
        }
    }

    private DbBlob blob;
    private static final long unusedMark = 0L;
    private static final long unusedPosition = 0L;
    private long markPosition;
    private long position;
}
