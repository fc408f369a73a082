/*
 * Implements the read side of java.sql.Blob for one image row. The constructor takes a URL-like
 * name, gets the pool named before the slash, binds the part after the slash as the key of a
 * prepared select and runs it at once. With driver blob support configured, reads delegate to the
 * Blob the driver returns. Without it, the whole column is loaded into a ByteArrayInputStream, and
 * getBytes serves offsets by skipping and resetting that stream. The connection stays checked out
 * with auto-commit off until release, which closes the result set and statement, restores
 * auto-commit and returns the connection. The write methods, free and the partial stream method
 * throw.
 */
package com.aldalor.apps.zoom.server.database;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DbBlob
    implements Blob
{

    public DbBlob(String dbName)
        throws SQLException
    {
        blob = null;
        resultSet = null;
        bytesRead = 0L;
        length = 0L;
        stream = null;
        useBlob = false;
        // A null pool means the driver for that configuration could not be loaded.
        pool = PoolRegistry.getPool(dbName);
        if(pool == null)
        {
            throw new SQLException();
        } else
        {
            String sql = pool.getSettings().buildSelectSql();
            String key = PoolRegistry.afterSlash(dbName);
            useBlob = pool.getSettings().supportsBlob();
            connection = pool.getConnection();
            if(connection == null)
                throw new SQLException();
            try
            {
                // Auto-commit stays off for the life of this object and is restored on release, or
                // on the failure path below.
                connection.setAutoCommit(false);
                statement = connection.prepareStatement(sql);
                // The key is uppercased unless the settings are case sensitive, which matches the
                // UPPER()-wrapped column in the generated select.
                statement.setString(1, pool.getSettings().normalizeCase(key));
                openStream();
            }
            catch(SQLException e)
            {
                // On any failure the statement is closed, auto-commit is restored and the
                // connection is returned before rethrowing, so a failed construction does not keep
                // a pool slot.
                if(statement != null)
                {
                    try
                    {
                        statement.close();
                    }
                    catch(SQLException ignored) { }
                }
                try
                {
                    connection.setAutoCommit(true);
                }
                catch(SQLException ignored) { }
                pool.releaseConnection(connection);
                throw e;
            }
            return;
        }
    }

    public void release()
        throws SQLException
    {
        // In driver Blob mode the stream field is null, so only the buffered mode closes it.
        if(!useBlob)
        {
            try
            {
                stream.close();
            }
            catch(IOException e)
            {
                throw new SQLException();
            }
        }
        resultSet.close();
        statement.close();
        connection.setAutoCommit(true);
        pool.releaseConnection(connection);
    }

    private void openStream()
        throws SQLException
    {
        if(useBlob)
        {
            resultSet = statement.executeQuery();
            // No matching row is reported as an SQLException, after the result set is closed.
            if(!resultSet.next())
            {
                try
                {
                    try
                    {
                        resultSet.close();
                    }
                    catch(SQLException ignored) { }
                }
                catch(Throwable ignored) { }
                resultSet = null;
                throw new SQLException();
            }
            blob = resultSet.getBlob(1);
            length = blob.length();
        } else
        {
            resultSet = statement.executeQuery();
            if(!resultSet.next())
            {
                try
                {
                    try
                    {
                        resultSet.close();
                    }
                    catch(SQLException ignored) { }
                }
                catch(Throwable ignored) { }
                length = 0L;
                resultSet = null;
                stream = null;
                throw new SQLException();
            }
            // Only the first column of the first row is used; any further matching rows are
            // ignored.
            stream = resultSet.getBinaryStream(1);
            try
            {
                // A driver's available() may report less than the column holds, so the column is
                // read whole and the length is what was read.
                byte data[] = stream.readAllBytes();
                stream = new ByteArrayInputStream(data);
                length = data.length;
            }
            catch(IOException ioe)
            {
                // A failed read leaves the length at 0.
                length = 0L;
            }
        }
    }

    public InputStream getBinaryStream()
        throws SQLException
    {
        if(useBlob)
            return blob.getBinaryStream();
        else
            throw new SQLException();
    }

    public byte[] getBytes(long pos, int length)
        throws SQLException
    {
        if(useBlob)
            return blob.getBytes(pos, length);
        // pos is one-based, as in the Blob API. bytesToBeRead is the zero-based offset of the
        // first wanted byte, and bytesRead is where the buffered stream currently stands.
        long bytesToBeRead = pos - 1L;
        try
        {
            // Going backwards resets to the start and skips forward again.
            if(bytesToBeRead < bytesRead)
            {
                bytesRead = bytesToBeRead;
                // A ByteArrayInputStream with no mark set resets to its start, so skipping
                // bytesRead lands on the requested offset.
                stream.reset();
                stream.skip(bytesRead);
            } else
            {
                // A forward move skips only the gap, capped at what the stream still holds.
                long skip = bytesToBeRead - bytesRead;
                if(skip > (long)stream.available())
                    skip = stream.available();
                if(skip > 0L)
                {
                    stream.skip(skip);
                    bytesRead += skip;
                }
            }
            // The parameter length shadows the field, so the blob size comes from length().
            // Example: with size 100, the stream at 95 and a request of 10, the request becomes 5.
            if(bytesRead + (long)length > length())
                length = (int)(length() - bytesRead);
            if(stream.available() < length)
                length = stream.available();
            // The buffer is sized before the read. The count actually read then replaces length
            // and advances bytesRead.
            byte buffer[] = new byte[length];
            boolean streamNotReady;
            int timeout = 0;
            for(streamNotReady = true; streamNotReady && timeout < 1000; streamNotReady = false)
                try
                {
                    length = stream.read(buffer);
                }
                catch(IOException ex)
                {
                    timeout++;
                }

            if(streamNotReady)
            {
                System.out.println("data base stream not ready!");
                throw new SQLException();
            }
            bytesRead += (long)length;
            return buffer;
        }
        catch(IOException ex)
        {
            throw new SQLException();
        }
    }

    /**
     * In both modes this is the size fixed when the row was opened.
     */
    public long length()
        throws SQLException
    {
        return length;
    }

    public long position(Blob pattern, long start)
        throws SQLException
    {
        if(useBlob)
            return blob.position(pattern, start);
        else
            throw new SQLException();
    }

    public long position(byte pattern[], long start)
        throws SQLException
    {
        if(useBlob)
            return blob.position(pattern, start);
        else
            throw new SQLException();
    }

    // Write access and partial streams are not supported.
    public int setBytes(long pos, byte bytes[])
        throws SQLException
    {
        throw new SQLException();
    }

    public int setBytes(long pos, byte bytes[], int offset, int len)
        throws SQLException
    {
        throw new SQLException();
    }

    public OutputStream setBinaryStream(long pos)
        throws SQLException
    {
        throw new SQLException();
    }

    public void truncate(long len)
        throws SQLException
    {
        throw new SQLException();
    }

    public void free()
        throws SQLException
    {
        throw new SQLException();
    }

    public InputStream getBinaryStream(long pos, long len)
        throws SQLException
    {
        throw new SQLException();
    }

    private ConnectionPool pool;
    private Connection connection;
    private PreparedStatement statement;
    /**
     * These package-visible fields hold the per-row state: blob in driver mode, and stream with
     * bytesRead in buffered mode.
     */
    Blob blob;
    ResultSet resultSet;
    long bytesRead;
    long length;
    InputStream stream;
    boolean useBlob;
}
