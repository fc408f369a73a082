package com.aldalor.apps.zoom.server.LpServer.core;

import com.aldalor.apps.zoom.server.LpServer.Module.ServerGateway;
import com.aldalor.apps.zoom.server.LpServer.StringUtil;
import com.aldalor.apps.zoom.server.LpServer.properties.PropertiesManager;
import com.aldalor.apps.zoom.server.LpServer.util.RepeatBuilder;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/** The Virtual Directory Manager keeps track and controls the lookup of
    virtual directories on the server and the resolution of those same
    virtual directories into real and useful directories. The full set of
    virtual directories is defined in the server property file 
    in the syntax specified in the Property File.  */
public class VirtualDirectoryManager
{

    private static final char SEPARATOR_CHAR = '/';
    private static final String SEPARATOR = "/";
    private static final char ENTRY_SEPARATOR = ',';
    private String rootDir;
    private Hashtable virtualDirs;

    private PropertiesManager properties;

    /** Constructs a new Virtual Directory Manager.  It is
        assumed that there is a Property Controller already created and active
        on the server.
    */
    public VirtualDirectoryManager()
    {
        /*  A "local short-cut" to the properties file, etc.. Just makes
        it a little bit easier in the code.
	*/
        properties = ServerGateway.getPropertyController();
        virtualDirs = new Hashtable();

        // resolvePath and listPaths append to rootDir directly, without inserting a separator.
        rootDir = StringUtil.normalizeDirPath(
            properties.getProperty("MGIServer.Image.Directory"));

        /* now iterate through the properties file to
	    create a set of virtual directories */
        Enumeration property_names =
            properties.getPropertyNames( "MGIServer.Image.VirtualDirectory.*");

        /* Return if there are no virtual directories. */
        if (property_names == null) return;

        // The pattern length minus the '*': "MGIServer.Image.VirtualDirectory." is 33 characters,
        // so "...VirtualDirectory.vd" yields the name "vd".
        int prefix_size =("MGIServer.Image.VirtualDirectory.*").length()-1;

        /* Once we have the (property) name/path pair we must put it in
	   the hash table. We use a key of the name to simplify mapping.
	*/
        while (property_names.hasMoreElements())
        {
            String property_name=
                ((String)property_names.nextElement()).trim() ;
            String suffix =
                properties.getProperty(property_name);
            // The optional separator is part of the attribute value
            int sepIdx = suffix.indexOf(ENTRY_SEPARATOR);
            // The value is split at the first comma: "/data/img, pics" gives real "/data/img" and
            // alias "pics"; with no comma, the whole value is the path.
            String alias = (sepIdx != -1) ?
                suffix.substring(sepIdx +1).trim() : "";
            String real = (sepIdx != -1)?
                suffix.substring(0, sepIdx) : suffix;
            real =
                StringUtil.normalizeDirPath(
                    real.trim()
                    );
            // process the virtual directory
            String virtual =  property_name.substring(prefix_size );
            // create a new virtual directory object
            VirtualDirectoryEntry virtual_dir =
                new VirtualDirectoryEntry(virtual, real, alias);
            // add the object to the hashtable with the uppercase name
            virtualDirs.put(virtual.toUpperCase(), virtual_dir);

        }
    }

    /**
       Answer a vector of strings representing the directory paths below
       the root directory and below the virtual directory roots of the
       server.  Paths below a virtual directory are prefixed with the
       name of that virtual directory.
        
       @return the relative path names to all home, and virtual root
               directories.
    */
    public Vector listPaths()
    {
        Vector result = new Vector();
        // Level 0 makes the root itself appear as "/"; virtual trees start at level 2, so the
        // level-1 virtual-root filter never applies inside them.
        collectDirectories(result, rootDir.length(), rootDir, 0);
        Enumeration enumeration =
	    virtualDirs.elements();
        while (enumeration.hasMoreElements())
	{
	    VirtualDirectoryEntry entry =
		(VirtualDirectoryEntry) enumeration.nextElement();
            String root_name = entry.getName();
            String root_dir_name = entry.getPath();
	    Vector tmp = new Vector();
            collectDirectories(tmp, root_dir_name.length(),
                root_dir_name, 2);
	    // Each virtual path is prefixed with the entry name, e.g. its root "" becomes "vd/" and
	    // child "a/" becomes "vd/a/".
	    for (int i = 0; i < tmp.size(); i++)
		result.addElement(root_name + SEPARATOR_CHAR +
                    (String)tmp.elementAt(i));
        }

        return result;
    }


    /** Collect file paths starting with the given <i>filename</i>.  Paths
        are collected via a recursive call to the { @link java.io.File#list }
        method.
        
        Virtual file roots are ignored if the recursion level is level 1.
        @param path_list
        it is NOT checked to be non-empty or non-null.   Child paths are added.  
        @param prefix_size
        the length of the leading part of each path that is cut off before
        the path is added.
        @see File#list 
        */
    private void collectDirectories(Vector path_list,
        int prefix_size,
        String filename,
        int already_listed)
    {
        /* Now collect the (virtual) paths. NOTE: the prefix of
	prefix_size characters is NOT included with the path. */

        Assert.assertTrue(filename != null);
        File f = new File(filename);
        // The path is the filename minus its first prefix_size characters; at level 0 it is always
        // "/".
        String path = (already_listed==0) ? "/" : filename.substring(prefix_size);
	// At level 1, directories whose first segment names a virtual directory are skipped, because
	// listPaths lists them under their virtual name.
	if ( f != null && f.isDirectory()
            && ((already_listed != 1)
            || ( ! isVirtualRoot( path))))
        {
	    path_list.addElement(path);
	    StringBuffer new_pfx;
	    /* We are here if `f` is a directory and it and it is not
	       a virtual directory at level 1. */
	    String[] listing = f.list();
	    // list() returns null when the directory cannot be read.
	    if (listing == null)
                return;
            for (int i = 0; i < listing.length; i++)
            {
                new_pfx = new
		    StringBuffer(filename) ;
                // The trailing '/' keeps each child path ending in a separator, which
                // isVirtualRoot needs to find the first segment.
                new_pfx.append( listing[i]).append( SEPARATOR_CHAR);
                collectDirectories(path_list, prefix_size,
		    new_pfx.toString(), already_listed+1);
            }
        }
    }

    /**
       Answers the root directory of the Image Directory tree.
       
       @return the root directory of the remote image tree.
    */
    public String getRootDir() {
        return rootDir;
    }

    /**
       Answers a vector of virtual directory entries(VirtualDirectoryEntry) containing the name,
       alias, and real path fields respectively.  The values are drawn from the
       properties file.  The vector is passed to the sorter together with the flag.
       
       @return the Virtual Directory Entries. 
       @param sortTheList the flag passed to the sorter.
    */
    public Vector getVirtualDirectories(boolean sortTheList)
    {
        if (virtualDirs == null) return null;

        // Hashtable order is unspecified; any ordering is left to RepeatBuilder.sortedCopy.
        Vector v = new Vector(100);
        Enumeration e = virtualDirs.elements();
        while (e.hasMoreElements())
            v.addElement(e.nextElement());

        return RepeatBuilder.sortedCopy(v, sortTheList);
    }

    /**
     * Fetch the set of directories below the given
     * <i>filename</i>.
     * <p>This method resolves the given <i>filename</i> before passing
     * it to java.io.File constructor. The <i>filename</i> is resolved
     * via the virtual directory if the <i>filename</i> contains the
     * virtual root prefix component, and to the real root directory
     * otherwise. The root prefix component is the first segment of
     * <i>filename</i> up-to (but not including) the first path
     * separator, e.g., "vd" in "vd/someserver/someimage.abc".
     * <p>For the root ("/") only the names of the child directories
     * are returned, together with the virtual root names; otherwise
     * the child names are prefixed with <i>filename</i>.
     * <p>All names of returned child directories have a trailing
     * separator.
     *
     * @return a vector (string) containing the names of <i>filename</i>'s children,
     * or null if there are none.
     * @see File#list
     **/
    public Vector listChildren(String filename)
    {
        Assert.assertTrue(filename != null || filename.length() < 1);
        String resolved_filename;
        Vector child_list = null;
        // Only the exact string "/" counts as the root.
        boolean is_root = filename.equals( SEPARATOR);
        if (is_root)
            resolved_filename = getRootDir();
        else
            resolved_filename = resolvePath(filename);
        try {
            // A null resolved path or a null listing throws NullPointerException, which the outer
            // handler turns into a null result.
            File f = new File(resolved_filename);
            String listing[] = f.list();
            // An empty directory yields null, not an empty vector.
            if (listing.length < 1) return child_list;
            child_list = new Vector(listing.length);
            for ( int i = 0; i < listing.length; i++)
            {
                try
                {
                    File subDir = new File( f, listing[i]);
                    boolean is_directory = subDir.isDirectory();
                    boolean is_vd_root_dir =
                        is_directory && is_root
                        && isVirtualRoot(listing[i] + SEPARATOR_CHAR);
                    // At the root, real directories that share a virtual name are hidden; the
                    // virtual roots are added after the loop.
                    if ( is_directory && (! is_vd_root_dir))
                        if (!is_root)
                        {
                            StringBuffer listingFile =
                                new StringBuffer(filename) ;
                            listingFile.append( listing[i]).append( SEPARATOR_CHAR);
                            child_list.addElement(listingFile.toString());
                        }
                        else
                        {
                            StringBuffer listingFile =
                                new StringBuffer(String.valueOf(listing[i]) ) ;
                            listingFile.append( SEPARATOR_CHAR);
                            child_list.addElement(listingFile.toString());
                        } // endif
                }
                catch (NullPointerException e)
                {
                }
            } // end for
            if (is_root) addVirtualRoots(child_list);
            // Filtering can leave nothing; callers get null in that case too.
            if (child_list.size() < 1)
                child_list = null;
            return child_list;
        }
        catch (NullPointerException e) {
            return child_list;
        }

    }

    /** Adds the virtual root directories to the parameter (vector v)
         * @param v
         * @see #listChildren(String)  */
    private void addVirtualRoots(Vector v)
    {
        Enumeration e = virtualDirs.elements();
        while (e.hasMoreElements())
        {
            VirtualDirectoryEntry vd_entry =
                (VirtualDirectoryEntry)e.nextElement();
            StringBuffer sb =
                new StringBuffer(String.valueOf(vd_entry.getName())) ;
            sb.append(SEPARATOR_CHAR);
            v.addElement(sb.toString());
        }
    }

    /** Fetch the virtual directory for the given (virtual) root-directory
     * name.
     * @param rootDirName  the name of a virtual directory,
     * @return a VirtualDirectoryEntry representative of the property
     * value of the given virtual root-directory name.
     */
    public VirtualDirectoryEntry getVirtualDirectory(String rootDirName)
    {
        if (virtualDirs == null)
            return null;
        else
            return
                (VirtualDirectoryEntry)virtualDirs.get(rootDirName.toUpperCase());
    }

    /**
       Answers the virtual directory name found in the specified filename.
       A virtual directory name is the segment of a path before the first
       segment separator.
       
       @return the virtual directory name (if any) contained in this method's
               argument.
    */
    private String extractFirstSegment(String filename) {
        String entry = null;
        // The (first) segment is the section of the path before
        // the leading separator
        int endIdx = filename.indexOf(SEPARATOR_CHAR);
        // With no separator there is no segment, so "vd" alone is not treated as a virtual root,
        // while "vd/" is.
        if ( endIdx != -1) {
            entry = filename.substring(0, endIdx);
        }
        return entry;
    }

    /**
       Answers whether or not the given (<code>filename</code>) argument
       has a (virtual) prefix, that is, whether or not your file is found in
       a top level directory.
       
       @return true if the filename parameter  matches the given virtual directory.
       @param filename
       must not be null.
    */
    public boolean isVirtualRoot(String filename)
    {
        Assert.assertTrue(filename !=  null);
        boolean result = false;
        String entry = extractFirstSegment(filename) ;
        if (entry == null) return result;
        result = virtualDirs.containsKey(entry.toUpperCase());
        return result;
    }

    /** 
        Resolve the given <i>filename</i> into a real full path-name. The
        resolution is done to the real root directory for paths that do not
        contain the optional virtual directory root prefix.

        
        @return a String containing the resolve path, or null if the
                path contains a parent directory segment.
        @param filename
        contains the path to resolve, it is not checked for non-null or non-empty.
    **/
    public String resolvePath(String filename) {
        // perform a keyed lookup of the first segment of the
        // given filename parameter.
        StringBuffer s = new StringBuffer(128);
        String firstSegment = extractFirstSegment(filename) ;

        VirtualDirectoryEntry vd = null;
        if ( firstSegment != null )
        {
            vd = (VirtualDirectoryEntry)virtualDirs.get ( firstSegment.toUpperCase() );

            if ( vd != null )
            {
                // Everything after the first '/' is appended to the entry path, e.g. "/data/img/"
                // + "a/b.jpg".
                String rest = filename.substring(filename.indexOf( SEPARATOR_CHAR) + 1);
                // ".." is checked on the remainder, so a path cannot climb above the virtual
                // directory's path.
                if (hasParentSegment(rest))
                    return null;
                s.append( vd.getPath() );
                s.append( rest);
                return s.toString();
            }
        }

        if (hasParentSegment(filename))
            return null;

        // An unknown first segment falls back to the root directory, and the whole filename,
        // including that segment, is appended.
        s.append( getRootDir()).append( filename);

        return s.toString();
    }

    /** Answers whether the given path contains a ".." segment. */
    private static boolean hasParentSegment(String path)
    {
        // Both '/' and '\' count as separators, and tokens are trimmed, so " .. " is also
        // rejected.
        StringTokenizer st = new StringTokenizer(path, "/\\");
        while (st.hasMoreTokens())
        {
            if (st.nextToken().trim().equals(".."))
                return true;
        }
        return false;
    }
	}
