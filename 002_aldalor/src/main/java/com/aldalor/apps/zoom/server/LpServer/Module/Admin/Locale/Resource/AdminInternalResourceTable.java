/*
 * Supplies the admin module's fixed configuration map as a ListResourceBundle: each row of the
 * static array pairs a string key with a string value, and the key's prefix tells what kind of
 * entry it is. Numbered form fields point to short property names, and those short names in turn
 * key the validation code, the server property name, the template tag names and, for some, the
 * translation code read by AdminTranslator.Translate. Numeric codes are stored as decimal Strings
 * via Integer.toString; Translate reads its codes with Integer.parseInt, so they must stay in that
 * form.
 */
package com.aldalor.apps.zoom.server.LpServer.Module.Admin.Locale.Resource;

import java.util.ListResourceBundle;

/**
 * Entries are linked: the value of one is part of the key of others. Example: 'Property.FLD7'
 * gives 'LogSettings'. Then 'Property.LogSettings' gives 'MGIServer.SysLog.LoggingLevel',
 * 'Validation.LogSettings' gives '0', 'Tag.LogSettings' gives 'Value.LogSettings' and
 * 'Translate.LogSettings' gives '3'. The HC and Av groups work the same way, starting from the
 * 'Uv.*' and 'Av.*' short names and using the HCProperty/HCTag and AvProperty/AvTag prefixes. For
 * example, 'Uv.Status' gives 'HCStatus', whose 'HCProperty.HCStatus' is 'MGIServer.Uv' and whose
 * 'Translate.HCStatus' is '100'.
 */
public class AdminInternalResourceTable extends ListResourceBundle {

    /** Resource table entries -The Key is composed as &lt;TypeOfEntry&gt;.&lt;PropertyName&gt;
     * <p><ul>
     *     <li>Property.FLDnn => Name of the nn-th input field of the form.<br/>
     *     <li>Tag.&lt;PropertyName&gt; => Points to the tag name associated with the entry.<br/>
     *     <li>Validation.&lt;PropertyName&gt; => Code of the validation rule applied to received data.<br/>
     *     <li>Property.&lt;PropertyName&gt; => The name of the property in the PropertiesFile which is read
     *          and written by the AdminExtension.<br/>
     *     <li>Translate.&lt;PropertyName&gt; => The GUI translation handler used by AdminTranslator:
     *         <pre>
     * '1' => On/Off
     * '2' => Yes/No
     * '3' => No Log, Minimal, Standard, Tracking
     * '4' => Never, Daily, Weekly, Monthly, Based_On_Size
     * '5' => Full, Scattered, Sparse, Logo
     * '6' => black, blue, cyan, darkGray, gray, green, lightGray, magenta, orange, pink, red, white, yellow
     * '100' => ON:Enabled, otherwise Disabled
     *         </pre>
     *     <li>HCTag.&lt;PropertyName&gt; => The Tag name for the property in the HC context.<br/>
     *     <li>AvTag.&lt;PropertyName&gt; => The Tag name for the property in the Av context.<br/>
     * </ul>
     */
    final static Object[][] RESOURCE_ENTRIES = {
            {"Property.FLD1", "RootImageDir"},
            {"Property.FLD2", "ServerPort"},
            {"Property.FLD3", "Cache"},
            {"Property.FLD4", "CacheSize"},
            {"Property.FLD5", "CacheLoad"},
            {"Property.FLD6", "LogDirectory"},
            {"Property.FLD7", "LogSettings"},
            {"Property.FLD8", "LogRestart"},
            {"Property.FLD9", "LogSize"},
            {"Property.FLD10", "MaxCvtKPixels"},
            {"Property.FLD11", "ServerIpAddress"},
            {"Property.FLD12", "DefaultLanguage"},

            {"Validation.RootImageDir",    Integer.toString(0) },
            {"Property.RootImageDir",    "MGIServer.Image.Directory"},
            {"Tag.RootImageDir", "Value.RootImageDir"},

            {"Validation.ServerPort",  Integer.toString(2)},
            {"Property.ServerPort", "MGIServer.IIP.Port"},
            {"Tag.ServerPort", "Value.ServerPort"},

            {"Validation.ServerIpAddress",  Integer.toString(0)},
            {"Property.ServerIpAddress",  "MGIServer.IIP.IpAddress"},
            {"Tag.ServerIpAddress",  "Value.ServerIpAddress"},


            {"Validation.DefaultLanguage",  Integer.toString(0)},
            {"Property.DefaultLanguage", "MGIServer.Locale.DefaultLanguage"},
            {"Tag.DefaultLanguage", "Value.DefaultLanguage"},
            {"Tag.DefaultLanguage.de", "Value.DefaultLanguage.de"},
            {"Tag.DefaultLanguage.en", "Value.DefaultLanguage.en"},
            {"Tag.DefaultLanguage.fr", "Value.DefaultLanguage.fr"},
            {"Tag.DefaultLanguage.ja", "Value.DefaultLanguage.ja"},
            {"Tag.DefaultLanguage.Custom", "Value.DefaultLanguage.Custom"},

            {"Validation.Cache",  Integer.toString(0)},
            {"Property.Cache",  "MGIServer.Cache"},
            {"Translate.Cache",  Integer.toString(1)},
            {"Tag.Cache",  "Value.Cache"},
            {"Tag.Cache.On",  "Value.Cache.On"},
            {"Tag.Cache.Off",  "Value.Cache.Off"},

            {"Validation.CacheSize",  Integer.toString(1)},
            {"Property.CacheSize",  "MGIServer.Cache.Size"},
            {"Tag.CacheSize",  "Value.CacheSize"},

            {"Validation.CacheLoad",  Integer.toString(3)},
            {"Property.CacheLoad",  "MGIServer.Cache.LoadFactor"},
            {"Tag.CacheLoad",  "Value.CacheLoad"},

            {"Validation.LogDirectory",  Integer.toString(0)},
            {"Property.LogDirectory",  "MGIServer.SysLog.LogFileDirectory"},
            {"Tag.LogDirectory",  "Value.LogDirectory"},

            {"Validation.LogSettings",  Integer.toString(0)},
            {"Property.LogSettings",  "MGIServer.SysLog.LoggingLevel"},
            {"Translate.LogSettings",  Integer.toString(3)},
            {"Tag.LogSettings",  "Value.LogSettings"},
            {"Tag.LogSettings.NoLog",  "Value.LogSettings.NoLog"},
            {"Tag.LogSettings.Minimal",  "Value.LogSettings.Minimal"},
            {"Tag.LogSettings.Standard",  "Value.LogSettings.Standard"},
            {"Tag.LogSettings.Tracking",  "Value.LogSettings.Tracking"},
            {"Tag.LogSettings.Debug",  "Value.LogSettings.Debug"},

            {"Validation.LogRestart",  Integer.toString(0)},
            {"Property.LogRestart",  "MGIServer.SysLog.RestartLogPolicy"},
            {"Translate.LogRestart",  Integer.toString(4)},
            {"Tag.LogRestart",  "Value.LogRestart"},
            {"Tag.LogRestart.Never",  "Value.LogRestart.Never"},
            {"Tag.LogRestart.Daily",  "Value.LogRestart.Daily"},
            {"Tag.LogRestart.Weekly",  "Value.LogRestart.Weekly"},
            {"Tag.LogRestart.Monthly",  "Value.LogRestart.Monthly"},
            {"Tag.LogRestart.Size",  "Value.LogRestart.Size"},

            {"Validation.LogSize",  Integer.toString(1)},
            {"Property.LogSize",  "MGIServer.SysLog.MaxLogSize"},
            {"Tag.LogSize",  "Value.LogSize"},


            {"Validation.MaxCvtKPixels",  Integer.toString(1)},
            {"Property.MaxCvtKPixels",  "MGIServer.Image.MaxCvtKPixels"},
            {"Tag.MaxCvtKPixels",  "Value.MaxCvtKPixels"},


            {"Validation.FormId", Integer.toString(0)},

            {"General.CommentStart", "<!--"},
            {"General.CommentEnd",  "-->"},

            {"Uv.Status", "HCStatus"},
            {"Uv.MaxZoom", "HCMaxZoom"},
            {"Uv.ZoomFactor", "UvZoomFactor"},
            {"Uv.GridCount", "UvGridCount"},
            {"Uv.UvProtocol", "UvUvProtocol"},
            {"Uv.UvHostId", "UvUvHostId"},
            {"Uv.UvPort", "UvUvPort"},
            {"Uv.UvPath", "UvUvPath"},
            {"Uv.Dir", "UvDir"},
            {"Uv.HtmlPage", "UvHtmlPage"},
            {"Uv.ErrorPage", "UvErrorPage"},

            {"Validation.HCStatus", Integer.toString(0)},
            {"HCProperty.HCStatus", "MGIServer.Uv"},
            {"Translate.HCStatus",  Integer.toString(100)},
            {"HCTag.HCStatus", "Value.HCStatus"},
            {"HCTag.HCStatus.On", "Value.HCStatus.On"},
            {"HCTag.HCStatus.Off", "Value.HCStatus.Off"},
            {"HCGet.HCStatus.On", "Enabled"},
            {"HCGet.HCStatus.Off", "Disabled"},

            {"Validation.HCMaxZoom", Integer.toString(0)},
            {"HCProperty.HCMaxZoom",  "MGIServer.Uv.EnablePastMaxZoom"},
            {"Translate.HCMaxZoom", Integer.toString(1)},
            {"HCTag.HCMaxZoom", "Value.HCMaxZoom"},
            {"HCTag.HCMaxZoom.On", "Value.HCMaxZoom.On"},
            {"HCTag.HCMaxZoom.Off", "Value.HCMaxZoom.Off"},

            {"Validation.UvZoomFactor", Integer.toString(0)},
            {"HCProperty.UvZoomFactor", "MGIServer.Uv.ZoomFactor"},
            {"HCTag.UvZoomFactor", "Value.UvZoomFactor"},

            {"Validation.UvGridCount", Integer.toString(0)},
            {"HCProperty.UvGridCount", "MGIServer.Uv.GridCount"},
            {"HCTag.UvGridCount", "Value.UvGridCount"},

            {"Validation.UvUvProtocol", Integer.toString(0)},
            {"HCProperty.UvUvProtocol", "MGIServer.Uv.Html.IipProtocol"},
            {"HCTag.UvUvProtocol", "Value.UvUvProtocol"},

            {"Validation.UvUvHostId", Integer.toString(0)},
            {"HCProperty.UvUvHostId", "MGIServer.Uv.Html.IipHostId"},
            {"HCTag.UvUvHostId", "Value.UvUvHostId"},

            {"Validation.UvUvPort", Integer.toString(0)},
            {"HCProperty.UvUvPort", "MGIServer.Uv.Html.IipPort"},
            {"HCTag.UvUvPort", "Value.UvUvPort"},

            {"Validation.UvUvPath", Integer.toString(0)},
            {"HCProperty.UvUvPath", "MGIServer.Uv.Html.IipPath"},
            {"HCTag.UvUvPath", "Value.UvUvPath"},

            {"Validation.UvDir", Integer.toString(0)},
            {"HCProperty.UvDir", "MGIServer.Uv.Directory"},
            {"HCTag.UvDir", "Value.UvDir"},

            {"Validation.UvErrorPage", Integer.toString(0)},
            {"HCProperty.UvErrorPage", "MGIServer.Uv.ErrorPage"},
            {"HCTag.UvErrorPage", "Value.UvErrorPage"},


            // Advanced
            {"Av.HttpRealm", "AvHttpRealm"},

// IIP
            {"Av.IIPObjFile", "AvIIPObjFile"},
            {"Av.RequestConcurrentThreads", "AvRequestConcurrentThreads"},
            {"Av.RequestWatchdogTickDuration", "AvRequestWatchdogTickDuration"},
            {"Av.RequestSpawnThreadAfterTicks", "AvRequestSpawnThreadAfterTicks"},

// Image
            {"Av.ImageQFactor", "AvImageQFactor"},
            {"Av.ImageBackground", "AvImageBackground"},
            {"Av.ImageProgressive", "AvImageProgressive"},

// Session
            {"Av.SessionTimeout", "AvSessionTimeout"},
            {"Av.SessionImageTimeout", "AvSessionImageTimeout"},
            {"Av.SessionDropCookies", "AvSessionDropCookies"},

// Admin
            {"Av.AdminStopTimeout", "AvAdminStopTimeout"},


    // Realm
            {"Validation.AvHttpRealm", Integer.toString(0)},
            {"AvProperty.AvHttpRealm", "MGIServer.Http.Realm"},
            {"AvTag.AvHttpRealm","Value.AvHttpRealm"},

    // IIP
            {"Validation.AvIIPObjFile", Integer.toString(0)},
            {"AvProperty.AvIIPObjFile", "MGIServer.Delivery"},
            {"Translate.AvIIPObjFile",  Integer.toString(1)},
            {"AvTag.AvIIPObjFile","Value.AvIIPObjFile"},
            {"AvTag.AvIIPObjFile.On","Value.AvIIPObjFile.On"},
            {"AvTag.AvIIPObjFile.Off","Value.AvIIPObjFile.Off"},

            {"Validation.AvRequestConcurrentThreads",  Integer.toString(1)},
            {"AvProperty.AvRequestConcurrentThreads", "MGIServer.IIP.ConcurrentThreads"},
            {"AvTag.AvRequestConcurrentThreads", "Value.AvRequestConcurrentThreads"},

            {"Validation.AvRequestWatchdogTickDuration",  Integer.toString(1)},
            {"AvProperty.AvRequestWatchdogTickDuration", "MGIServer.IIP.WatchdogTickDuration"},
            {"AvTag.AvRequestWatchdogTickDuration", "Value.AvRequestWatchdogTickDuration"},

            {"Validation.AvRequestSpawnThreadAfterTicks",  Integer.toString(1)},
            {"AvProperty.AvRequestSpawnThreadAfterTicks", "MGIServer.IIP.SpawnThreadAfterTicks"},
            {"AvTag.AvRequestSpawnThreadAfterTicks", "Value.AvRequestSpawnThreadAfterTicks"},

    // Image
            {"Validation.AvImageQFactor",  Integer.toString(1)},
            {"AvProperty.AvImageQFactor", "MGIServer.Image.QFactor"},
            {"AvTag.AvImageQFactor", "Value.AvImageQFactor"},

            {"Validation.AvImageBackground", Integer.toString(0)},
            {"AvProperty.AvImageBackground", "MGIServer.Image.Background"},
            {"AvTag.AvImageBackground", "Value.AvImageBackground"},

            {"Validation.AvImageProgressive", Integer.toString(0)},
            {"AvProperty.AvImageProgressive", "MGIServer.Image.Progressive"},
            {"Translate.AvImageProgressive",  Integer.toString(1)},
            {"AvTag.AvImageProgressive", "Value.AvImageProgressive"},
            {"AvTag.AvImageProgressive.On", "Value.AvImageProgressive.On"},
            {"AvTag.AvImageProgressive.Off", "Value.AvImageProgressive.Off"},


    // Session
            {"Validation.AvSessionTimeout", Integer.toString(1)},
            {"AvProperty.AvSessionTimeout", "MGIServer.Session.Timeout"},
            {"AvTag.AvSessionTimeout", "Value.AvSessionTimeout"},

            {"Validation.AvSessionImageTimeout", Integer.toString(1)},
            {"AvProperty.AvSessionImageTimeout", "MGIServer.SessionImage.Timeout"},
            {"AvTag.AvSessionImageTimeout", "Value.AvSessionImageTimeout"},

            {"Validation.AvSessionDropCookies", Integer.toString(0)},
            {"AvProperty.AvSessionDropCookies", "MGIServer.Session.DropCookies"},
            {"Translate.AvSessionDropCookies",  Integer.toString(1)},
            {"AvTag.AvSessionDropCookies", "Value.AvSessionDropCookies"},
            {"AvTag.AvSessionDropCookies.On", "Value.AvSessionDropCookies.On"},
            {"AvTag.AvSessionDropCookies.Off", "Value.AvSessionDropCookies.Off"},

    // ADMIN
            {"Validation.AvAdminStopTimeout", Integer.toString(1)},
            {"AvProperty.AvAdminStopTimeout", "MGIServer.Admin.StopTimeout"},
            {"AvTag.AvAdminStopTimeout", "Value.AvAdminStopTimeout"},


    {"Translate.AcPatternString",  Integer.toString(5)},
    {"Translate.AcColorString",  Integer.toString(6)},


    };

    /**
     * Gets the list of properties.
     * @return The static properties as an object array.
     * @see java.util.ListResourceBundle#getContents()
     */
    public Object[][] getContents() {
        // Returns the static array itself, so every instance serves the same entries.
        // ListResourceBundle builds its key lookup from this array and throws NullPointerException
        // for a null key or value, so every row needs both. A key absent from the array makes
        // ResourceBundle.getObject and getString throw MissingResourceException.
        return RESOURCE_ENTRIES;
    }
}
