/*
 * Turns admin-interface state into display values. GetLocale picks the admin language from the
 * LpiAdminLng cookie of a request and falls back to the JVM default locale. Translate swaps a
 * stored property value for its localized screen label. Translate uses two bundles: one maps
 * 'Translate.'+key to a numeric handler code, and the other holds the ScreenValue labels. A
 * property with no handler code, or with a code that is not a number, comes back exactly as given.
 */
package com.aldalor.apps.zoom.server.LpServer.Module.Admin.Locale;

import com.aldalor.apps.zoom.server.LpServer.Module.SysLog;
import com.aldalor.apps.zoom.server.LpServer.core.HttpRequest;
import com.aldalor.apps.zoom.server.LpServer.i18n.LocaleUtil;

import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

/**
 * Class to translate properties.
 */
public class AdminTranslator {

    /** Separator between the cookie name and its value. */
    private static final String EQUALS_SIGN = "=";

    /**
     * Get admin locale.
     * @param request The request.
     * @return The Locale
     */
    public static Locale GetLocale(HttpRequest request) {
        // The raw Cookie header carries every cookie as name=value pairs separated by ';', so the
        // admin language has to be cut out of that one string.
        String cookie = request.getHeader("cookie");
        SysLog.WriteDebugLog("AdminExtension.AdminTranslator.GetLocale: Cookie: "+cookie);

        // The JVM default locale is the result whenever the header is absent or holds no
        // LpiAdminLng cookie.
        Locale rc = Locale.getDefault();
        if (cookie == null) {
            //If no cookie use default.
            return rc;
        }
        String admincookie = null;
        // Walks the pairs in order and keeps the first one that contains LpiAdminLng anywhere in
        // it. A token keeps the space that follows ';', so it is searched rather than compared
        // exactly. A name such as 'OldLpiAdminLng' would also match.
        StringTokenizer st = new StringTokenizer(cookie, ";");
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            if (token.indexOf("LpiAdminLng") >= 0) {
                admincookie = token;
                break;
            }
        }
        if (admincookie != null){
            // Example: for the header 'a=1; LpiAdminLng=fr_FR' the token is ' LpiAdminLng=fr_FR'.
            // This cut gives 'LpiAdminLng=fr_FR', and the next one gives 'fr_FR', which goes to
            // LocaleUtil.parseLocale.
            String tmp = admincookie.substring(admincookie.indexOf("LpiAdminLng"));
            // With no '=' after the name, indexOf yields -1 and the +1 makes it 0, so the whole
            // text from the cookie name onward is passed on unchanged.
            tmp = tmp.substring(tmp.indexOf(EQUALS_SIGN) +1);
            rc = LocaleUtil.parseLocale(tmp);
            return rc;
        } else {
            return rc;
        }
    }

    /**
     * Translate a internal value into a admin app value.
     * @param key The property name with which the translator is associated.
     * @param internalValue The value from the property.
     * @param resourceTable the InternalResourceTable instance.
     * @param resourceTableGuiValues The ScreenValue resources for the language.
     * @return The translated value, or the internal value when no translation applies.
     */
    public static String Translate(final String key, String internalValue,
                                   ResourceBundle resourceTable, ResourceBundle resourceTableGuiValues) {
        // Starts as the stored value, so every path that finds no handler or no matching word
        // returns it untouched.
        String rc = internalValue;

        // The handler code is looked up per property; for example, 'Translate.LogSettings' gives
        // '3' in AdminInternalResourceTable. Properties with no such entry take the early return
        // below.
        String tmp = LocaleUtil.getBundleStringOrNull(resourceTable, "Translate."+key);
        if (tmp == null) {
            //If no value is available use unchanged.
            return rc;
        }
        try {
            // A code that is not a decimal integer throws NumberFormatException, which is caught
            // below, and the stored value is returned.
            int i = Integer.parseInt(tmp);
            // Codes 1, 2 and 100 are two-way: anything other than the positive word, including
            // null, maps to the negative label, so rc always becomes a GUI bundle lookup. Codes 3
            // to 6 translate only the listed words and otherwise leave rc as the stored value.
            switch (i) {
                case 1:
                    // The comparison ignores case, so 'on', 'On' and 'ON' all select
                    // ScreenValue.On.
                    if ("ON".equalsIgnoreCase(internalValue)) {
                        tmp = "ScreenValue.On";
                    } else {
                        tmp = "ScreenValue.Off";
                    }
                    rc = LocaleUtil.getBundleStringOrNull(resourceTableGuiValues, tmp);
                    break;
                case 2:
                    if ("YES".equalsIgnoreCase(internalValue)) {
                        tmp = "ScreenValue.Yes";
                    } else {
                        tmp = "ScreenValue.No";
                    }
                    rc = LocaleUtil.getBundleStringOrNull(resourceTableGuiValues, tmp);
                    break;
                // Example: key LogSettings with stored 'minimal' matches the second test and is
                // looked up as ScreenValue.Minimal. A value such as 'Debug' matches none, so tmp
                // is null and the stored text is kept.
                case 3:
                    if ("No Log".equalsIgnoreCase(internalValue)) {
                        tmp = "ScreenValue.None";
                    } else if ("Minimal".equalsIgnoreCase(internalValue)) {
                        tmp = "ScreenValue.Minimal";
                    } else if ("Standard".equalsIgnoreCase(internalValue)) {
                        tmp = "ScreenValue.Standard";
                    } else if ("Tracking".equalsIgnoreCase(internalValue)) {
                        tmp = "ScreenValue.Tracking";
                    } else {
                        tmp = null;
                    }
                    if (tmp != null) {
                        rc = LocaleUtil.getBundleStringOrNull(resourceTableGuiValues, tmp);
                    }
                    break;
                case 4:
                    if ("Never".equalsIgnoreCase(internalValue)) {
                        tmp = "ScreenValue.Never";
                    } else if ("Daily".equalsIgnoreCase(internalValue)) {
                        tmp = "ScreenValue.Daily";
                    } else if ("Weekly".equalsIgnoreCase(internalValue)) {
                        tmp = "ScreenValue.Weekly";
                    } else if ("Monthly".equalsIgnoreCase(internalValue)) {
                        tmp = "ScreenValue.Monthly";
                    } else if ("Based_On_Size".equalsIgnoreCase(internalValue)) {
                        tmp = "ScreenValue.BasedOnSize";
                    } else {
                        tmp = null;
                    }
                    if (tmp != null) {
                        rc = LocaleUtil.getBundleStringOrNull(resourceTableGuiValues, tmp);
                    }
                    break;
                case 5:
                    if ("Full".equalsIgnoreCase(internalValue)) {
                        tmp = "ScreenValue.Full";
                    } else if ("Scattered".equalsIgnoreCase(internalValue)) {
                        tmp = "ScreenValue.Scattered";
                    } else if ("Sparse".equalsIgnoreCase(internalValue)) {
                        tmp = "ScreenValue.Sparse";
                    } else if ("Logo".equalsIgnoreCase(internalValue)) {
                        tmp = "ScreenValue.Logo";
                    } else {
                        tmp = null;
                    }
                    if (tmp != null) {
                        rc = LocaleUtil.getBundleStringOrNull(resourceTableGuiValues, tmp);
                    }
                    break;
                // Matching ignores case, so a stored 'DARKGRAY' still yields the key
                // ScreenValue.darkGray, whose casing follows the listed colour names.
                case 6:
                    if ("black".equalsIgnoreCase(internalValue)) {
                        tmp = "ScreenValue.black";
                    } else if ("blue".equalsIgnoreCase(internalValue)) {
                        tmp = "ScreenValue.blue";
                    } else if ("cyan".equalsIgnoreCase(internalValue)) {
                        tmp = "ScreenValue.cyan";
                    } else if ("darkGray".equalsIgnoreCase(internalValue)) {
                        tmp = "ScreenValue.darkGray";
                    } else if ("gray".equalsIgnoreCase(internalValue)) {
                        tmp = "ScreenValue.gray";
                    } else if ("green".equalsIgnoreCase(internalValue)) {
                        tmp = "ScreenValue.green";
                    } else if ("lightGray".equalsIgnoreCase(internalValue)) {
                        tmp = "ScreenValue.lightGray";
                    } else if ("magenta".equalsIgnoreCase(internalValue)) {
                        tmp = "ScreenValue.magenta";
                    } else if ("orange".equalsIgnoreCase(internalValue)) {
                        tmp = "ScreenValue.orange";
                    } else if ("pink".equalsIgnoreCase(internalValue)) {
                        tmp = "ScreenValue.pink";
                    } else if ("red".equalsIgnoreCase(internalValue)) {
                        tmp = "ScreenValue.red";
                    } else if ("white".equalsIgnoreCase(internalValue)) {
                        tmp = "ScreenValue.white";
                    } else if ("yellow".equalsIgnoreCase(internalValue)) {
                        tmp = "ScreenValue.yellow";
                    } else {
                        tmp = null;
                    }
                    if (tmp != null) {
                        rc = LocaleUtil.getBundleStringOrNull(resourceTableGuiValues, tmp);
                    }
                    break;
                // Uses the same ON test as code 1 but with Enabled/Disabled labels; HCStatus is
                // mapped to this code in the resource table.
                case 100:
                    if ("ON".equalsIgnoreCase(internalValue)) {
                        tmp = "ScreenValue.Enabled";
                    } else {
                        tmp = "ScreenValue.Disabled";
                    }
                    rc = LocaleUtil.getBundleStringOrNull(resourceTableGuiValues, tmp);
                    break;
                // Any other numeric code keeps the stored value.
                default:
            }
        } catch (NumberFormatException nfe) {
             // Ignore
        }
        // For codes 1, 2 and 100, and for matched words under 3 to 6, this is whatever the GUI
        // bundle lookup returned rather than the stored value.
        return rc;
    }
}
