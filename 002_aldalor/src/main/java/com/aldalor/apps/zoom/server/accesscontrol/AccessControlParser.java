/*
 * Reads the access control data file into an AccessDatabase and then links its parts into
 * per-folder policies. When the file is absent, loadDatabase writes and returns a default
 * database. Otherwise it requires a leading AccessControl header and hands each section tag
 * (users, groups, locations, their group mappings, directory policies, watermarking) to a parse
 * method that reads child tags until that section's closing tag. Every parse method pulls tags
 * from the shared TagReader and reads attributes through the get*Attribute helpers, which throw
 * AccessParseException on missing or malformed values. applyPolicies must run after loading: it
 * groups enabled users and locations by group, indexes them into each policy, then releases the
 * mapping tables, while importTextFile merges comma-separated user and location lines into an
 * existing database.
 */
package com.aldalor.apps.zoom.server.accesscontrol;

import com.aldalor.apps.zoom.server.LpServer.StringUtil;
import com.aldalor.apps.zoom.server.LpServer.exceptions.AccessControlException;
import com.aldalor.apps.zoom.server.LpServer.exceptions.ConfigException;
import com.aldalor.apps.zoom.server.LpServer.core.RenderPolicy;
import com.aldalor.apps.zoom.server.settings.ColorParser;
import com.aldalor.apps.zoom.server.settings.DeliveryMode;

import java.awt.Color;
import java.awt.Point;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class AccessControlParser
{
   private static final String COMMENT_PREFIX        = "#";
   private static final String USER_PREFIX           = "USER=";
   private static final String LOCATION_PREFIX       = "LOCATION=";
   /**
    * Names for the group and user that writeDefaultDatabase creates when no data file exists.
    */
   private static final String ADMINISTRATION_NAME = "Administration";
   private static final String ADMINISTRATION_DESCRIPTION =
       "Users with administrative privileges";
   private static final String ADMINISTRATOR_USER = "Administrator";
   private static final String ADMINISTRATOR_FULL_NAME =
       "Server Administrator";
   /**
    * Supplies the admin and image directories and validates IP strings. It also saves the default
    * database.
    */
   private AccessControlManager config;
   /**
    * Shared reader used by every parse method: readTag returns a tag name and fills the given map
    * with that tag's attributes, which the get*Attribute helpers then read.
    */
   private TagReader   tagReader;
   private String      filePath;

    public AccessControlParser(AccessControlManager configuration)
    {
        config    = configuration;
        tagReader = new TagReader();
    }

    /**
     * Configures the render policy of an access policy from its
     * "RenderAction" attribute.
     */
    private void applyRenderAction(Hashtable hashtable, AccessPolicy accesspolicy)
        throws AccessParseException
    {
        String s   = "";
        int        i   = -1;
        RenderPolicy renderpolicy = accesspolicy.getRenderPolicy();
        // RenderAction is mandatory, so a missing attribute throws before any mode is chosen.
        s = getAttribute("RenderAction", hashtable);

        // Maps the action name, case-insensitively, to an internal code used only by the switch
        // below. Any other value, for example "BLUR", is rejected with the value quoted in the
        // message.
        if (s.equalsIgnoreCase("WATERMARK"))
            i = 5;
        else if (s.equalsIgnoreCase("OVERLAY"))
            i = 7;
        else if (s.equalsIgnoreCase("ERROR"))
            i = 6;
        else
            throw new AccessParseException(new StringBuffer(
                "Unknown policy type - ").append(s).append(" ,incountered.").
                                           toString());

        try
        {
            switch (i)
            {
                case 5: // '\005'
                    // WATERMARK needs Pattern and WatermarkImage. DeliveryMode converts the same
                    // pattern string twice, into two separate codes that are passed alongside the
                    // image number.
                    s = getAttribute("Pattern", hashtable);
                    int j = DeliveryMode.toLogoCode(s);
                    int k = DeliveryMode.toCode(s);
                    renderpolicy.setPalette(getIntAttribute("WatermarkImage",
                        hashtable), j, k);
                    break;

                case 7: // '\007'
                    s = getAttribute("Pattern", hashtable);
                    // j and k were declared in the WATERMARK case; a switch body is one scope, so
                    // here they are only reassigned.
                    j = DeliveryMode.toLogoCode(s);
                    k = DeliveryMode.toCode(s);
                    s = getAttribute("OverlayColor", hashtable);
                    // The colour name is lower-cased before ColorParser, so "Red" and "RED" are
                    // both looked up as "red"; a null result is reported as unsupported.
                    s = s.toLowerCase();
                    Color color = ColorParser.parse(s);
                    if (color == null)
                        throw new AccessParseException(new StringBuffer(
                            "Color \"").append(s).append("\", not supported").
                                                       toString());
                    // For an overlay the two pattern codes become the x and y of a Point.
                    renderpolicy.setColorPosition(color, new Point(j, k));
                    break;

                case 6: // '\006'
                    // ERROR needs only Message, which is stored as the error text.
                    s = getAttribute("Message", hashtable);
                    renderpolicy.setErrorDetails(4, 2, s);
                    break;

            }
        }
        catch (ConfigException configexception)
        {
            ;
        }
    }

    /**
     * applyPolicies
     * Creating user-rights and location-rights.
     *
     * @param accessdatabase AccessDatabase
     */
    public void applyPolicies(AccessDatabase accessdatabase)
    {
        // Group name to Vector of enabled user entries, and group name to Vector of enabled
        // location entries; both are filled by collectAccessEntries before any policy is indexed.
        Hashtable hashtable = new Hashtable(100);
        Hashtable hashtable1 = new Hashtable(100);
        collectAccessEntries(accessdatabase, hashtable, hashtable1);
        // Every value in the access rules table is cast to User, so the table must hold only User
        // objects; each one checks its group admin rights against the database.
        Enumeration enumeration = accessdatabase.getAccessRules().elements();

        while (enumeration.hasMoreElements())
            ((User) enumeration.nextElement()).checkGroupAdmin(accessdatabase);

        // Each location is cast to AccessGroup and asked to compute its network before the
        // policies that use it are indexed.
        enumeration = accessdatabase.getLocations().elements();

        while (enumeration.hasMoreElements())
            ((AccessGroup) enumeration.nextElement()).computeNetwork();

        for (enumeration = accessdatabase.getFolders().elements(); enumeration.
             hasMoreElements(); )
        {
            DirectoryPolicy directorypolicy = (DirectoryPolicy) enumeration.
                nextElement();
            Vector vector = directorypolicy.getPolicies();
            int i = vector.size();

            for (int j = 0; j < i; j++)
            {
                AccessPolicy accesspolicy = (AccessPolicy) vector.elementAt(j);
                // Only policies with a Level above zero are indexed, so level 0 or negative
                // policies get no users or locations. The folder's AllowAnonymous flag is passed
                // along with the two maps.
                if (accesspolicy.getLevel() > 0)
                    accesspolicy.indexLocations(hashtable, hashtable1, accessdatabase,
                                 directorypolicy.isAllowAnonymous());
            }
        }

        // These tables are released last, after collectAccessEntries and the indexing loop have
        // consumed them.
        accessdatabase.releaseUserGroups();
        accessdatabase.releaseAddressMappings();
        accessdatabase.releaseGroups();
    }

    /**
     * collectAccessEntries
     *
     * @param accessdatabase Data from AccessControl.dat.
     * @param groups Enabled users of each group, keyed by group name
     * @param locations Enabled locations of each group, keyed by group name
     */
    private void collectAccessEntries(AccessDatabase accessdatabase,
                                          Hashtable groups, Hashtable locations)
    {
        // The outer loop runs over groups and the inner loops scan every user and location
        // mapping, so the cost grows with groups times mappings.
        Hashtable keys      = accessdatabase.getGroups();

        Vector usersInGroups = accessdatabase.getUserGroupList();
        Vector vectorLocations = accessdatabase.getAddressMappings();
        Enumeration enumerDataFromFile = keys.elements();
        int intUsersInGroupsSize = usersInGroups.size();
        int vLocationsSize = vectorLocations.size();

        while (enumerDataFromFile.hasMoreElements())
        {
            String groupName = ((Group) enumerDataFromFile.nextElement()).getGroupName();
            Vector vectorUsers = new Vector(100);

            for (int i = 0; i < intUsersInGroupsSize; i++)
            {
                UserInGroup userInGroup = (UserInGroup) usersInGroups.elementAt(i);
                // User mappings match the group name case-sensitively, whereas location mappings
                // below use equalsIgnoreCase. A UserInGroup for "staff" is therefore not collected
                // under group "Staff", but a LocationInGroup for "staff" is.
                if (userInGroup.getGroupName().equals(groupName))
                {
                    // Unknown ids (null lookups) and disabled entries are skipped; duplicate
                    // mappings add the same entry twice.
                    AccessEntry accessentry = accessdatabase.
                        getAccessRule(userInGroup.getUserId());
                    if (accessentry != null && accessentry.isEnabled())
                        vectorUsers.addElement(accessentry);
                }
            }

            // Every group in the table gets an entry, even an empty Vector, keyed by the group's
            // own name rather than the upper-cased table key.
            groups.put(groupName, vectorUsers);
            Vector vectorLocationsInGroup = new Vector(100);

            for (int i = 0; i < vLocationsSize; i++)
            {
                LocationInGroup locationInGroup = (
                    LocationInGroup) vectorLocations.elementAt(i);
                if (locationInGroup.getGroupName().equalsIgnoreCase(groupName))
                {
                    AccessEntry accessentry = accessdatabase.getLocation(
                        locationInGroup.getLocationName());
                    if (accessentry != null && accessentry.isEnabled())
                        vectorLocationsInGroup.addElement(accessentry);
                }
            }

            locations.put(groupName, vectorLocationsInGroup);
        }
    }

    /**
     * writeDefaultDatabase
     * Writing the default records into the structure AccessDatabase and
     * saving it.
     *
     * @param  file     The AccessControl.dat file
     * @param  database empty memory structures database
     * @throws AccessControlException
     */
    private void writeDefaultDatabase(File file, AccessDatabase database)
        throws AccessControlException
    {
        String adminDir = config.getAdminDirectory();
        // The passed database is cleared first, so anything already in it is replaced by the
        // defaults.
        database.clear();

        try
        {
            // Builds the minimal structure loadDatabase accepts: a root folder "/" with
            // watermarking, the Administration group, the Administrator user, and the membership
            // linking them.
            database.addFolder("/", "", true);
            DirectoryPolicy directorypolicy = database.getFolder("/");
            directorypolicy.enableWatermark();
            database.addGroup(ADMINISTRATION_NAME,
                       ADMINISTRATION_DESCRIPTION,
                       true, true);
            database.addAccessRule(ADMINISTRATOR_USER,
                       "",
                       ADMINISTRATOR_FULL_NAME,
                       "",
                       "", true);
            database.addUserGroup(ADMINISTRATOR_USER, ADMINISTRATION_NAME);
        }
        catch (DirectoryExistsException directoryexistsexception)
        {
            ;
        }

        try
        {
        // Saved through the manager. An I/O failure becomes an AccessControlException naming the
        // file; the file argument is used only for that message.
        config.saveAccessControl(database);
        }
        catch(java.io.IOException ex)
        {
            throw new AccessControlException(adminDir,
        "Unable to write to file " + file.getAbsolutePath() + " ,"
        + "Aborting load of database");
        }

    }

    /**
     * loadDatabase
     * Reading data from file AccessControl.dat into the structure AccessDatabase.
     *
     * @return AccessDatabase Structure of the AccessControl.dat.
     * @throws AccessControlException
     */
    public AccessDatabase loadDatabase() throws AccessControlException
    {
        String adminDir = config.getAdminDirectory();
        String s1 = config.getImageDirectory();
        // The image directory and file name are concatenated with no separator, so the directory
        // string must end with one; a null directory yields the literal prefix "null".
        File file = new File(new StringBuffer(String.valueOf(s1)).append("AccessControl.dat").toString());
        boolean hasStructure = false;
        AccessDatabase accessdatabase = new AccessDatabase();

        // A missing file is not an error: defaults are written and returned, skipping the
        // root-folder check at the end.
        if (!file.exists())
        {
            writeDefaultDatabase(file, accessdatabase);
            return accessdatabase;
        }

        try
        {
            FileInputStream filein =  new FileInputStream(file);
            InputStreamReader inputstreamreader = new InputStreamReader(filein);
            BufferedReader bufread = new BufferedReader(inputstreamreader);
            StreamTokenizer streamtokenizer = new StreamTokenizer(bufread);
            // Character 47 is '/'. StreamTokenizer treats it as a comment character by default,
            // which would swallow closing tags such as "/Users", so it is made ordinary.
            streamtokenizer.ordinaryChar(47);

            try
            {
                Hashtable hashtable = new Hashtable();
                // The header's attributes are kept in this map and checked by parseAccessControl.
                String tagName = tagReader.readTag(streamtokenizer, hashtable);

                if (!tagName.equalsIgnoreCase("AccessControl"))
                {
                    throw new AccessParseException(streamtokenizer.lineno(),
                        "First tag must be AccessControl");
                }

                parseAccessControl(streamtokenizer, hashtable, accessdatabase);
                // Each section tag hands the tokenizer to its parser, which consumes input through
                // that section's closing tag. A null tag name ends reading just like
                // /AccessControl. Sections may come in any order and may repeat, but hasStructure
                // reflects only the last DirectoryPolicies section.
                do
                {
                    Hashtable hashtable1 = new Hashtable();
                    tagName = tagReader.readTag(streamtokenizer, hashtable1);
                    if (tagName == null ||
                        tagName.equalsIgnoreCase("/AccessControl"))
                        break;
                    if (tagName.equalsIgnoreCase("Users"))
                        parseUsers(streamtokenizer, accessdatabase);
                    else if (tagName.equalsIgnoreCase("Groups"))
                        parseGroups(streamtokenizer, accessdatabase);
                    else if (tagName.equalsIgnoreCase("Locations"))
                        parseLocations(streamtokenizer, accessdatabase);
                    else if (tagName.equalsIgnoreCase("UsersInGroups"))
                        parseUsersInGroups(streamtokenizer,
                                           accessdatabase);
                    else if (tagName.equalsIgnoreCase("LocationsInGroups"))
                        parseLocationsInGroups(
                            streamtokenizer, accessdatabase);
                    else if (tagName.equalsIgnoreCase("DirectoryPolicies"))
                        hasStructure = parseDirectoryPolicies(
                            streamtokenizer, accessdatabase);
                    else if (tagName.equalsIgnoreCase("Watermarking"))
                    {
                        // Watermarking reads ImageDirectory from its own tag's attributes before
                        // parsing its WatermarkImage children.
                        WatermarkConfig watermarkconfig = accessdatabase.getDefaultPolicy();
                        watermarkconfig.setImageDirectory(getAttribute(
                            "ImageDirectory", hashtable1));
                        parseWatermarkImages(streamtokenizer, watermarkconfig);
                    }
                    else
                        throw new AccessParseException(
                            "Unknown tag encountered in data file.");
                }
                while (true);

                bufread.close();
            }
            catch (AccessParseException accessparseexception)
            {
                // Parse errors close the reader and are rethrown as AccessControlException
                // carrying the admin directory.
                bufread.close();
                throw new AccessControlException(adminDir,
                    accessparseexception.getMessage());
            }
        }
        catch (FileNotFoundException filenotfoundexception)
        {
            throw new AccessControlException(adminDir,
                                              filenotfoundexception.
                                              getMessage());
        }
        catch (IOException ioexception)
        {
            throw new AccessControlException(adminDir,
                                              ioexception.getMessage());
        }

        // A file that parsed without a root "/" directory policy is rejected; for example, a file
        // whose only DirectoryPolicy is "/images" fails here.
        if (!hasStructure)
        {
            throw new AccessControlException(adminDir,
                                              "Basic structure of " +
                                              "access control databse, is missing.");
        }
        else
        {
            return accessdatabase;
        }
    }

    /**
     * Reading from structure file AccessControl.dat tag <AccessControl> and saving
     * 'Version=' and 'Enabled=' in structure database AccessDatabase.
     *
     * @param streamtokenizer StreamTokenizer file descriptor.
     * @param hashtable Hashtable filling parameter of the tag.
     * @param accessdatabase AccessDatabase Access Database with appanged elements.
     */
    private void parseAccessControl(StreamTokenizer streamtokenizer,
                                    Hashtable hashtable,
                                    AccessDatabase accessdatabase) throws AccessParseException
    {

        // The header must carry exactly two attributes, and they must be Enabled and Version; an
        // extra one fails here, and a wrong name fails in getAttribute.
        if (hashtable.size() != 2)
        {
            throw new AccessParseException(streamtokenizer.lineno(),
                "AccessControl: Wrong number of attributes in DB header");
        }

        // Only "ON" in any case enables the database; "YES" or "true" leave it disabled.
        boolean enabled = getAttribute("Enabled", hashtable).equalsIgnoreCase("ON");

        // The version comparison is exact: "1.1" passes, while "1.10" or " 1.1" fail.
        if (!getAttribute("Version", hashtable).equals("1.1"))
        {
            throw new AccessParseException(streamtokenizer.lineno(),
                "AccessControl: Incompatible version of database");
        }

        // Set only after both checks pass, so a rejected header leaves the flag untouched.
        accessdatabase.setEnabled(enabled);
    }

    /**
     * Parsing from AccessControl.dat parameters of the tag <AccessPolicy>.
     *
     *
     * @param streamtokenizer StreamTokenizer File descriptor.
     * @return Vector Vector filled with data of tag <AccessPolicy>
     * @throws AccessParseException
     */
    private Vector parseAccessPolicies(StreamTokenizer streamtokenizer) throws
        AccessParseException
    {
        String s = "";
        Vector vector = new Vector(2);
        // Reads AccessPolicy tags until /DirectoryPolicy. parseGroupInPolicies consumes each
        // policy's GroupInPolicy children before the next AccessPolicy tag is read.
        do
        {
            Hashtable hashtable = new Hashtable(7);
            String tagName = tagReader.readTag(streamtokenizer, hashtable);
            if (tagName == null ||
                tagName.equalsIgnoreCase("/DirectoryPolicy"))
                return vector;
            if (!tagName.equalsIgnoreCase("AccessPolicy"))
            {
                throw new AccessParseException(streamtokenizer.
                    lineno(), "AccessPolicy tag expected");
            }

            // Level, Comments, ResolutionPercent and AllowImageDelivery are all mandatory; a
            // missing one throws without a line number.
            int i = getIntAttribute("Level", hashtable);
            String s2 = getAttribute("Comments", hashtable);
            int j = getIntAttribute("ResolutionPercent",
                hashtable);
            boolean flag = getBooleanAttribute(
                "AllowImageDelivery", hashtable);
            AccessPolicy accesspolicy = new AccessPolicy(i,
                s2);
            accesspolicy.setResolutionPercent(j);
            // Render settings are validated here, so an unknown RenderAction fails the whole load.
            applyRenderAction(hashtable, accesspolicy);
            accesspolicy.setAllowImageDelivery(flag);
            // Must follow the attribute reads because it advances the tokenizer through
            // /AccessPolicy.
            accesspolicy.setGroups(parseGroupInPolicies(
                streamtokenizer));
            vector.addElement(accesspolicy);
        }
        while (true);
    }

    /**
     * Parsing from AccessControl.dat parameters of the tag <DirectoryPolicy>.
     * Saving of data in structure database AccessDatabase.
     *
     * @param streamtokenizer StreamTokenizer
     * @param accessdatabase AccessDatabase structure database delivered from AccessControl.dat
     * @return boolean true if the root directory policy "/" was found
     * @throws AccessParseException
     */
    private boolean parseDirectoryPolicies(StreamTokenizer streamtokenizer,
                                           AccessDatabase accessdatabase) throws
        AccessParseException
    {

        // Folders go straight into the database's own table, keyed by the upper-cased normalized
        // path.
        Hashtable hashtable = accessdatabase.getFolders();
        boolean rootStruct = false;
        do
        {
            Hashtable hashtable1 = new Hashtable(3);
            String tagName = tagReader.readTag(streamtokenizer, hashtable1);
            if (tagName == null ||
                tagName.equalsIgnoreCase("/DirectoryPolicies"))
                return rootStruct;
            if (!tagName.equalsIgnoreCase("DirectoryPolicy"))
            {
                throw new AccessParseException(streamtokenizer.lineno(),
                    "DirectoryPolicy tag expected");
            }
            // The path is normalized first, so the duplicate check and the root test below both
            // see the normalized form.
            String st2 = StringUtil.normalizePath(
                getAttribute("ImageDirectory", hashtable1),
                false);
            String comment = getAttribute("Comments",hashtable1);
            boolean flg = getBooleanAttribute("AllowAnonymous",
                hashtable1);
            // Upper-casing makes "/Images" and "/IMAGES" the same key; the second one throws as a
            // duplicate rather than replacing the first.
            String text = st2.toUpperCase();
            try
            {
                if (hashtable.containsKey(text))
                    throw new DirectoryExistsException(st2);
                DirectoryPolicy directorypolicy = new DirectoryPolicy(
                    st2, comment, flg);
                // Only a normalized path of exactly "/" counts as the root; it also gets
                // watermarking enabled.
                if( st2.equals( "/" ) )
                {
                    directorypolicy.enableWatermark();
                    rootStruct = true;
                }
                // The folder is stored only after its policies parse, so a failing policy leaves
                // no partial folder in the table.
                directorypolicy.setPolicies(parseAccessPolicies(streamtokenizer));
                hashtable.put(text, directorypolicy);
            }
            catch (DirectoryExistsException directoryexistsexception)
            {
                throw new AccessParseException(directoryexistsexception.getMessage());
            }
        }
        while (true);
    }

    /**
     * Parsing from AccessControl.dat parameters of the tag <Group>.
     *
     * @param streamtokenizer StreamTokenizer
     * @param accessdatabase AccessDatabase data structure database.
     */
    private void parseGroups(StreamTokenizer streamtokenizer,
                             AccessDatabase accessdatabase) throws
        AccessParseException
    {
        Hashtable hashtable = accessdatabase.getGroups();
        do
        {
            Hashtable hashtable1 = new Hashtable(4);
            String tagName = tagReader.readTag(streamtokenizer, hashtable1);
            if (tagName == null ||
                tagName.equalsIgnoreCase("/Groups"))
                return;
            if (!tagName.equalsIgnoreCase("Group"))
            {
                throw new AccessParseException(streamtokenizer.lineno(),
                    "Group tag expected");
            }
            // All four attributes are required, and AllowAdmin and Enabled are true only for
            // "YES".
            String groupName = getAttribute("GroupName", hashtable1);
            String comment = getAttribute("Comments", hashtable1);
            boolean allowAdm = getBooleanAttribute("AllowAdmin", hashtable1);
            boolean enable = getBooleanAttribute("Enabled",hashtable1);
            Group group = new Group(groupName, comment, allowAdm, enable);
            // Keyed by upper-cased name, so a later Group with the same name in any case silently
            // replaces the earlier one.
            hashtable.put(groupName.toUpperCase(), group);
        }
        while (true);
    }

    /**
     * parseGroupInPolicies - Parsing tag GroupInPolicy.
     *
     * @param streamtokenizer StreamTokenizer
     * @return Vector  Vector set of "GroupName=" from tag <GroupInPolicy>
     */
    private Vector parseGroupInPolicies(StreamTokenizer streamtokenizer) throws AccessParseException
    {
        Vector vector = new Vector(10);
        do
        {
            Hashtable hashtable = new Hashtable(1);
            String tagName = tagReader.readTag(streamtokenizer, hashtable);
            if (tagName == null ||
                tagName.equalsIgnoreCase("/AccessPolicy"))
                return vector;
            if (!tagName.equalsIgnoreCase("GroupInPolicy"))
            {
                throw new AccessParseException(streamtokenizer.lineno(),
                    "GroupInPolicy tag expected");
            }
            // Exactly one attribute is allowed and it must be GroupName. Names are kept as
            // written, without case folding.
            if (hashtable.size() != 1)
            {
                throw new AccessParseException(streamtokenizer.lineno(),
                    "GroupInPolicy: GroupName attribute expected");
            }

            vector.addElement(getAttribute("GroupName", hashtable));
        }
        while (true);
    }

    /**
     * Parsing from AccessControl.dat parameters of the tag <Location>
     *
     * @param streamtokenizer StreamTokenizer
     * @param accessdatabase AccessDatabase
     * @throws AccessParseException
     */
    private void parseLocations(StreamTokenizer streamtokenizer, AccessDatabase accessdatabase) throws AccessParseException
    {
        Hashtable hashtable = accessdatabase.getLocations();
        do
        {
            Hashtable hashtable1 = new Hashtable(5);
            String tagName = tagReader.readTag(streamtokenizer, hashtable1);
            if (tagName == null || tagName.equalsIgnoreCase("/Locations"))
                return;
            if (!tagName.equalsIgnoreCase("Location"))
            {
                throw new AccessParseException(streamtokenizer.lineno(), "Location tag expected");
            }


            String locationName = getAttribute("LocationName", hashtable1);

            String ipAddress = getAttribute("IpAddress", hashtable1);
            // Address and mask are checked by the manager, which reports a bad value as
            // AccessParseException.
            config.validateIpAddress(ipAddress);
            String subnetMask = getAttribute("SubnetMask", hashtable1);
            config.validateIpAddress(subnetMask);
            String comments = getAttribute("Comments", hashtable1);
            boolean enable = getBooleanAttribute("Enabled", hashtable1);

            AccessGroup accessgroup = new AccessGroup(locationName, ipAddress, subnetMask, comments, enable);
            // Keyed by upper-cased name, so a later Location with the same name in any case
            // replaces the earlier one.
            hashtable.put(locationName.toUpperCase(), accessgroup);
        }
        while (true);
    }

    /**
     * Parsing from AccessControl.dat, parameters of the tag <LocationInGroup>.
     *
     * @param streamtokenizer StreamTokenizer
     * @param accessdatabase AccessDatabase
     * @throws AccessParseException
     */
    private void parseLocationsInGroups(StreamTokenizer streamtokenizer,
                                        AccessDatabase accessdatabase) throws
        AccessParseException
    {
        Vector vector = accessdatabase.getAddressMappings();
        do
        {
            Hashtable hashtable = new Hashtable(2);
            String tagName = tagReader.readTag(streamtokenizer, hashtable);
            if (tagName == null ||
                tagName.equalsIgnoreCase("/LocationsInGroups"))
                return;
            if (!tagName.equalsIgnoreCase("LocationInGroup"))
            {
                throw new AccessParseException(streamtokenizer.lineno(),
                    "IpAddressInGroup tag expected");
            }
            // Exactly two attributes, read as LocationName and GroupName.
            if (hashtable.size() != 2)
            {
                throw new AccessParseException(streamtokenizer.lineno(),
                    "UserInGroup: IpAddress and Group attributes expected");
            }
            String locationName = getAttribute("LocationName", hashtable);
            String groupName = getAttribute("GroupName", hashtable);
            // Mappings are appended without checks. collectAccessEntries later drops unknown
            // names, but duplicates are kept.
            vector.addElement(new LocationInGroup(locationName, groupName));
        }
        while (true);
    }

    /**
     * Importing users and locations from a comma separated text file
     * with "USER=" and "LOCATION=" lines; lines starting with "#" are skipped.
     *
     * @param filepath String File name.
     * @param accessdatabase AccessDatabase
     * @throws IOException
     */
    public void importTextFile(String filepath, AccessDatabase accessdatabase) throws IOException
    {
        File file = new File(filepath.trim());
        // Entries are merged into the given database in memory. The finally block closes the file
        // even when an IOException is thrown.
        BufferedReader bufferedreader = new BufferedReader(new FileReader(file));
        Hashtable hashtable = accessdatabase.getAccessRules();
        Hashtable hashtable1 = accessdatabase.getLocations();
        try
        {
        do
        {
            String s = bufferedreader.readLine();
            if (s == null)
                break;
            // Only lines whose first character is "#" are skipped; leading spaces before "#" do
            // not make a comment.
            if (!s.startsWith("#"))
            {
                StringTokenizer stringtokenizer = new StringTokenizer(s, ",");
                // Lines with fewer than two comma-separated fields are ignored silently.
                if (stringtokenizer.countTokens() > 1)
                {
                    String s2 = stringtokenizer.nextToken().trim();
                    // After the keyword token is consumed, at least two more tokens must remain,
                    // for address and mask. For example, "LOCATION=Office, ip, mask, Staff, Sales"
                    // yields location Office in groups Staff and Sales. A LOCATION line with only
                    // one more field fails this test and the USER test below, so it is ignored.
                    if (s2.toUpperCase().startsWith("LOCATION=") && stringtokenizer.countTokens() >= 2)
                    {
                        String s3 = s2.substring("LOCATION=".length()).trim();
                        if (!s3.equals(""))
                        {
                            String s4 = stringtokenizer.nextToken().trim();
                            String subnetMask = stringtokenizer.nextToken().trim();
                            try
                            {
                                // Validation errors are turned into IOException so they fit the
                                // method's one checked exception; an error stops the import after
                                // earlier lines were already merged.
                                config.validateIpAddress(s4);
                                config.validateIpAddress(subnetMask);
                            }
                            catch (AccessParseException parseException)
                            {
                                throw new IOException(parseException.getMessage());
                            }

                            // An existing location with the same name in any case is removed
                            // first, so the file's address and mask replace it.
                            String s5 = s3.toUpperCase();
                            if (hashtable1.containsKey(s5))
                                accessdatabase.removeLocation(s5);
                            accessdatabase.addLocation(s3, s4, subnetMask, "",  true);
                            while (stringtokenizer.hasMoreTokens())
                            {
                                String s6 = stringtokenizer.nextToken().trim();
                                if (!s6.equals(""))
                                {
                                    // Remaining fields are group names. Blank ones, as from ",,",
                                    // are skipped, and each name is passed to addGroupByName
                                    // before the membership is added.
                                    accessdatabase.addGroupByName(s6);
                                    accessdatabase.addAddressMapping(s3, s6);
                                }
                            }
                        }
                    }
                    else
                    if (s2.toUpperCase().startsWith("USER="))
                    {
                        String s7 = s2.substring("USER=".length()).trim();
                        if (!s7.equals(""))
                        {
                            // The outer countTokens() > 1 check guarantees this field exists. For
                            // example, "USER=guest, value, Staff" adds guest with "value" as the
                            // second addAccessRule argument and makes it a member of Staff.
                            String s8 = stringtokenizer.nextToken().trim();
                            String s5 = s7.toUpperCase();
                            // As with locations, an existing user with the same name in any case
                            // is removed and re-added.
                            if (hashtable.containsKey(s5))
                                accessdatabase.removeAccessRule(s5);
                            accessdatabase.addAccessRule(s7, s8, "", "", "", true);
                            while (stringtokenizer.hasMoreTokens())
                            {
                                String s9 = stringtokenizer.nextToken().trim();
                                if (!s9.equals(""))
                                {
                                    accessdatabase.addGroupByName(s9);
                                    accessdatabase.addUserGroup(s7, s9);
                                }
                            }
                        }
                    }
                }
            }
        }
        while (true);
        }
        finally
        {
            bufferedreader.close();
        }
    }

    /**
     * Parsing from AccessControl.dat, tag <User>.
     *
     *
     * @param streamtokenizer StreamTokenizer
     * @param accessdatabase AccessDatabase
     * @throws AccessParseException
     */
    private void parseUsers(StreamTokenizer streamtokenizer, AccessDatabase accessdatabase) throws AccessParseException
    {
        Hashtable accessRules = accessdatabase.getAccessRules();
        do
        {
            Hashtable attributes = new Hashtable(6);
            String tagName = tagReader.readTag(streamtokenizer, attributes);
            if (tagName == null || tagName.equalsIgnoreCase("/Users"))
                return;
            if (!tagName.equalsIgnoreCase("User"))
                throw new AccessParseException(streamtokenizer.lineno(), "User tag expected");
            // All six attributes are required. Password is passed to User exactly as read.
            String userId = getAttribute("UserId", attributes);
            String fullName = getAttribute("FullName", attributes);
            String comments = getAttribute("Comments", attributes);
            String passwordHash = getAttribute("Password", attributes);
            String verifyLocation = getAttribute("VerifyLocation", attributes);
            boolean enable = getBooleanAttribute("Enabled", attributes);
            // The last User constructor argument is always true for users read from the file.
            boolean flag1 = true;
            User user = new User(userId, passwordHash, fullName, verifyLocation, comments, enable, flag1);
            // Keyed by upper-cased UserId, matching the lookups in importTextFile; a repeated id
            // replaces the earlier entry.
            accessRules.put(userId.toUpperCase(), user);
        }
        while (true);
    }

    /**
     * Parsing from ACCESSControl.dat, parameters of tag UsersInGroup.
     *
     * @param streamtokenizer StreamTokenizer
     * @param accessdatabase AccessDatabase
     * @throws AccessParseException
     */
    private void parseUsersInGroups(StreamTokenizer streamtokenizer, AccessDatabase accessdatabase) throws AccessParseException
    {
        Vector vector = accessdatabase.getUserGroupList();
        do
        {
            Hashtable hashtable = new Hashtable(2);
            String s2 = tagReader.readTag(streamtokenizer, hashtable);
            if (s2 == null || s2.equalsIgnoreCase("/UsersInGroups"))
                return;
            if (!s2.equalsIgnoreCase("UserInGroup"))
            {
                throw new AccessParseException(streamtokenizer.lineno(), "UserInGroup tag expected");
            }
            // Exactly two attributes, UserId and GroupName; the pair is appended even if it is
            // already present.
            if (hashtable.size() != 2)
            {
                throw new AccessParseException(streamtokenizer.lineno(),
                    "UserInGroup: User and Group attributes expected");
            }
            String s3 = getAttribute("UserId", hashtable);
            String s4 = getAttribute("GroupName", hashtable);
            vector.addElement(new UserInGroup(s3, s4));
        }
        while (true);
    }

    /**
     * Parsing from AccessControl.dat, parameters of the tag
     * <WatermarkImage>
     *
     * @param streamtokenizer StreamTokenizer File descriptor of structure data.
     * @param watermarkconfig WatermarkConfig containung current definition of watermark label
     * @throws AccessParseException
     */
    private void parseWatermarkImages(StreamTokenizer streamtokenizer, WatermarkConfig watermarkconfig) throws AccessParseException
    {

        do
        {
            Hashtable hashtable = new Hashtable(2);
            String s1 = tagReader.readTag(streamtokenizer, hashtable);
            if (s1 == null || s1.equalsIgnoreCase("/Watermarking"))
                return;
            if (!s1.equalsIgnoreCase("WatermarkImage"))
            {
                throw new AccessParseException(streamtokenizer.lineno(),
                                               "WatermarkImage tag expected");
            }
            // Each WatermarkImage needs an integer ImageId and a Filename, and both are passed to
            // setImage in file order.
            int i = getIntAttribute("ImageId", hashtable);
            String s2 = getAttribute("Filename", hashtable);
            watermarkconfig.setImage(i, s2);
        }
        while (true);
    }

    /**
     * getBooleanAttribute
     * Getting tag, tag-value: "YES".
     *
     * @param tag String Tag name.
     * @param  tagset       Set of earlier parsed earlier tags.
     * @return boolean "true" for "YES", "false" otherwise.
     * @throws AccessParseException
     */
    private boolean getBooleanAttribute(String tag, Hashtable tagset)
        throws AccessParseException
    {
        boolean flag = false;
        // Names are looked up upper-cased, so the map from the tag reader must hold upper-case
        // keys. Only "YES" in any case is true, so "true" or "1" read as false, and a missing
        // attribute throws.
        String s = (String) tagset.get(tag.toUpperCase());

        if (s != null)
            return s.equalsIgnoreCase("YES");

        throw new AccessParseException(new StringBuffer(
            "Missing attribute -").append(tag).append(".").toString());
    }

    private float getFloatAttribute(String tag, Hashtable tagset)
        throws AccessParseException
    {
        float f = 0.0F;
        // Float.valueOf trims surrounding whitespace and accepts forms like "0.5" or "1e2"; a
        // malformed value is reported with the tag name and the library's message.
        String s = (String) tagset.get(tag.toUpperCase());

        if (s != null)
        {
            try
            {
                return Float.valueOf(s).floatValue();
            }
            catch (NumberFormatException numberformatexception)
            {
                throw new AccessParseException(new StringBuffer(
                    "Error reading ").append(tag).append(" attribute. ").
                                               append(numberformatexception.
                    getMessage()).toString());
            }
        }

        throw new AccessParseException(new StringBuffer(
            "Missing attribute -").append(tag).append(".").toString());
    }

    /**
     * getIntAttribute
     * Finding int-value.
     *
     * @param tag     String Tag name.
     * @param  tagset       indicator of set of earlier parsed tags.
     * @return int Returning integer value of tag.
     * @throws AccessParseException
     */
    private int getIntAttribute(String tag, Hashtable tagset)
        throws AccessParseException
    {
        int i = 0;
        String s = (String) tagset.get(tag.toUpperCase());

        if (s != null)
        {
            try
            {
                // Integer.parseInt rejects surrounding spaces and decimals, so " 50" or "50.0"
                // fail with an error naming the attribute.
                return Integer.parseInt(s );
            }
            catch (NumberFormatException numberformatexception)
            {
                throw new AccessParseException(new StringBuffer(
                    "Error reading ").append(tag).append(" attribute. ").
                                               append(numberformatexception.
                    getMessage()).toString());
            }
        }

        throw new AccessParseException(new StringBuffer(
            "Missing attribute -").append(tag).append(".").toString());
    }

    /**
     * getAttribute - Getting tag value.
     *
     * @param  tag      Name of tag.
     * @param  tagset   indicator of earlier parsed tag.
     * @return String Value of tag.
     * @throws AccessParseException
     */
    private String getAttribute(String tag, Hashtable tagset)
        throws AccessParseException
    {
        // Returns the raw string, which may be empty; only absence is an error, and that message
        // carries no line number.
        String s1 = (String) tagset.get(tag.toUpperCase());

        if (s1 != null)
            return s1;

        throw new AccessParseException(new StringBuffer(
            "Missing attribute -").append(tag).append(".").toString());
    }
}
