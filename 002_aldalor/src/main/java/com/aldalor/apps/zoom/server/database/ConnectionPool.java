/*
 * Keeps up to a configured number of JDBC connections for one named configuration, each tagged in
 * a Hashtable as in use or free. The constructor loads the settings and the driver class. If the
 * driver cannot be loaded the table stays null, isAvailable reports false and getConnection
 * returns null. getConnection reuses the first free connection, or opens a new one while the table
 * is below the pool size. releaseConnection tags a connection free again and decrements the active
 * count.
 */
package com.aldalor.apps.zoom.server.database;

import com.aldalor.apps.zoom.server.LpServer.Module.SysLog;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;

public class ConnectionPool
{

    public ConnectionPool(String connectionName)
    {
        settings = null;
        connection = null;
        connections = null;
        activeCount = 0;
        settings = new DbSettings(connectionName);
        loadDriver();
    }

    /**
     * Returns null when every pooled connection is busy and the pool is full, or when opening a
     * new one fails. DbBlob turns that null into an SQLException.
     */
    private Connection findOrCreateConnection()
    {
        Connection c = null;
        // Takes the first FREE connection found and marks it IN_USE.
        Enumeration en = connections.keys();
        do
        {
            if(!en.hasMoreElements())
                break;
            c = (Connection)en.nextElement();
            if(((String)connections.get(c)).equals(FREE))
            {
                connections.put(c, IN_USE);
                break;
            }
            c = null;
        } while(true);
        // Example: with a pool size of 2 and two connections in use, the result is null instead of
        // a third connection.
        if(c == null && connections.size() < settings.getPoolSize())
        {
            try
            {
                c = DriverManager.getConnection(settings.getJdbcUrl(), settings.getUser(), settings.getPassword());
                connections.put(c, IN_USE);
            }
            catch(SQLException ex)
            {
                SysLog.WriteInformativeLog(ex.toString(), 0);
                c = null;
            }
        }
        return c;
    }

    private void closeAll()
    {
        Enumeration en = connections.keys();
        do
        {
            if(!en.hasMoreElements())
                break;
            Connection c = (Connection)en.nextElement();
            connections.remove(c);
            try
            {
                c.close();
            }
            catch(SQLException ex)
            {
                SysLog.WriteInformativeLog(ex.toString(), 0);
            }
        } while(true);
    }

    private void checkOut()
    {
        // The result passes through a shared field, so this relies on its only caller,
        // getConnection, holding the pool's lock.
        connection = findOrCreateConnection();
        if(connection == null)
            return;
        activeCount++;
    }

    public synchronized Connection getConnection()
    {
        if(connections == null)
            return null;
        checkOut();
        return connection;
    }

    private void loadDriver()
    {
        connections = null;
        try
        {
            Class.forName(settings.getJdbcDriver()).newInstance();
            // The initial capacity is the pool size, and a non-null table is what isAvailable
            // tests.
            connections = new Hashtable(settings.getPoolSize());
        }
        catch(Exception E)
        {
            connections = null;
            SysLog.WriteInformativeLog(E.toString(), 0);
        }
    }

    public boolean isAvailable()
    {
        return connections != null;
    }

    public DbSettings getSettings()
    {
        return settings;
    }

    public synchronized void releaseConnection(Connection connection)
    {
        if(connections == null)
            return;
        // A connection that did not come from this pool is ignored.
        if(!connections.containsKey(connection))
            return;
        connections.remove(connection);
        connections.put(connection, FREE);
        trimPool();
    }

    private void trimPool()
    {
        activeCount--;
        if(activeCount < 0)
            closeAll();
    }

    private DbSettings settings;
    private Connection connection;
    private Hashtable connections;
    private static String IN_USE = "1";
    private static String FREE = "2";
    private int activeCount;

}
