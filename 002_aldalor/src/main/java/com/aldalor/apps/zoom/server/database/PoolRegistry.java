/*
 * Maps a resource name of the form connection/key to a shared ConnectionPool, creating and caching
 * one pool per connection name on first use. The part before the first slash selects the pool, and
 * the part after it is the row key that DbBlob binds into its query.
 */
package com.aldalor.apps.zoom.server.database;

import java.util.Enumeration;
import java.util.Hashtable;

public class PoolRegistry
{

    public static ConnectionPool getPool(String name)
    {
        String connectionName = beforeSlash(name);
        ConnectionPool pool = findPool(connectionName);
        if(pool != null)
            return pool;
        pool = new ConnectionPool(connectionName);
        // A pool whose driver failed to load is not cached, so the caller gets null and the next
        // call tries again.
        if(pool.isAvailable())
            pools.put(connectionName, pool);
        else
            pool = null;
        return pool;
    }

    /**
     * Example: imgs/a/b.jpg gives a/b.jpg; without a slash, the whole string is returned.
     */
    public static String afterSlash(String url)
    {
        int slashIndex = url.indexOf("/");
        if(slashIndex == -1)
            return url;
        else
            return url.substring(slashIndex + 1, url.length());
    }

    /**
     * Example: imgs/a/b.jpg gives imgs; without a slash, the connection name is empty.
     */
    private static String beforeSlash(String url)
    {
        int slashIndex = url.indexOf("/");
        if(slashIndex == -1)
            return "";
        else
            return url.substring(0, slashIndex);
    }

    private static ConnectionPool findPool(String connectionName)
    {
        if(pools.isEmpty())
        {
            return null;
        } else
        {
            Enumeration e = pools.keys();
            String key;
            do
            {
                if(!e.hasMoreElements())
                    return null;
                key = (String)e.nextElement();
            } while(!key.equals(connectionName));
            return (ConnectionPool)pools.get(key);
        }
    }

    public static final String ORACLE_TYPE = "ORACLE";
    public static final String DB2_TYPE = "DB2";
    public static final String UNKNOWN_TYPE = "UNKNOWN";
    private static Hashtable pools = new Hashtable();

}
