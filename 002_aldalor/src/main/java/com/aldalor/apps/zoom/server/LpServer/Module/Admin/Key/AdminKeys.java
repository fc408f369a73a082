/*
 * Holds the fixed numbers and strings that the admin module shares: form ids, field check codes,
 * form, field and tag names, option words, page file names and message kinds, plus one mutable
 * edition flag. Form ids sit in numeric bands, such as the 20s for server status, the 40s for the
 * system log, the 200s for virtual directories and the 300s for access control, and every form id
 * here is distinct. Values from different groups do overlap. For example, 1 is SIDE_MENU,
 * UnsignedInt and MESSAGE, so a number only has a meaning together with the group it came from.
 * The edition flag at the end is the only state, and every caller shares it through the static
 * methods.
 */
package com.aldalor.apps.zoom.server.LpServer.Module.Admin.Key;

public class AdminKeys
{
    /**
     * Form ids start at 0 for the login screen, and LOGOFF is the only negative one, so a range
     * check such as id >= 0 would exclude it.
     */
    public  static final int LOGIN_SCREEN               = 0;
    public  static final int LOGOFF                     = -1;
    public  static final int SIDE_MENU                  = 1;
    public  static final int TITLE                      = 2;
    public  static final int SERVER_VERSION             = 3;

    /**
     * Server status ids use 20, 21, 23, 24 and 25, so value 22 is still free in this band.
     */
    public  static final int FORM_SERVER_STATUS         = 20;
    public  static final int SERVER_RESTART_BUTTON      = 21;
    public  static final int SERVER_STATE_BUTTON_2      = 23;
    public  static final int CACHE_STATS                = 24;
    public  static final int IMAGE_STATISTICS           = 25;

    public  static final int POST_SERVER_SETTINGS       = 30;
    public  static final int GET_SERVER_SETTINGS        = 31;
    public  static final int CLEAR_CACHE                = 32;
    
    /**
     * The system log ids are not in value order: SYSLOG_SHOW_ARCHIVE (45) sits between SYSLOG_SHOW
     * (41) and SYSLOG_DATA (42). Read the values, not the line order, before picking a new number;
     * 41 to 46 are all taken.
     */
    public  static final int SYSLOG_SHOW                = 41;
    public  static final int SYSLOG_SHOW_ARCHIVE        = 45;
    public  static final int SYSLOG_DATA                = 42;
    public  static final int SYSLOG_NEW_LOG_FILE        = 43;
    public  static final int SYSLOG_ARCHIVED_LIST       = 44;
    public  static final int SYSLOG_GET_TEXT            = 46;

    public  static final int LICENSE_FORM               = 50;
    public  static final int LICENSE_FORM_UPDATE        = 51;
    
    public  static final int UC_GET_SETTINGS            = 60;
    public  static final int UC_POST_SETTINGS           = 61;
    
    public  static final int AV_GET_SETTINGS            = 70;
    public  static final int AV_POST_SETTINGS           = 71;
    
    public  static final int PRINT_THREADS              = 90;
    public  static final int SIMPLE_HTTP_GET            = 100;
    
    /**
     * Virtual directory ids run without gaps from 200 to 211. Each step except VDIR_REMOVE has a
     * plain id and a _2 id one higher, for example VDIR_EDIT 203 and VDIR_EDIT_2 204.
     */
    public  static final int VDIRS_ALL                  = 200;
    public  static final int VDIR                       = 201;
    public  static final int VDIR_2                     = 202;
    public  static final int VDIR_EDIT                  = 203;
    public  static final int VDIR_EDIT_2                = 204;
    public  static final int VDIR_EDIT_POST             = 205;
    public  static final int VDIR_EDIT_POST_2           = 206;
    public  static final int VDIR_ADD                   = 207;
    public  static final int VDIR_ADD_2                 = 208;
    public  static final int VDIR_ADD_POST              = 209;
    public  static final int VDIR_ADD_POST_2            = 210;
    public  static final int VDIR_REMOVE                = 211;
    
    /**
     * Access control ids are banded by tens: 300s for status, commit and discard, 310s for
     * settings, 320s for users, 330s for locations, 340s for groups, 350s for policies and 370s
     * for utilities. Users, locations and groups each follow the order ALL, single, EDIT,
     * EDIT_POST, ADD, ADD_POST, REMOVE, so the band start plus 6 is the REMOVE id, as in 320 + 6 =
     * 326.
     */
    public  static final int AC_ENTERPRISE              = 300;
    public  static final int AC_STATUS                  = 301;
    public  static final int AC_COMMIT                  = 302;
    public  static final int AC_DISCARD                 = 303;
    public  static final int AC_SETTINGS                = 310;
    public  static final int AC_SETTINGS_EDIT_GET       = 311;
    public  static final int AC_SETTINGS_EDIT_POST      = 312;
    public  static final int AC_USERS_ALL               = 320;
    public  static final int AC_USER                    = 321;
    public  static final int AC_USER_EDIT               = 322;
    public  static final int AC_USER_EDIT_POST          = 323;
    public  static final int AC_USER_ADD                = 324;
    public  static final int AC_USER_ADD_POST           = 325;
    public  static final int AC_USER_REMOVE             = 326;
    public  static final int AC_LOCATIONS_ALL           = 330;
    public  static final int AC_LOCATION                = 331;
    public  static final int AC_LOCATION_EDIT           = 332;
    public  static final int AC_LOCATION_EDIT_POST      = 333;
    public  static final int AC_LOCATION_ADD            = 334;
    public  static final int AC_LOCATION_ADD_POST       = 335;
    public  static final int AC_LOCATION_REMOVE         = 336;
    public  static final int AC_GROUPS_ALL              = 340;
    public  static final int AC_GROUP                   = 341;
    public  static final int AC_GROUP_EDIT              = 342;
    public  static final int AC_GROUP_EDIT_POST         = 343;
    public  static final int AC_GROUP_ADD               = 344;
    public  static final int AC_GROUP_ADD_POST          = 345;
    public  static final int AC_GROUP_REMOVE            = 346;
    /**
     * Policy ids fill 350 to 361 without gaps, so a new policy id cannot go in this band without
     * moving past 361.
     */
    public  static final int AC_POLICY_ALL              = 350;
    public  static final int AC_POLICY                  = 351;
    public  static final int AC_DIR                     = 352;
    public  static final int AC_DIR_POST                = 353;
    public  static final int AC_POLICY_STANDARD         = 354;
    public  static final int AC_POLICY_STANDARD_POST    = 355;
    public  static final int AC_POLICY_PRIVILEGED       = 356;
    public  static final int AC_POLICY_PRIVILEGED_POST  = 357;
    public  static final int AC_POLICY_ADD              = 358;
    public  static final int AC_POLICY_REMOVE_DIR       = 359;
    public  static final int AC_POLICY_REMOVE_PRIV      = 360;
    public  static final int AC_POLICY_POPUP_LIST       = 361;
    /**
     * AC_UTILITIES (371) comes before AC_LOAD_USER_FILE (370), so line order does not follow value
     * order here either.
     */
    public  static final int AC_UTILITIES               = 371;
    public  static final int AC_LOAD_USER_FILE          = 370;
    
    /**
     * These two ids sit in the 400s, outside the AC_ bands. POLICY_REMOVE (401) is a different
     * value from AC_POLICY_REMOVE_DIR (359) and AC_POLICY_REMOVE_PRIV (360).
     */
    public  static final int AC_GET_POLICY              = 400;
    
    public  static final int POLICY_REMOVE              = 401;
    
    /**
     * Field check codes run from 0 to 5 and form a separate group from the form ids. Codes 0 to 3
     * also appear as form ids, for example NoValidate and LOGIN_SCREEN are both 0.
     */
    public  static final int NoValidate                 = 0;
    public  static final int UnsignedInt                = 1;
    public  static final int PortValue                  = 2;
    public  static final int PercentValue               = 3;
    public  static final int BadCDkey                   = 4;
    public  static final int CacheSize                  = 5;
    
    public static final String IP_DELIMITER             = ".";
    public static final int IP_MIN_NUM_DELIMITERS       = 3;

    /**
     * Request field names. The system log id field has the text LocationId, so a search for the
     * field's value will not find it under a SysLog name.
     */
    public static final String FORM_ID_FIELD_NAME       = "FormId";
    public static final String SYS_LOG_ID_FIELD         = "LocationId";
    
    public static final String LOGIN_NAME           = "ServerLogin";
    public static final String HELP_NAME            = "Help";

    /**
     * Form names, mostly one for each int id above, for example VDIR_EDIT_FORM_2 with VDIR_EDIT_2
     * (204). The restart and state buttons use the plain names Button1 and Button2.
     */
    public static final String SIDE_MENU_FORM                  = "SideMenu";
    public static final String TITLE_FORM                      = "AdminTitle";
    public static final String SERVER_VERSION_FORM             = "ServerVersion";
    public static final String POST_SERVER_SETTING_NAME        = "ServerPostSettings";
    public static final String GET_SERVER_SETTING_NAME         = "ServerGetSettings";
    public static final String CLEAR_SERVER_CACHE_NAME         = "CacheClear";
    public static final String SERVER_RESTART_BUTTON_NAME      = "Button1";
    public static final String SERVER_STATE_BUTT0N_2_NAME      = "Button2";
    public static final String STATUS_NAME                     = "Status";
    public static final String STATISTICS_NAME                 = "Statistics";
    public static final String IMAGE_STATISTICS_PAGE           = "ImageStatistics";
    public static final String SYSLOG_SHOW_NAME                = "SysLogShow";
    public static final String SYSLOG_SHOW_ARCHIVE_NAME        = "SysLogShowArchive";
    public static final String SYSLOG_DATA_NAME                = "SysLogData";
    public static final String SYSLOG_NEW_LOG_NAME             = "SysLogNewLog";
    public static final String SYSLOG_ARCHIVE_NAME             = "SysLogArchive";
    public static final String SYSLOG_GET_ARCHIVE_NAME         = "SysLogGetArchive";
    public static final String SYSLOG_GET_NAME                 = "SysLogGet";
    public static final String LICENSE_NAME                    = "License";
    public static final String NEW_LICENSE_NAME                = "NewLicense";
    public static final String UC_GET_SETTING_FORM             = "HCGetSettings";
    public static final String UC_POST_SETTING_FORM            = "HCPostSettings";
    public static final String AV_GET_SETTING_FORM             = "AvGetSettings";
    public static final String AV_POST_SETTING_FORM            = "AvPostSettings";
    public static final String PRINT_THREADS_FORM              = "WriteThreads";
    public static final String VDIRS_ALL_FORM                  = "VirtualDirsAll";
    public static final String VDIR_FORM                       = "VirtualDir";
    public static final String VDIR_FORM_2                     = "VirtualDir_2";
    public static final String VDIR_EDIT_FORM                  = "VirtualDirEdit";
    public static final String VDIR_EDIT_FORM_2                = "VirtualDirEdit_2";
    public static final String VDIR_EDIT_POST_FORM             = "VirtualDirEditPost";
    public static final String VDIR_EDIT_POST_FORM_2           = "VirtualDirEditPost_2";
    public static final String VDIR_REMOVE_FORM                = "VirtualDirRemove";
    public static final String VDIR_ADD_FORM                   = "VirtualDirAdd";
    public static final String VDIR_ADD_FORM_2                 = "VirtualDirAdd_2";
    public static final String VDIR_ADD_POST_FORM              = "VirtualDirAddPost";
    public static final String VDIR_ADD_POST_FORM_2            = "VirtualDirAddPost_2";
    /**
     * The virtual directory id field is written VirtualdirId, with a lower-case d, unlike the
     * VirtualDir form names. Any exact comparison must use it as written.
     */
    public static final String VDIR_ID_FIELD                   = "VirtualdirId";
    public static final String CHECKED_TAG                     = "Checked.Tag";
    /**
     * These are the HTML boolean attribute words for a checked input and a selected option, in
     * upper case.
     */
    public static final String RADIO_BUTTON_CHECKED            = "CHECKED";
    public static final String COMBO_BUTTON_SELECTED           = "SELECTED";
    
    /**
     * Three pairs of two-state option words. The texts are exact, for example ON and OFF are upper
     * case while Enabled is mixed case.
     */
    public static final String ENABLE_VALUE      = "Enabled";
    public static final String DISABLE_VALUE     = "Disable";
    public static final String ON_VALUE          = "ON";
    public static final String OFF_VALUE         = "OFF";
    public static final String YES_VALUE         = "YES";
    public static final String NO_VALUE          = "NO";
    
    /**
     * Four log levels, from LOG_NONE to LOG_TRACKING. The text of LOG_NONE contains a space, "No
     * Log".
     */
    public static final String LOG_NONE             = "No Log";
    public static final String LOG_MINIMAL          = "Minimal"; 
    public static final String LOG_STANDARD         = "Standard";
    public static final String LOG_TRACKING         = "Tracking";

    /**
     * Log restart choices: four based on time, including Never, and one based on size. The size
     * choice uses underscores in its text.
     */
    public static final String LOG_RESTART_NEVER    = "Never";
    public static final String LOG_RESTART_DAILY    = "Daily";
    public static final String LOG_RESTART_WEEKLY   = "Weekly";
    public static final String LOG_RESTART_MONTHLY  = "Monthly";
    public static final String LOG_RESTART_SIZE     = "Based_On_Size";

    /**
     * Tag strings in dotted form, where the prefix groups them as Server, Title, SideMenu or Vdir.
     * IMAGE_DIR_TAG and COMMENTS_TAG have no prefix.
     */
    public static final String SERVER_VERSION_TAG                   = "Server.Version";
    public static final String TITLE_EDITION_TAG                    = "Title.Edition";
    public static final String SIDE_MENU_HELP_EDITION_TAG           = "SideMenu.Help";     
    public static final String VDIR_ALIAS_TAG                       = "Vdir.AliasName";
    public static final String VDIR_PHYSICAL_DIR_TAG                = "Vdir.PhysicalDir";
    public static final String VDIR_JDBCDRIVER_TAG                  = "Vdir.JdbcDriver";
    public static final String VDIR_DBURL_TAG                       = "Vdir.DbUrl";
    public static final String VDIR_DBUSER_TAG                      = "Vdir.DbUser";
    public static final String VDIR_DBUSERPSWD_TAG                  = "Vdir.DbUserPswd";
    /**
     * Each of the two check box settings has a value tag and a separate Checked tag, for example
     * Vdir.DbOriginalBlob and Vdir.DbOriginalBlobChecked, so both must be kept in step.
     */
    public static final String VDIR_DBORIGINALBLOB_TAG              = "Vdir.DbOriginalBlob";
    public static final String VDIR_DBORIGINALBLOBCHECKED_TAG       = "Vdir.DbOriginalBlobChecked";
    public static final String VDIR_DBTYPE_TAG                      = "Vdir.DbType";
    public static final String VDIR_POOLSIZE_TAG                    = "Vdir.DbPoolSize";
    public static final String VDIR_IMAGETABLE_TAG                  = "Vdir.ImageTable";
    public static final String VDIR_IMAGEPATH_TAG                   = "Vdir.ImagePath";
    public static final String VDIR_IMAGE_TAG                       = "Vdir.Image";
    public static final String VDIR_CASESENSITIVE_TAG               = "Vdir.CaseSensitive";
    public static final String VDIR_CASESENSITIVECHECKED_TAG        = "Vdir.CaseSensitiveChecked";
    public static final String VDIR_DBTYPEORACLE_TAG                = "Vdir.DbTypeOracle";
    public static final String VDIR_DBTYPEDB2_TAG                   = "Vdir.DbTypeDB2";
    public static final String IMAGE_DIR_TAG                        = "ImageDir";
    public static final String COMMENTS_TAG                         = "Comments";

    /**
     * Page file names. The two side menu help pages differ only in their SE or EE letters.
     */
    public static final String ADMIN_LOGIN_HTML                         = "Admin.html";
    public static final String SIDE_MENU_HELP_SE_VALUE                  = "HelpSE.html";
    public static final String SIDE_MENU_HELP_EE_VALUE                  = "HelpEE.html";
    public static final String MESSAGES_HTML                            = "Messages.html";
    public static final String VALIDATION_ERRORS_HTML                   = "ValidationErrors.html";
    public static final String RESTART_HTML                             = "StatusRestart.html";
    public static final String AC_MESSAGE_DB_UPDATE_HTML                = "ACMessageDBUpdate.html";

    /**
     * The message kinds 1 to 3 reuse the values of SIDE_MENU, TITLE and SERVER_VERSION, so they
     * must not be tested in the same switch as form ids.
     */
    public static final int MESSAGE                                     = 1;
    public static final int VALIDATION_ERROR                            = 2;
    public static final int AC_MESSAGE                                  = 3;

    /**
     * Each entry is a one-character String rather than a char: question mark, double quote and
     * equals sign. A check against them compares strings.
     */
    public static final String[] ILLEGAL_CHARS          = {   "?",
                                                              "\"",
                                                              "=" };

    public static final int NUMBER_OF_UVPAGES           = 10;

    public static final int SERVER_STOP_TIMEOUT         = 5;
    
    // private to this classes
    private static boolean enterpriseEdition                            = false; 
                                                       
    /**
     * Returns false until SetEnterpriseEdition runs. Because the flag is static, one setting
     * serves every caller that uses this class.
     */
    public static boolean IsEnterpriseEdition() {  return enterpriseEdition; }
    /**
     * Sets the flag to true. Nothing counts the calls, so calling it twice has the same effect as
     * calling it once, and a later SetStandardEdition undoes it.
     */
    public static void SetEnterpriseEdition() {  enterpriseEdition = true; }
    /**
     * Puts back the default value of false. Whichever setter ran last decides what
     * IsEnterpriseEdition returns.
     */
    public static void SetStandardEdition() {    enterpriseEdition = false; }
}
