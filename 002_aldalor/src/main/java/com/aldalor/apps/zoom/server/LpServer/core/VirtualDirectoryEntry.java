package com.aldalor.apps.zoom.server.LpServer.core;

import com.aldalor.apps.zoom.server.LpServer.util.SortableEntry;

/**
 * A VirtualDirectoryEntry object is the VirtualDirectoryManager
 * representation of a virtual directory property line in the server
 * property file.
 * This class provides 3 basic pieces of information about that
 * representation:
 *
 *<ul>
 * <li>{@link #getName}
 * <li>{@link #getPath}
 * <li>{@link #getAlias}
 *</ul>
 *
 */
public class VirtualDirectoryEntry implements SortableEntry
{
    /**
     * The name is the text after the property prefix, in its original case; the alias is the empty
     * string when the property has no comma.
     */
    private String name;
    private String path;
    private String alias;

    /** Call this constructor with the Virtual Directory Name, Path, and
        alias as defined in the Property File.

     */
    public VirtualDirectoryEntry(String name, String path, String alias) {
        this.name = name;
        this.path = path;
        this.alias = alias;
    }

    /**
     * @return the name of the virtual directory. The returned string is the
     *         virtual directory name part of the property:
     *         <br><tt>MGIServer.Image.VirtualDirectory.<b>name</b> =
     *         ...</tt>
     */
    public String getName(){
        return name;
    }

    /**
     * @return the alias for virtual directory entry. The alias is the
     *         suffix portion of the property:
     *         <br><tt>MGIServer.Image.VirtualDirectory.name  =
     *         <i>realname</i>,<b>alias</b> </tt><br> If no alias
     *         exists this method returns the empty string.
     */
    public String getAlias() {
        return alias;
    }

    /*
     * @return the real path of this virtual directory entry. The path
     *         is the prefix or realname portion of the property:
     *         <br><tt>MGIServer.Image.VirtualDirectory.name  =
     *         <b>realname</b>,alias </tt>
     */
    public String getPath() {
        return path;
    }

    /** Set the virtual directory alias.  The alias is the
        suffix portion of the property:
        <pre>MGIServer.Image.VirtualDirectory.name  =
        <i>realname</i>,<b>alias</b></pre>
        
        @param alias
    */
    public void setAlias(String alias)
    {
        // Only the path and alias can change; the manager's table key comes from the name, which
        // has no setter.
        this.alias = alias;
    }

    /** Set the virtual directory real path.  The real path is the
        prefix portion of the property:
        <pre>MGIServer.Image.VirtualDirectory.name  =
        <b>realname</b>,<i>alias</i></pre>

        @param path
     */
    public void setPath(String path)
    {
        this.path = path;
    }

    /** 
        Compare the name of the current virtual directory entry with the
        name associated with another virtual directory object.  Comparisons
        are done without consideration of case.
        
        @param compare the VirtualDirectoryEntry to be compared with this
                one.
        @return a negative value if this object's name is "less" than
                compare's name, 0 if compare's name equals this object's
                name, or a positive value if this object's name is
                "greater" than compare's name.
        @see String#compareTo
              
    */
    public int compareWith(Object compare)
    {
        // Case-insensitive, matching the uppercase keys the manager uses; a non-entry argument
        // throws ClassCastException, and a null name throws NullPointerException.
        return name.toUpperCase().compareTo( ((VirtualDirectoryEntry)compare).getName().toUpperCase());
    }
}
