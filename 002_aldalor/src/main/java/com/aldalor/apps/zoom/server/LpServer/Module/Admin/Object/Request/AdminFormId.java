/*
 * Turns the form id parameter of an admin request into an integer code that callers can branch on.
 * IdentifyForm reads the id from the parameter table and logs it. It then compares the id,
 * ignoring letter case, against a fixed list of names, logs the chosen code and returns it. Each
 * listed name yields its own code and an unrecognised name yields 100. When no id is present, the
 * result depends only on the context path: 100 if it is non-empty, otherwise 0.
 */
package com.aldalor.apps.zoom.server.LpServer.Module.Admin.Object.Request;

import com.aldalor.apps.zoom.server.LpServer.Module.SysLog;

import java.util.Hashtable;

public class AdminFormId {

    /**
     * Preconditions: h must not be null, and AdminContextPath must not be null when no form id is
     * found, or a NullPointerException is thrown. A non-String value stored under either key
     * throws ClassCastException at the cast.
     */
    public static int IdentifyForm(Hashtable h, String AdminContextPath) {
        String FormId = null;
        // Starts at 0, and this value is returned only when there is no form id and the context
        // path is empty.
        int result = 0;

        // The form id parameter may also arrive in lower case
        FormId = (String) h.get("FormId");
        // Key lookup is case-sensitive, so only the exact keys FormId and formid are tried. A
        // value under FormId wins when both are present, and a key spelled FORMID is not found at
        // all.
        if (FormId == null)
            FormId = (String) h.get("FormId".toLowerCase());

        // Runs before any matching, so a missing id shows up in the debug log as null.
        SysLog.WriteDebugLog("AdminExtension.AdminFormId.IdentifyForm: " + FormId);

        // Names are compared with equalsIgnoreCase, so the whole string must match apart from
        // letter case. For example, serverpostsettings gives 30, but ServerPostSettings2 matches
        // no branch and falls through to 100. Branches are tested from top to bottom and the first
        // match sets the code.
        if (FormId != null) {
            if (FormId.equalsIgnoreCase("ServerPostSettings")) {
                result = 30;
            } else if (FormId.equalsIgnoreCase("ACSettingsEditPost")) {
                result = 312;
            } else if (FormId.equalsIgnoreCase("HCPostSettings")) {
                result = 61;
            } else if (FormId.equalsIgnoreCase("AvPostSettings")) {
                result = 71;
            } else if (FormId.equalsIgnoreCase("VirtualDirAddPost")) {
                result = 209;
            } else if (FormId.equalsIgnoreCase("VirtualDirAddPost_2")) {
                result = 210;
            } else if (FormId.equalsIgnoreCase("VirtualDirRemove")) {
                result = 211;
            } else if (FormId.equalsIgnoreCase("VirtualDirEdit")) {
                result = 203;
            } else if (FormId.equalsIgnoreCase("VirtualDirEdit_2")) {
                result = 204;
            } else if (FormId.equalsIgnoreCase("VirtualDirEditPost")) {
                result = 205;
            } else if (FormId.equalsIgnoreCase("VirtualDirEditPost_2")) {
                result = 206;
            } else if (FormId.equalsIgnoreCase("ACUserAddPost")) {
                result = 325;
            } else if (FormId.equalsIgnoreCase("ACRemoveUser")) {
                result = 326;
            } else if (FormId.equalsIgnoreCase("ACUserEdit")) {
                result = 322;
            } else if (FormId.equalsIgnoreCase("ACUserEditPost")) {
                result = 323;
            } else if (FormId.equalsIgnoreCase("ACLocationAddPost")) {
                result = 335;
            } else if (FormId.equalsIgnoreCase("ACLocationRemove")) {
                result = 336;
            } else if (FormId.equalsIgnoreCase("ACLocationEdit")) {
                result = 332;
            } else if (FormId.equalsIgnoreCase("ACLocationEditPost")) {
                result = 333;
            } else if (FormId.equalsIgnoreCase("ACGroupAddPost")) {
                result = 345;
            } else if (FormId.equalsIgnoreCase("ACRemoveGroup")) {
                result = 346;
            } else if (FormId.equalsIgnoreCase("ACGroupEdit")) {
                result = 342;
            } else if (FormId.equalsIgnoreCase("ACGroupEditPost")) {
                result = 343;
            } else if (FormId.equalsIgnoreCase("ACLoadUserFile")) {
                result = 370;
            } else if (FormId.equalsIgnoreCase("ACDir")) {
                result = 352;
            } else if (FormId.equalsIgnoreCase("ACDirPost")) {
                result = 353;
            } else if (FormId.equalsIgnoreCase("ACPolicyStandard")) {
                result = 354;
            } else if (FormId.equalsIgnoreCase("ACPolicyStandardPost")) {
                result = 355;
            } else if (FormId.equalsIgnoreCase("ACPolicyPrivileged")) {
                result = 356;
            } else if (FormId.equalsIgnoreCase("ACPolicyPrivilegedPost")) {
                result = 357;
            } else if (FormId.equalsIgnoreCase("ACPolicyAdd")) {
                result = 358;
            } else if (FormId.equalsIgnoreCase("ACRemoveDir")) {
                result = 359;
            } else if (FormId.equalsIgnoreCase("ACRemovePrivileged")) {
                result = 360;
            } else if (FormId.equalsIgnoreCase("AdminTitle")) {
                result = 2;
            } else if (FormId.equalsIgnoreCase("SideMenu")) {
                result = 1;
            } else if (FormId.equalsIgnoreCase("ServerVersion")) {
                result = 3;
            } else if (FormId.equalsIgnoreCase("ServerGetSettings")) {
                result = 31;
            } else if (FormId.equalsIgnoreCase("CacheClear")) {
                result = 32;
            } else if (FormId.equalsIgnoreCase("Button1")) {
                result = 21;
            } else if (FormId.equalsIgnoreCase("Button2")) {
                result = 23;
            } else if (FormId.equalsIgnoreCase("Status")) {
                result = 20;
            } else if (FormId.equalsIgnoreCase("ImageStatistics")) {
                result = 25;
            } else if (FormId.equalsIgnoreCase("Statistics")) {
                result = 24;
            } else if (FormId.equalsIgnoreCase("SysLogShow")) {
                result = 41;
            } else if (FormId.equalsIgnoreCase("SysLogShowArchive")) {
                result = 45;
            } else if (FormId.equalsIgnoreCase("SysLogData")) {
                result = 42;
            } else if (FormId.equalsIgnoreCase("SysLogNewLog")) {
                result = 43;
            } else if (FormId.equalsIgnoreCase("SysLogArchive")) {
                result = 44;
            } else if (FormId.equalsIgnoreCase("SysLogGet")) {
                result = 46;
            } else if (FormId.equalsIgnoreCase("License")) {
                result = 50;
            } else if (FormId.equalsIgnoreCase("NewLicense")) {
                result = 51;
            } else if (FormId.equalsIgnoreCase("AcStatus")) {
                result = 301;
            } else if (FormId.equalsIgnoreCase("ACCommit")) {
                result = 302;
            } else if (FormId.equalsIgnoreCase("ACDiscard")) {
                result = 303;
            } else if (FormId.equalsIgnoreCase("ACSettings")) {
                result = 310;
            } else if (FormId.equalsIgnoreCase("ACSettingsEdit")) {
                result = 311;
            } else if (FormId.equalsIgnoreCase("VirtualDirsAll")) {
                result = 200;
            } else if (FormId.equalsIgnoreCase("VirtualDir")) {
                result = 201;
            } else if (FormId.equalsIgnoreCase("VirtualDir_2")) {
                result = 202;
            } else if (FormId.equalsIgnoreCase("VirtualDirAdd")) {
                result = 207;
            } else if (FormId.equalsIgnoreCase("VirtualDirAdd_2")) {
                result = 208;
            } else if (FormId.equalsIgnoreCase("ACUsersAll")) {
                result = 320;
            } else if (FormId.equalsIgnoreCase("ACUser")) {
                result = 321;
            } else if (FormId.equalsIgnoreCase("ACUserAdd")) {
                result = 324;
            } else if (FormId.equalsIgnoreCase("ACLocationsAll")) {
                result = 330;
            } else if (FormId.equalsIgnoreCase("ACLocation")) {
                result = 331;
            } else if (FormId.equalsIgnoreCase("ACLocationAdd")) {
                result = 334;
            } else if (FormId.equalsIgnoreCase("ACGroupsAll")) {
                result = 340;
            } else if (FormId.equalsIgnoreCase("ACGroup")) {
                result = 341;
            } else if (FormId.equalsIgnoreCase("ACGroupAdd")) {
                result = 344;
            } else if (FormId.equalsIgnoreCase("ACPolicyAll")) {
                result = 350;
            } else if (FormId.equalsIgnoreCase("ACPolicyPopUpList")) {
                result = 361;
            } else if (FormId.equalsIgnoreCase("ACPolicy")) {
                result = 351;
            } else if (FormId.equalsIgnoreCase("ACUtilities")) {
                result = 371;
            } else if (FormId.equalsIgnoreCase("ACPolicy")) {
                result = 351;
            } else if (FormId.equalsIgnoreCase("HCGetSettings")) {
                result = 60;
            } else if (FormId.equalsIgnoreCase("AvGetSettings")) {
                result = 70;
            } else if (FormId.equalsIgnoreCase("WriteThreads")) {
                result = 90;
            } else {
                result = 100;
            }
        } else if (FormId == null && !AdminContextPath.equals(""))
            result = 100;

        // Runs on every path, including the 0 case, so the log always pairs the raw id above with
        // the code returned.
        SysLog.WriteDebugLog("AdminExtension.AdminFormId.IdentifyForm Return: " + result);

        return result;
    }

}
