/*
 * Holds the admin module's localization keys: two names of resource table classes, the name of a
 * language cookie, dotted message keys and small integer codes for kinds of translation.
 */
package com.aldalor.apps.zoom.server.LpServer.Module.Admin.Key;

public class AdminResourceKeys
{
    /**
     * Fully qualified class names from the same Locale.Resource package, one for an internal table
     * and one for an external table.
     */
    public static final String ADMIN_INTERNAL_RESOURCE          = "com.aldalor.apps.zoom.server.LpServer.Module.Admin.Locale.Resource.AdminInternalResourceTable";
    public static final String ADMIN_EXTERNAL_RESOURCE          = "com.aldalor.apps.zoom.server.LpServer.Module.Admin.Locale.Resource.AdminResourceTable";
    public static final String ADMIN_LANGUAGE_COOKIE            = "LpiAdminLng";
        
    /**
     * Keys whose dotted prefixes group them as ScreenValue, ValidationError, IllegalCharcters,
     * InputError, VirtualDir or Policy. The text itself names the entry, so editing a value points
     * to a different entry.
     */
    public static final String NA                               = "ScreenValue.NA";
    public static final String UNLIMITED                        = "ScreenValue.Unlimited";
    
    /**
     * This VALIDATION_ERROR is a String key. It is a different constant from
     * AdminKeys.VALIDATION_ERROR, which is the int 2.
     */
    public static final String VALIDATION_ERROR                 = "ValidationError.Message";
    public static final String ILLEGAL_CHARACTERS               = "IllegalCharcters.Message";
    public static final String PRESS_BACK_REENTER               = "InputError.PressBack.Message";
    public static final String VDIR_MISSING_PARMS               = "VirtualDir.Message.MissingPararmeters";
    public static final String VDIR_BAD_ALAIS                   = "VirtualDir.Message.BadAliasName";
    public static final String VDIR_MISSIN_DIR                  = "VirtualDir.Message.MissingDirectory";
    public static final String POLICY_NO_SUB_DIRS               = "Policy.DirectoryBrowse.NoSubDirs";
    
    /**
     * Translation kinds are numbered from 1 to 6, one per kind of value list.
     */
    public static final int TRANSLATE_ON_OFF                    = 1;
    public static final int TRANSLATE_YES_NO                    = 2;
    public static final int TRANSLATE_LOG_SETTINGS              = 3;
    public static final int TRANSLATE_LOG_RESTART               = 4;
    public static final int TRANSLATE_PATTERNS                  = 5;
    public static final int TRANSLATE_COLORS                    = 6;
    
    public static final int TRANSLATE_ONOFF_TO_ENABLEDISABLE    = 100;  //there are enough gaps above to add this...
}
