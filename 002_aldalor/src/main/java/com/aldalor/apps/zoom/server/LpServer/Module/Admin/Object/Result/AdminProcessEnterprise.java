/*
 * Serves the Enterprise access-control screens of the administration tool. Each public Ac handler
 * reads form fields from the request Hashtable, reads or edits the in-memory AccessDatabase of
 * users, groups, locations, directory policies and watermark settings, fills templateValues and
 * tableBuilder, and renders a page through renderTemplate. Edits build up in the static
 * accessDatabase, which every instance shares, until AcCommit saves it through the
 * AccessControlExtension and reloads the runtime policies, or AcDiscard drops it. Both reset the
 * field to null, so the next constructor loads a fresh copy. Post handlers validate input, apply
 * changes, call markDataChanged, then put the edited id back into the request and call the
 * matching view handler. Membership edits go through computeDiff and the bulk add and remove
 * helpers, so only links that actually changed are touched.
 */
package com.aldalor.apps.zoom.server.LpServer.Module.Admin.Object.Result;

import com.aldalor.apps.zoom.server.LpServer.Module.Admin.Locale.AdminTranslator;
import com.aldalor.apps.zoom.server.LpServer.Module.Admin.Object.Exception.AdminException;
import com.aldalor.apps.zoom.server.LpServer.Module.Environment;
import com.aldalor.apps.zoom.server.LpServer.Module.ServerGateway;
import com.aldalor.apps.zoom.server.LpServer.Module.SysLog;
import com.aldalor.apps.zoom.server.LpServer.core.HttpResponse;
import com.aldalor.apps.zoom.server.LpServer.core.VirtualDirectoryManager;
import com.aldalor.apps.zoom.server.LpServer.exceptions.AccessControlException;
import com.aldalor.apps.zoom.server.LpServer.StringUtil;
import com.aldalor.apps.zoom.server.LpServer.util.template.RepeatModel;
import com.aldalor.apps.zoom.server.LpServer.util.template.RepeatRow;
import com.aldalor.apps.zoom.server.LpServer.util.RepeatBuilder;
import com.aldalor.apps.zoom.server.LpServer.i18n.LocaleUtil;
import com.aldalor.apps.zoom.server.access.AccessControlExtension;
import com.aldalor.apps.zoom.server.accesscontrol.AccessDatabase;
import com.aldalor.apps.zoom.server.accesscontrol.AccessGroup;
import com.aldalor.apps.zoom.server.accesscontrol.AccessPolicy;
import com.aldalor.apps.zoom.server.accesscontrol.DirectoryPolicy;
import com.aldalor.apps.zoom.server.accesscontrol.Group;
import com.aldalor.apps.zoom.server.accesscontrol.AccessEntry;
import com.aldalor.apps.zoom.server.accesscontrol.WatermarkConfig;
import com.aldalor.apps.zoom.server.accesscontrol.User;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * <p> Base class for Enterprise-only Administration tool functions
 */
public class AdminProcessEnterprise extends AdminProcessStandard {

    /**
     * Directory ids are compared with this exact string to show the localized root label in place
     * of "/" and to decide whether the pop-up browser offers a parent link.
     */
    static final String ROOT_PATH = "/";
    /**
     * Visible text of the parent row in AcPolicyPopUpList; it is fixed English text, not read from
     * the screen bundle.
     */
    static final String PARENT_DIR_LABEL = "Parent Directory";
    static final String NONE_VALUE = "NONE";

    /**
     * Link for one row of the pop-up directory browser: {0} is the directory id placed in the
     * query and {1} is the visible text. Callers HTML-escape both before formatting. MessageFormat
     * treats single quotes in a pattern as quoting, so any quote added to this template must be
     * doubled.
     */
    private static final String POLICY_LINK_TEMPLATE =
            "<A HREF=\"ACPolicyPopUpList.html?FormId=ACPolicyPopUpList&DirId={0}\"" +
                    " target=\"_self\">{1}</A>";
    /**
     * Parsed once and reused for every row; format takes an Object array whose elements 0 and 1
     * fill {0} and {1}.
     */
    private static final MessageFormat policyLinkFormat = new MessageFormat(POLICY_LINK_TEMPLATE);

    // Accumulator for successive Access Control admin changes (saved across calls)
    static AccessDatabase accessDatabase;

    /**
     * Looked up by the first constructor that finds it null and then kept for the life of the
     * class. AcCommit and AcLoadUserFile use it to save and reload the database.
     */
    static AccessControlExtension accessExtension;

    /**
     * Time of the latest unsaved edit, taken from Environment.GetTime by markDataChanged. Zero
     * means no time is recorded; AcCommit and AcDiscard reset it to zero, and AcStatus shows it
     * only while dataChanged is also true.
     */
    private static long lastModifiedMillis = 0;
    /**
     * Set by the first markDataChanged and cleared by a successful commit or a discard;
     * renderTemplate turns it into the Ac.AdminDataChange flag on every page, so the flag stays up
     * across requests until then.
     */
    private static boolean dataChanged = false;
    /**
     * Static, so each construction overwrites it with the label from the newest instance's screen
     * bundle. It is put into HTML as-is, without escapeHtml.
     */
    private static String rootDirLabel;

    /**
     * Sets up one handler: the parent builds the template state, then the shared extension and
     * working database are loaded if this is the first use or the previous copy was committed or
     * discarded.
     */
    public AdminProcessEnterprise(
            ResourceBundle bundle, int maximum, String type,
            boolean adminDirty, Locale locale, HttpResponse httpResponse)
            throws AdminException {

        super(bundle, maximum, type, locale, httpResponse);

        // A blank but present Ac.AdminEnterprise value lets the template test whether the caller
        // reported the admin data as dirty; adminDirty is not passed to the parent.
        if (adminDirty == true)
            templateValues.put("Ac.AdminEnterprise", " ");

        rootDirLabel = LocaleUtil.getBundleStringOrNull(screenBundle, "Access.Policy.RootDir");

        // With no extension from the gateway, the block below is skipped and accessDatabase is not
        // loaded.
        if (accessExtension == null)
            accessExtension = ServerGateway.getExtensionController().getDatabase();

        // A working copy is fetched only when none is held, which is what lets edits made through
        // earlier instances survive between requests until commit or discard clears the field.
        if (accessExtension != null && accessDatabase == null) {
            try {
                accessDatabase = accessExtension.getAccessCache();
            } catch (AccessControlException e) {
                // A load failure is logged and turned into AdminException, so construction fails
                // instead of returning an instance without a database while an extension exists.
                SysLog.WriteCriticalErrorLog(
                        "Administration Tool Error: Unable to load new instance of Access Control " +
                                "database. " + e.toString(),
                        0);
                throw new AdminException();
            }
        }
    }

    /**
     * Writes the accumulated working copy through the extension, then reloads the runtime policies
     * from it, and reports success or failure on the message page.
     */
    public void AcCommit(HttpResponse httpResponse) {

        SysLog.WriteDebugLog("AdminExtension.AdminProcessEnterprise.AcCommit");

        Hashtable hashtable = new Hashtable();
        boolean isFailure = false;

        // The order matters: saveAccessCache runs first, so an IOException from it skips
        // reloadAccessPolicies and the runtime keeps the rules it already had.
        try {
            accessExtension.saveAccessCache(accessDatabase);
            accessExtension.reloadAccessPolicies();
        } catch (IOException e) {
            SysLog.WriteCriticalErrorLog(
                    "Administration Tool Error: Unable to write to Access Control database. " +
                            e.toString(), 0);
            isFailure = true;
        } catch (AccessControlException e) {
            SysLog.WriteCriticalErrorLog(
                    "Administration Tool Error: Unable to reload runtime copy of Access Control " +
                            "database. " + e.toString(), 0);
            isFailure = true;
        }

        // On failure the working copy and both change markers are kept, so the administrator can
        // retry the commit without entering the edits again.
        if (isFailure) {
            hashtable.put("1",
                    LocaleUtil.getBundleStringOrNull(screenBundle, "Access.DatabaseWrite.Fail"));
            ErrorsAndMessages(3, hashtable, httpResponse);
        } else {
            // Clearing accessDatabase makes the next constructor fetch a new copy from the
            // extension, which now reflects what was just saved; the markers go back to "no
            // pending changes".
            dataChanged = false;
            lastModifiedMillis = 0;
            accessDatabase = null;

            hashtable.put("1",
                    LocaleUtil.getBundleStringOrNull(screenBundle, "Access.DatabaseWrite.Successful"));
            ErrorsAndMessages(3, hashtable, httpResponse);
        }
    }

    /**
     * Edit form for one directory's anonymous-access setting and comments. DirId must name a
     * folder that getFolder finds, because its result is used without a null check.
     */
    public void AcDir(Hashtable requestHeader, HttpResponse httpResponse) {

        SysLog.WriteDebugLog("AdminExtension.AdminProcessEnterprise.AcPolicy");

        String dir = (String) requestHeader.get("DirId");

        DirectoryPolicy dirPolicy = accessDatabase.getFolder(dir);

        templateValues.put("Ac.DirName", escapeHtml(dir));
        putDisplayDirName(dir);

        // Exactly one of the two option markers is set to SELECTED, so the selection list opens on
        // the stored value.
        if (dirPolicy.isAllowAnonymous())
            templateValues.put("Ac.Enabled.Checked", "SELECTED");
        else
            templateValues.put("Ac.Disabled.Checked", "SELECTED");

        // A policy without comments is shown as an empty field; the empty string also gives
        // escapeHtml a non-null value to return.
        String string = dirPolicy.getComments();
        if (string == null)
            string = "";
        templateValues.put("Ac.Comments", escapeHtml(string));

        renderTemplate(httpResponse);
    }

    /**
     * Stores the directory form into the working copy, then shows the policy summary through
     * AcPolicy.
     */
    public void AcDirPost(Hashtable requestHeader, HttpResponse httpResponse) {

        String acAllowAnonymous = (String) requestHeader.get("AcStatus");

        SysLog.WriteDebugLog(
                "AdminExtension.AdminProcessEnterprise.AcDirPost: " + acAllowAnonymous);

        String dirName = (String) requestHeader.get("DirId");
        String comment = (String) requestHeader.get("AcComment");

        // dirName is used to retrieve the policy
        DirectoryPolicy dirPolicy = accessDatabase.getFolder(dirName);

        // Only "NO", in any case, disallows anonymous access. For example "no" disables it, while
        // "Yes", any other text or a missing field allows it.
        if ("NO".equalsIgnoreCase(acAllowAnonymous))
            dirPolicy.setAllowAnonymous(false);
        else
            dirPolicy.setAllowAnonymous(true);

        // A missing comment field clears the stored comment instead of keeping the old one.
        if (comment == null)
            comment = "";
        dirPolicy.setComments(comment);

        // DirId is written back so that AcPolicy reads the directory that was just edited.
        requestHeader.put("DirId", dirName);
        markDataChanged();
        AcPolicy(requestHeader, httpResponse);
    }

    /**
     * Drops every pending edit by releasing the working copy. Nothing is written; the next
     * constructor reloads the last saved database from the extension.
     */
    public void AcDiscard(HttpResponse httpResponse) {

        SysLog.WriteDebugLog("AdminExtension.AdminProcessEnterprise.AcDiscard: Discard these changes");

        accessDatabase = null;
        dataChanged = false;
        lastModifiedMillis = 0;

        Hashtable hashtable = new Hashtable();
        hashtable.put("1",
                LocaleUtil.getBundleStringOrNull(screenBundle, "Access.DatabaseWrite.Discard"));
        ErrorsAndMessages(3, hashtable, httpResponse);
    }

    /**
     * Read-only view of one group: its enabled and admin flags as localized Yes or No, then its
     * members and its mapped locations as two lists.
     */
    public void AcGroup(Hashtable requestHeader, HttpResponse httpResponse) {

        SysLog.WriteDebugLog("AdminExtension.AdminProcessEnterprise.AcGroup");

        String groupName = (String) requestHeader.get("GroupId");

        Group group = accessDatabase.getGroup(groupName);
        // From here on the name stored in the Group is used rather than the request value, both
        // for the page and for the membership lookups below.
        String acGroupName = group.getGroupName();

        String acComment = group.getComment();

        templateValues.put("Ac.GroupName", escapeHtml(acGroupName));

        templateValues.put("Ac.Comments", escapeHtml(acComment));

        if (group.isEnabled())
            templateValues.put("Ac.GroupStatus",
                    LocaleUtil.getBundleStringOrNull(screenBundle, "ScreenValue.Yes"));
        else
            templateValues.put("Ac.GroupStatus",
                    LocaleUtil.getBundleStringOrNull(screenBundle, "ScreenValue.No"));

        if (group.isAllowAdmin())
            templateValues.put("Ac.GroupAllowAdmin",
                    LocaleUtil.getBundleStringOrNull(screenBundle, "ScreenValue.Yes"));
        else
            templateValues.put("Ac.GroupAllowAdmin",
                    LocaleUtil.getBundleStringOrNull(screenBundle, "ScreenValue.No"));

        // Two repeat models are appended in this order, members first and locations second;
        // swapping the calls swaps the two lists.
        Vector vector = accessDatabase.getGroupUsers(acGroupName);
        fillSelectedRepeat(vector, "Ac.UserName");

        vector = accessDatabase.getMappedTo(acGroupName);
        fillSelectedRepeat(vector, "Ac.IpName");

        renderTemplate(httpResponse);
    }

    /**
     * Empty add-group form: every user and every location is offered as a choice, and none is
     * checked because the selection vector passed is null.
     */
    public void AcGroupAdd(Hashtable requestHeader, HttpResponse httpResponse) {

        SysLog.WriteDebugLog("AdminExtension.AdminProcessEnterprise.AcGroupAdd");

        Hashtable hashtable = accessDatabase.getAccessRules();
        fillItemRepeat(hashtable, (Vector) null, "Ac.UserName");

        hashtable = accessDatabase.getLocations();
        fillItemRepeat(hashtable, (Vector) null, "Ac.IpName");

        renderTemplate(httpResponse);
    }

    /**
     * Validates the new group's name, creates the group with its flags, links the chosen users and
     * locations, then shows the group through AcGroup.
     */
    public void AcGroupAddPost(Hashtable requestHeader, HttpResponse httpResponse) {
        
        SysLog.WriteDebugLog("AdminExtension.AdminProcessEnterprise.AcGroupAddPost");

        String acGroupName = (String) requestHeader.get("AcGroupName");
        String acComment = (String) requestHeader.get("AcComment");
        String acGroupStatus = (String) requestHeader.get("AcGroupStatus");
        String acGroupAllowAdmin = (String) requestHeader.get("AcGroupAllowAdmin");

        // Checkbox fields share a prefix with a per-item suffix, for example AcUserName1 and
        // AcUserName2; every field that starts with the prefix is collected, whatever its suffix.
        Vector numberedData = collectValuesWithPrefix(requestHeader, "AcUserName");
        Vector ipNames = collectValuesWithPrefix(requestHeader, "AcIpName");

        Hashtable hashtable = new Hashtable(1);

        // The checks run in order (blank name, then illegal characters). The first failure shows
        // an error page and returns before the database is touched; a name of only spaces counts
        // as blank.
        if (acGroupName == null || acGroupName.trim().length() == 0) {
            hashtable.put("1",
                    LocaleUtil.getBundleStringOrNull(screenBundle, "Access.AddGroup.MissingGroup"));
            ErrorsAndMessages(3, hashtable, httpResponse);
            return;
        }

        if (validator.StringContainsIllegalChars(acGroupName, null)) {
            String message = LocaleUtil.getBundleStringOrNull(
                    screenBundle, "IllegalCharcters.Message.KeyField");
            hashtable.put("1", validator.FormatIllegalCharErrorMessage(
                    screenBundle, null, message));
            ErrorsAndMessages(3, hashtable, httpResponse);
            return;
        }

        if (acComment == null)
            acComment = "";

        // Both flags default to true, and only "NO", in any case, turns one off; a missing field
        // leaves it on.
        boolean isEnabled;
        if ("NO".equalsIgnoreCase(acGroupStatus))
            isEnabled = false;
        else
            isEnabled = true;

        boolean allowedAdmin;
        if ("NO".equalsIgnoreCase(acGroupAllowAdmin))
            allowedAdmin = false;
        else
            allowedAdmin = true;

        // The group is created before any links are added, so addUserGroup and addAddressMapping
        // can find it.
        accessDatabase.addGroup(acGroupName, acComment, allowedAdmin, isEnabled);
        addUsersToGroup(numberedData, acGroupName);
        addLocationsToGroup(ipNames, acGroupName);

        requestHeader.put("GroupId", acGroupName);
        markDataChanged();
        AcGroup(requestHeader, httpResponse);
    }

    /**
     * Edit form for a group: its flags are preselected, and the full user and location lists are
     * shown with current members checked.
     */
    public void AcGroupEdit(Hashtable requestHeader, HttpResponse httpResponse) {

        String acGroupName = (String) requestHeader.get("GroupId");
        Group group = accessDatabase.getGroup(acGroupName);

        SysLog.WriteDebugLog(
                "AdminExtension.AdminProcessEnterprise.AcGroupEdit:" + acGroupName);

        acGroupName = group.getGroupName();
        String acComment = group.getComment();

        // The one-argument URLEncoder.encode uses the platform default charset; for example "Sales
        // Team" becomes "Sales+Team" for the URL field. The HTML-escaped name fills the display
        // field separately.
        String encodedName = URLEncoder.encode(acGroupName);
        templateValues.put("Ac.GroupName.Encoded", encodedName);
        templateValues.put("Ac.GroupName", escapeHtml(acGroupName));
        templateValues.put("Ac.Comments", escapeHtml(acComment));

        if (group.isEnabled())
            templateValues.put("Ac.Enabled.Checked", "SELECTED");
        else
            templateValues.put("Ac.Disabled.Checked", "SELECTED");

        if (group.isAllowAdmin())
            templateValues.put("Ac.AllowAdmin.Checked", "SELECTED");
        else
            templateValues.put("Ac.NoAllowAdmin.Checked", "SELECTED");

        Hashtable allUsers = accessDatabase.getAccessRules();
        Vector usersInGroup = accessDatabase.getGroupUsers(acGroupName);
        fillItemRepeat(allUsers, usersInGroup, "Ac.UserName");

        Hashtable hashtable = accessDatabase.getLocations();
        Vector groupNames = accessDatabase.getMappedTo(acGroupName);
        fillItemRepeat(hashtable, groupNames, "Ac.IpName");

        renderTemplate(httpResponse);
    }

    /**
     * Applies the group edit form. The comment and both flags are overwritten, then membership is
     * synced by difference so that links which did not change are left alone.
     */
    public void AcGroupEditPost(Hashtable requestHeader, HttpResponse httpResponse) {

        String acGroupName = (String) requestHeader.get("GroupId");

        SysLog.WriteDebugLog(
                "AdminExtension.AdminProcessEnterprise.AcGroupEditPost: " + acGroupName);

        // acGroupName is used to retrieve the group (can't be changed)
        Group group = accessDatabase.getGroup(acGroupName);

        String acComment = (String) requestHeader.get("AcComment");
        String acGroupStatus = (String) requestHeader.get("AcGroupStatus");
        String acGroupAllowAdmin = (String) requestHeader.get("AcGroupAllowAdmin");

        Vector numberedData = collectValuesWithPrefix(requestHeader, "AcUserName");
        Vector ipNames = collectValuesWithPrefix(requestHeader, "AcIpName");

        // A missing comment field clears the comment.
        if (acComment == null)
            acComment = "";
        group.setComment(acComment);

        boolean isEnabled;
        if ("NO".equalsIgnoreCase(acGroupStatus))
            isEnabled = false;
        else
            isEnabled = true;
        group.setEnabled(isEnabled);

        boolean allowAdmin;
        if ("NO".equalsIgnoreCase(acGroupAllowAdmin))
            allowAdmin = false;
        else
            allowAdmin = true;
        group.setAllowAdmin(allowAdmin);

        // Example: the group held [ann, bob] and the form checks [ann, cy]. computeDiff gives add
        // [cy] and remove [bob], and ann is not touched.
        Vector addNewUsers = new Vector(32);
        Vector removeOldUsers = new Vector(32);
        Vector oldUsers = accessDatabase.getGroupUsers(acGroupName);
        computeDiff(numberedData, oldUsers, addNewUsers, removeOldUsers);
        addUsersToGroup(addNewUsers, acGroupName);
        removeUsersFromGroup(removeOldUsers, acGroupName);

        Vector addNewLocations = new Vector(32);
        Vector removeOldLocations = new Vector(32);
        // Location links are synced the same way, against the names getMappedTo returns for this
        // group.
        Vector oldLocations = accessDatabase.getMappedTo(acGroupName);
        computeDiff(ipNames, oldLocations, addNewLocations, removeOldLocations);
        addLocationsToGroup(addNewLocations, acGroupName);
        removeLocationsFromGroup(removeOldLocations, acGroupName);

        requestHeader.put("GroupId", group.getGroupName());
        markDataChanged();
        AcGroup(requestHeader, httpResponse);
    }

    /**
     * Lists every group as a link to its ACGroup page, with comments, in one sorted table.
     */
    public void AcGroupsAll(HttpResponse httpResponse) {

        SysLog.WriteDebugLog("AdminExtension.AdminProcessEnterprise.AcGroupssAll");

        Hashtable hashtable = accessDatabase.getGroups();

        Vector groupList = new Vector(32);
        Enumeration enumeration = hashtable.elements();
        while (enumeration.hasMoreElements()) {
            Group arg = (Group) enumeration.nextElement();
            String groupName = arg.getGroupName();
            String comments = arg.getComment();

            StringBuffer link = new StringBuffer(100);

            link.append("<A HREF=\"ACGroup.html?FormId=ACGroup");
            link.append("&GroupId=");
            link.append(escapeHtml(groupName));
            link.append("\" ");
            link.append("target=\"Main\">");
            link.append(escapeHtml(groupName));
            link.append("</A>");

            Hashtable row = new Hashtable(3);
            row.put("Ac.GroupName", link.toString());
            row.put("Ac.Comments", escapeHtml(comments));

            // The uppercase key makes ordering ignore case; for example "beta" and "Alpha" are
            // keyed BETA and ALPHA.
            groupList.addElement(new RepeatRow(groupName.toUpperCase(), row));
        }

        RepeatModel model = RepeatModel.concat(RepeatBuilder.sortedCopy(groupList, true));
        tableBuilder.append(model);

        renderTemplate(httpResponse);
    }

    /**
     * Passes the normalized UserFile path together with the current working copy to
     * saveAccessCacheFor. Without a UserFile field no call is made, yet the change is still marked
     * and the page rendered.
     */
    public void AcLoadUserFile(Hashtable requestHeader, HttpResponse httpResponse) {

        boolean isErrorLoading = false;

        String acUserFile = (String) requestHeader.get("UserFile");

        if (acUserFile != null) {
            try {
                accessExtension.saveAccessCacheFor(
                        StringUtil.normalizePath(acUserFile, false), accessDatabase);
            } catch (IOException e) {
                // After an IOException the working copy is replaced by a new getAccessCache
                // result, which drops pending edits. If that reload also fails, the exception is
                // swallowed and the current copy stays in place.
                isErrorLoading = true;
                SysLog.WriteCriticalErrorLog(
                        "Administration Tool Error: Unable to load data file " +
                                acUserFile + ";" + e.toString(), 0);

                // go back to the saved copy after a failed load
                try {
                    accessDatabase = accessExtension.getAccessCache();
                } catch (AccessControlException acEx) {
                    // we have a major problem reading the previous file!
                }
            }
        }

        if (isErrorLoading == true) {
            Hashtable hashtable = new Hashtable();
            hashtable.put("1",
                    LocaleUtil.getBundleStringOrNull(screenBundle, "Access.Utilities.FailLoadFile"));
            hashtable.put("2",
                    LocaleUtil.getBundleStringOrNull(screenBundle, "SeeLog.Message"));
            ErrorsAndMessages(3, hashtable, httpResponse);
            return;
        }

        // Reached only when no IOException occurred, so a failed load does not change the
        // modification markers.
        markDataChanged();
        renderTemplate(httpResponse);
    }

    /**
     * Read-only view of one location: name, address, mask, comment, enabled state, and the groups
     * mapped from it.
     */
    public void AcLocation(Hashtable requestHeader, HttpResponse httpResponse) {

        String acIpName = (String) requestHeader.get("LocationId");

        SysLog.WriteDebugLog(
                "AdminExtension.AdminProcessEnterprise.AcLocation: " + acIpName);

        AccessGroup group = accessDatabase.getLocation(acIpName);

        acIpName = group.getName();
        String acIpAddress = group.getIpAddress();
        String acIpMask = group.getSubnetMask();
        String acComment = group.getComment();

        templateValues.put("Ac.IpName", escapeHtml(acIpName));
        templateValues.put("Ac.IpAddress", escapeHtml(acIpAddress));
        templateValues.put("Ac.IpMask", escapeHtml(acIpMask));
        templateValues.put("Ac.Comments", escapeHtml(acComment));

        if (group.isEnabled())
            templateValues.put("Ac.IpStatus",
                    LocaleUtil.getBundleStringOrNull(screenBundle, "ScreenValue.Yes"));
        else
            templateValues.put("Ac.IpStatus",
                    LocaleUtil.getBundleStringOrNull(screenBundle, "ScreenValue.No"));

        Vector vector = accessDatabase.getMappedFrom(acIpName);
        fillSelectedRepeat(vector, "Ac.GroupName");

        renderTemplate(httpResponse);
    }

    /**
     * Add-location form listing every group unchecked.
     */
    public void AcLocationAdd(Hashtable requestHeader, HttpResponse httpResponse) {

        SysLog.WriteDebugLog("AdminExtension.AdminProcessEnterprise.AcLocationAdd");

        Hashtable hashtable = accessDatabase.getGroups();
        fillItemRepeat(hashtable, (Vector) null, "Ac.GroupName");

        renderTemplate(httpResponse);
    }

    /**
     * Validates the new location's name, joins the split address and mask fields, creates the
     * location, maps the chosen groups, then shows it through AcLocation.
     */
    public void AcLocationAddPost(Hashtable requestHeader, HttpResponse httpResponse) {

        SysLog.WriteDebugLog("AdminExtension.AdminProcessEnterprise.AcLocationAddPost");

        String acLocationName = (String) requestHeader.get("AcLocationName");

        String acIp1 = (String) requestHeader.get("AcLocationIp1");
        String acIp2 = (String) requestHeader.get("AcLocationIp2");
        String acIp3 = (String) requestHeader.get("AcLocationIp3");
        String acIp4 = (String) requestHeader.get("AcLocationIp4");

        String acMask1 = (String) requestHeader.get("AcSubnetMask1");
        String acMask2 = (String) requestHeader.get("AcSubnetMask2");
        String acMask3 = (String) requestHeader.get("AcSubnetMask3");
        String acMask4 = (String) requestHeader.get("AcSubnetMask4");

        String acComment = (String) requestHeader.get("AcComment");
        String acLocationStatus = (String) requestHeader.get("AcLocationStatus");
        Vector numberedData = collectValuesWithPrefix(requestHeader, "AcGroupName");

        Hashtable hashtable = new Hashtable(1);

        if (acLocationName == null || acLocationName.trim().length() == 0) {
            hashtable.put("1",
                    LocaleUtil.getBundleStringOrNull(screenBundle, "Access.AddLoc.MissingLocation"));
            ErrorsAndMessages(3, hashtable, httpResponse);
            return;
        }

        if (validator.StringContainsIllegalChars(acLocationName, null)) {
            String message = LocaleUtil.getBundleStringOrNull(
                    screenBundle, "IllegalCharcters.Message.KeyField");
            hashtable.put("1", validator.FormatIllegalCharErrorMessage(
                    screenBundle, null, message));
            ErrorsAndMessages(3, hashtable, httpResponse);
            return;
        }

        if (acComment == null)
            acComment = "";

        StringBuffer ipAddress = new StringBuffer(12);
        if (acIp1 == null || acIp2 == null || acIp3 == null) {
            hashtable.put("1",
                    LocaleUtil.getBundleStringOrNull(screenBundle, "Access.AddLoc.MissingIP"));
            ErrorsAndMessages(3, hashtable, httpResponse);
            return;
        }
        ipAddress.append(acIp1);
        ipAddress.append(".");
        ipAddress.append(acIp2);
        ipAddress.append(".");
        ipAddress.append(acIp3);
        if (acIp4 != null) {
            ipAddress.append(".");
            ipAddress.append(acIp4);
        }

        StringBuffer subnetMask = new StringBuffer(12);
        // A mask with any of its first three fields missing is not an error; the location is then
        // stored with an empty mask.
        if (acMask1 != null && acMask2 != null && acMask3 != null) {
            subnetMask.append(acMask1);
            subnetMask.append(".");
            subnetMask.append(acMask2);
            subnetMask.append(".");
            subnetMask.append(acMask3);
            if (acMask4 != null) {
                subnetMask.append(".");
                subnetMask.append(acMask4);
            }
        }

        boolean isEnabled;
        if ("NO".equalsIgnoreCase(acLocationStatus))
            isEnabled = false;
        else
            isEnabled = true;

        // The location is created before groups are mapped to it, so addAddressMapping can find
        // it.
        accessDatabase.addLocation(
                acLocationName, ipAddress.toString(), subnetMask.toString(), acComment, isEnabled);
        addGroupsToLocation(numberedData, acLocationName);

        requestHeader.put("LocationId", acLocationName);
        markDataChanged();
        AcLocation(requestHeader, httpResponse);
    }

    /**
     * Edit form for a location: the stored address and mask are split back into four fields each,
     * and every group is listed with current mappings checked.
     */
    public void AcLocationEdit(Hashtable requestHeader, HttpResponse httpResponse) {

        String acIpName = (String) requestHeader.get("LocationId");

        SysLog.WriteDebugLog(
                "AdminExtension.AdminProcessEnterprise.AcLocationEdit: " + acIpName);

        // acIpName is used to retrieve the location
        AccessGroup group = accessDatabase.getLocation(acIpName);
        acIpName = group.getName();

        String acIpAddress = group.getIpAddress();
        String acIpMask = group.getSubnetMask();
        String acComment = group.getComment();

        templateValues.put("Ac.IpName", acIpName);
        String encodedName = URLEncoder.encode(acIpName);
        templateValues.put("Ac.IpName.Encoded", encodedName);
        templateValues.put("Ac.Comments", escapeHtml(acComment));

        StringTokenizer stringTokenizer;

        // The four fields are filled only when the stored value has exactly four dot-separated
        // parts. "10.1.2" has three, so Ac.Ip1 to Ac.Ip4 stay unset.
        if (acIpAddress != null) {
            stringTokenizer = new StringTokenizer(acIpAddress, ".");
            if (stringTokenizer.countTokens() == 4) {
                String string1 = stringTokenizer.nextToken();
                String string2 = stringTokenizer.nextToken();
                String string3 = stringTokenizer.nextToken();
                String string4 = stringTokenizer.nextToken();
                if (string1 == null)
                    string1 = " ";
                templateValues.put("Ac.Ip1", string1);
                if (string2 == null)
                    string2 = " ";
                templateValues.put("Ac.Ip2", string2);
                if (string3 == null)
                    string3 = " ";
                templateValues.put("Ac.Ip3", string3);
                if (string4 == null)
                    string4 = " ";
                templateValues.put("Ac.Ip4", string4);
            }
        }

        if (acIpMask != null) {
            stringTokenizer = new StringTokenizer(acIpMask, ".");
            if (stringTokenizer.countTokens() == 4) {
                String string1 = stringTokenizer.nextToken();
                String string2 = stringTokenizer.nextToken();
                String string3 = stringTokenizer.nextToken();
                String string4 = stringTokenizer.nextToken();
                if (string1 == null)
                    string1 = " ";
                templateValues.put("Ac.Mask1", string1);
                if (string2 == null)
                    string2 = " ";
                templateValues.put("Ac.Mask2", string2);
                if (string3 == null)
                    string3 = " ";
                templateValues.put("Ac.Mask3", string3);
                if (string4 == null)
                    string4 = " ";
                templateValues.put("Ac.Mask4", string4);
            }
        }

        if (group.isEnabled())
            templateValues.put("Ac.Enabled.Checked", "SELECTED");
        else
            templateValues.put("Ac.Disabled.Checked", "SELECTED");

        // Every group is offered, checked where this location already maps to it.
        Hashtable locations = accessDatabase.getGroups();
        Vector groupNames = accessDatabase.getMappedFrom(acIpName);
        fillItemRepeat(locations, groupNames, "Ac.GroupName");

        renderTemplate(httpResponse);
    }

    /**
     * Applies the location edit form. The address or mask is replaced only when its first three
     * fields are all present; otherwise the stored value is kept, unlike the add handler, which
     * rejects a missing address.
     */
    public void AcLocationEditPost(Hashtable requestHeader, HttpResponse httpResponse) {

        String acIpName = (String) requestHeader.get("LocationId");

        SysLog.WriteDebugLog(
                "AdminExtension.AdminProcessEnterprise.AcLocationEditPost: " + acIpName);

        String acIp1 = (String) requestHeader.get("AcLocationIp1");
        String acIp2 = (String) requestHeader.get("AcLocationIp2");
        String acIp3 = (String) requestHeader.get("AcLocationIp3");
        String acIp4 = (String) requestHeader.get("AcLocationIp4");

        String acMask1 = (String) requestHeader.get("AcSubnetMask1");
        String acMask2 = (String) requestHeader.get("AcSubnetMask2");
        String acMask3 = (String) requestHeader.get("AcSubnetMask3");
        String acMask4 = (String) requestHeader.get("AcSubnetMask4");

        String acComment = (String) requestHeader.get("AcComment");
        String acLocationStatus = (String) requestHeader.get("AcLocationStatus");
        Vector newgroups = collectValuesWithPrefix(requestHeader, "AcGroupName");

        // acIpName is used to retrieve the location (can't be changed)
        AccessGroup location = accessDatabase.getLocation(acIpName);

        // The comment is always overwritten, and a missing field clears it.
        if (acComment == null)
            acComment = "";

        location.setComment(acComment);

        StringBuffer ipAddress = new StringBuffer(12);
        if (acIp1 != null && acIp2 != null && acIp3 != null) {
            ipAddress.append(acIp1);
            ipAddress.append(".");
            ipAddress.append(acIp2);
            ipAddress.append(".");
            ipAddress.append(acIp3);
            if (acIp4 != null) {
                ipAddress.append(".");
                ipAddress.append(acIp4);
            }

            location.setIpAddress(ipAddress.toString());
        }

        StringBuffer subnetMask = new StringBuffer(12);
        if (acMask1 != null && acMask2 != null && acMask3 != null) {
            subnetMask.append(acMask1);
            subnetMask.append(".");
            subnetMask.append(acMask2);
            subnetMask.append(".");
            subnetMask.append(acMask3);
            if (acMask4 != null) {
                subnetMask.append(".");
                subnetMask.append(acMask4);
            }

            location.setSubnetMask(subnetMask.toString());
        }

        if ("NO".equalsIgnoreCase(acLocationStatus))
            location.setEnabled(false);
        else
            location.setEnabled(true);

        // Group mappings are synced by difference, as in AcGroupEditPost, with the location name
        // as the first argument to the mapping calls.
        Vector addNewGroups = new Vector(32);
        Vector removeOldGroups = new Vector(32);
        Vector oldGroups = accessDatabase.getMappedFrom(acIpName);
        computeDiff(newgroups, oldGroups, addNewGroups, removeOldGroups);
        addGroupsToLocation(addNewGroups, acIpName);
        removeGroupsFromLocation(removeOldGroups, acIpName);

        requestHeader.put("LocationId", acIpName);
        markDataChanged();
        AcLocation(requestHeader, httpResponse);
    }

    /**
     * Lists every location with its address and comment as links to ACLocation pages, sorted by
     * uppercase name.
     */
    public void AcLocationsAll(HttpResponse httpResponse) {

        SysLog.WriteDebugLog("AdminExtension.AdminProcessEnterprise.AcLocationsAll");

        Hashtable hashtable = accessDatabase.getLocations();

        Vector ipList = new Vector(32);
        Enumeration enumeration = hashtable.elements();
        while (enumeration.hasMoreElements()) {
            AccessGroup arg = (AccessGroup) enumeration.nextElement();
            String locationName = arg.getName();
            String ipAddress = arg.getIpAddress();
            String comments = arg.getComment();

            StringBuffer link = new StringBuffer(100);

            link.append("<A HREF=\"ACLocation.html?FormId=ACLocation");
            link.append("&LocationId=");
            link.append(escapeHtml(locationName));
            link.append("\" ");
            link.append("target=\"Main\">");
            link.append(escapeHtml(locationName));
            link.append("</A>");

            Hashtable row = new Hashtable(3);
            row.put("Ac.IpName", link.toString());
            row.put("Ac.IpAddress", escapeHtml(ipAddress));
            row.put("Ac.Comments", escapeHtml(comments));

            ipList.addElement(new RepeatRow(locationName.toUpperCase(), row));
        }

        // With no locations, no model is appended at all, whereas AcGroupsAll appends one even
        // when its table is empty.
        if (!hashtable.isEmpty()) {
            RepeatModel model = RepeatModel.concat(RepeatBuilder.sortedCopy(ipList, true));
            tableBuilder.append(model);
        }

        renderTemplate(httpResponse);
    }

    /**
     * Summary of a directory's policies. The standard policy (slot 0) and the privileged policy
     * (slot 1) fill separate template keys through showPolicyDetails.
     */
    public void AcPolicy(Hashtable requestHeader, HttpResponse httpResponse) {
        String requestDirectoryId = (String) requestHeader.get("DirId");

        SysLog.WriteDebugLog(
                "AdminExtension.AdminProcessEnterprise.AcPolicy: " + requestDirectoryId);

        templateValues.put("Ac.DirName", escapeHtml(requestDirectoryId));
        putDisplayDirName(requestDirectoryId);
        DirectoryPolicy dirPolicy1 = accessDatabase.getFolder(requestDirectoryId);
        // When the directory has no entry of its own, the page switches to ACPolicyAdd.html and
        // shows the settings of the folder returned by findFolderOrParent. Its image directory
        // goes into Ac.ParentDirName and replaces Ac.DisplayDirName set just above.
        if (dirPolicy1 == null) {
            SetFilePath("ACPolicyAdd.html", httpResponse);
            dirPolicy1 = accessDatabase.findFolderOrParent(requestDirectoryId);
            String imgDir = dirPolicy1.getImageDirectory();
            templateValues.put("Ac.ParentDirName", escapeHtml(imgDir));
            putDisplayDirName(imgDir);
        }

        String string = dirPolicy1.getComments();
        if (string == null)
            string = "";
        templateValues.put("Ac.Comments", escapeHtml(string));

        if (dirPolicy1.isAllowAnonymous())
            templateValues.put("Ac.DirStatus",
                    LocaleUtil.getBundleStringOrNull(screenBundle, "ScreenValue.Yes"));
        else
            templateValues.put("Ac.DirStatus",
                    LocaleUtil.getBundleStringOrNull(screenBundle, "ScreenValue.No"));

        // The standard details appear only when slot 0 exists. Slot 1 decides which of
        // Ac.PrivilegedExists and Ac.PrivilegedNotExists is set, so exactly one of the two is
        // present.
        AccessPolicy stndPolicy = dirPolicy1.getPolicy(0);
        if (stndPolicy != null)
            showPolicyDetails(stndPolicy, 0);

        AccessPolicy prvlPolicy = dirPolicy1.getPolicy(1);
        if (prvlPolicy != null) {
            templateValues.put("Ac.PrivilegedExists", " ");
            showPolicyDetails(prvlPolicy, 1);
            showPolicyGroups(prvlPolicy);
        } else
            templateValues.put("Ac.PrivilegedNotExists", " ");

        renderTemplate(httpResponse);
    }

    /**
     * Creates an entry for DirId by copying the ParentDirId folder entry, then turns off image
     * delivery on the copy's standard policy before showing it. Slot 0 must exist after the copy.
     */
    public void AcPolicyAdd(Hashtable requestHeader, HttpResponse httpResponse) {

        String requestDirectoryId = (String) requestHeader.get("DirId");
        String parentId = (String) requestHeader.get("ParentDirId");

        SysLog.WriteDebugLog(
                "AdminExtension.AdminProcessEnterprise.AcPolicyAdd: " + parentId +
                        ", " + requestDirectoryId);

        accessDatabase.copyFolder(parentId, requestDirectoryId);
        DirectoryPolicy dirPolicy = accessDatabase.getFolder(requestDirectoryId);
        AccessPolicy stndPolicy = dirPolicy.getPolicy(0);
        stndPolicy.setAllowImageDelivery(false); 
        markDataChanged();
        AcPolicy(requestHeader, httpResponse);
    }

    /**
     * Lists every folder that has an entry, links each to its ACPolicy page, marks virtual roots,
     * and labels each by how many policies it holds.
     */
    public void AcPolicyAll(HttpResponse httpResponse) {
        SysLog.WriteDebugLog("AdminExtension.AdminProcessEnterprise.PolicyAll");

        VirtualDirectoryManager virtualDirectoryManager = new VirtualDirectoryManager();
        virtualDirectoryManager.getRootDir();

        Hashtable hashtable = accessDatabase.getFolders();

        Vector policyList = new Vector(32);
        Enumeration enumeration = hashtable.elements();
        while (enumeration.hasMoreElements()) {
            DirectoryPolicy dirPolicy = (DirectoryPolicy) enumeration.nextElement();
            String dir = dirPolicy.getImageDirectory();

            StringBuffer link = new StringBuffer(100);

            link.append("<A HREF=\"ACPolicy.html?FormId=ACPolicy");
            link.append("&DirId=");
            link.append(escapeHtml(dir));
            link.append("\" ");
            link.append("target=\"Main\">");
            // The root shows the localized label instead of "/", while every other directory shows
            // its escaped id.
            if (dir.equals(ROOT_PATH))
                link.append(rootDirLabel);
            else
                link.append(escapeHtml(dir));
            link.append("</A>");

            Hashtable row = new Hashtable(4);
            row.put("Ac.DirName", link.toString());

            if (virtualDirectoryManager.isVirtualRoot(dir))
                row.put("Ac.VirtualDirIndicator", LocaleUtil.getBundleStringOrNull(screenBundle,
                        "Policy.DirectoryPolicy.Virtual"));

            String policyTypeDisplayed;
            // Labels by count: 1 gives the Standard text, 2 the Privileged text, and any other
            // count keeps the None text set first. The check below then replaces any count above 2
            // with the fixed text "Privileged Users".
            int policyLevel = accessDatabase.countPolicies(dir);
            policyTypeDisplayed = LocaleUtil.getBundleStringOrNull(
                                screenBundle, "Policy.DirectoryPolicy.None");
            switch (policyLevel) {
                case 1:
                    policyTypeDisplayed = LocaleUtil.getBundleStringOrNull(
                            screenBundle, "Policy.DirectoryPolicy.Standard");
                    break;
                case 2:
                    policyTypeDisplayed = LocaleUtil.getBundleStringOrNull(
                            screenBundle, "Policy.DirectoryPolicy.Privileged");
                    break;
                default:
                    break;
            }

            if (policyLevel > 2)
                policyTypeDisplayed = "Privileged Users";
            row.put("Ac.PolicyType", policyTypeDisplayed);

            policyList.addElement(new RepeatRow(dir.toUpperCase(), row));
        }

        RepeatModel model = RepeatModel.concat(RepeatBuilder.sortedCopy(policyList, true));
        tableBuilder.append(model);

        renderTemplate(httpResponse);
    }

    /**
     * Directory browser for choosing a folder. It lists a parent link (except at the root), then
     * each child with its last path segment as text, or a single row saying there are no
     * subdirectories.
     */
    public void AcPolicyPopUpList(Hashtable requestHeader, HttpResponse httpResponse) {

        String requestDirectoryId = (String) requestHeader.get("DirId");

        SysLog.WriteDebugLog(
                "AdminExtension.AdminProcessEnterprise.ACPolicyPopUpList: " + requestDirectoryId);

        templateValues.put("Ac.DirName", escapeHtml(requestDirectoryId));
        boolean haveSubDir = true;
        // Only the exact id "/" counts as the root. Other ids get a leading "/" for display, so
        // "a/b/" shows as "/a/b/".
        if (ROOT_PATH.equals(requestDirectoryId))
            haveSubDir = false;
        if (haveSubDir == false)
            putDisplayDirName(requestDirectoryId);
        else
        	putDisplayDirName(new StringBuffer(ROOT_PATH).append(requestDirectoryId).toString());


        VirtualDirectoryManager virtualDirectoryManager = new VirtualDirectoryManager();

        Vector dirList = virtualDirectoryManager.listChildren(requestDirectoryId);
        Vector dirList2 = new Vector(32);

        // Non-root ids are expected to end in "/". For example "a/b/" trims to "a/b", whose last
        // slash at index 1 gives parent "a/", and "a/" trims to "a", which has no slash, so its
        // parent is "/". An empty id would make substring throw.
        if (haveSubDir) {
            // remove last character in path: ends with "/"
            String parentStr = requestDirectoryId.substring(
                    0, requestDirectoryId.length() - 1);
            int index = parentStr.lastIndexOf("/");
            if (index < 0)
                parentStr = ROOT_PATH;
            else
                parentStr = parentStr.substring(0, index + 1);

            Object[] objects = {
                    escapeHtml(parentStr),
                    PARENT_DIR_LABEL
            };

            Hashtable hashtable = new Hashtable(2);
            hashtable.put("Ac.DirName", policyLinkFormat.format(objects));
            // The parent row gets an empty sort key, the smallest possible string, while child
            // rows use their uppercase paths.
            dirList2.addElement(new RepeatRow("", hashtable));
        }

        if (dirList != null) {
            Enumeration enumeration = dirList.elements();
            while (enumeration.hasMoreElements()) {
                String dir = (String) enumeration.nextElement();
                // A child "a/b/c/" trims to "a/b/c", whose last slash is at index 3, so the text
                // is "c". A top-level child "c/" has no slash after trimming and keeps the full
                // "c/" as its text.
                String dirName = dir.substring(0, dir.length() - 1);
                int index = dirName.lastIndexOf("/");
                if (index < 0)
                    dirName = dir;
                else
                    dirName = dirName.substring(index + 1);

                Object[] objects = {
                        escapeHtml(dir),
                        escapeHtml(dirName)
                };

                Hashtable hashtable = new Hashtable(2);
                hashtable.put("Ac.DirName", policyLinkFormat.format(objects));

                if (virtualDirectoryManager.isVirtualRoot(dir))
                    hashtable.put("Ac.VirtualDirIndicator", LocaleUtil.getBundleStringOrNull(
                            screenBundle, "Policy.DirectoryPolicy.Virtual"));

                dirList2.addElement(new RepeatRow(dir.toUpperCase(), hashtable));
            }
        } else {
            // When listChildren returns null, a single placeholder row keyed " " is shown. An
            // empty vector takes the other branch and adds no child rows.
            Hashtable hashtable = new Hashtable(2);
            String noSubDirs = LocaleUtil.getBundleStringOrNull(
                    screenBundle, "Policy.DirectoryBrowse.NoSubDirs");
            hashtable.put("Ac.DirName", noSubDirs);
            dirList2.addElement(new RepeatRow(" ", hashtable));
        }

        RepeatModel model = RepeatModel.concat(RepeatBuilder.sortedCopy(dirList2, true));
        tableBuilder.append(model);

        renderTemplate(httpResponse);
    }

    /**
     * Privileged policy form. With no slot-1 policy yet, it shows a fresh policy from
     * createDeniedPolicy, which is not added to the folder here; the post handler adds one when
     * AcNewPolicyFlagField is sent.
     */
    public void AcPolicyPrivileged(Hashtable requestHeader, HttpResponse httpResponse) {
        SysLog.WriteDebugLog("AdminExtension.AdminProcessEnterprise.AcPolicyStandard");

        String requestDirectoryId = (String) requestHeader.get("DirId");
        templateValues.put("Ac.DirName", escapeHtml(requestDirectoryId));
        putDisplayDirName(requestDirectoryId);
        
        DirectoryPolicy dirPolicy = accessDatabase.getFolder(requestDirectoryId);
        int type = 1;
        AccessPolicy prvlPolicy = dirPolicy.getPolicy(type);

        if (prvlPolicy == null)
            prvlPolicy = accessDatabase.createDeniedPolicy(type);
        else
            templateValues.put("Ac.PrivilegedExists", "");

        showPolicyForm(prvlPolicy);

        // Every group is offered, checked where the policy already names it.
        Hashtable gHash = accessDatabase.getGroups();
        Vector groups = prvlPolicy.getGroups();
        fillItemRepeat(gHash, groups, "Ac.GroupName");

        renderTemplate(httpResponse);
    }

    /**
     * Saves the privileged policy form. A new slot-1 policy is created and added first when
     * AcNewPolicyFlagField is present with any value; otherwise the existing one is edited.
     */
    public void AcPolicyPrivilegedPost(Hashtable requestHeader, HttpResponse httpResponse) {

        String requestDirectoryId = (String) requestHeader.get("DirId");

        SysLog.WriteDebugLog(
                "AdminExtension.AdminProcessEnterprise.AcPolicyStandard: " + requestDirectoryId);

        DirectoryPolicy dirPolicy = accessDatabase.getFolder(requestDirectoryId);
        int type = 1;
        AccessPolicy prvlPolicy;

        String addPrivPolicy = (String) requestHeader.get("AcNewPolicyFlagField");
        if (addPrivPolicy != null) {
            prvlPolicy = accessDatabase.createDeniedPolicy(type);
            accessDatabase.addPolicy(requestDirectoryId, prvlPolicy);
        } else
            prvlPolicy = dirPolicy.getPolicy(type);

        String acMaxResolution   = (String) requestHeader.get("AcMaxResolution");
        String acRestrict        = (String) requestHeader.get("Restrict");
        String acDeliveryStatus  = (String) requestHeader.get("AcDeliveryStatus");

        // Resolution parsing: "75" gives 75, while a missing field or a non-number such as "abc"
        // gives 0.
        int max = 0;
        if (acMaxResolution != null) {
            try {
                max = new Integer(acMaxResolution).intValue();
            } catch (NumberFormatException e) {
                max = 0;
            }
        }
        prvlPolicy.setResolutionPercent(max);

        applyPolicyForm(requestHeader, prvlPolicy);
        // Groups are synced by difference against the policy's own group list, not against
        // database membership.
        Vector groupList = collectValuesWithPrefix(requestHeader, "AcGroupName");
        Vector cleanGroupList = new Vector(32);
        Vector dirtyGroupList = new Vector(32);
        Vector oldGroups = prvlPolicy.getGroups();
        computeDiff(groupList, oldGroups, cleanGroupList, dirtyGroupList);
        addGroupsToPolicy(cleanGroupList, prvlPolicy);
        removeGroupsFromPolicy(dirtyGroupList, prvlPolicy);

        requestHeader.put("DirId", requestDirectoryId);
        markDataChanged();
        AcPolicy(requestHeader, httpResponse);
    }

    /**
     * Removes the directory's policy entry from the working copy and returns to the full policy
     * list.
     */
    public void AcPolicyRemoveDir(Hashtable requestHeader, HttpResponse httpResponse) {

        String requestDirectoryId = (String) requestHeader.get("DirId");

        SysLog.WriteDebugLog(
                "AdminExtension.AdminProcessEnterprise.AcPolicyRemoveDir: " + requestDirectoryId);

        accessDatabase.removeFolder(requestDirectoryId);
        markDataChanged();
        AcPolicyAll(httpResponse);
    }

    /**
     * The debug text describes this as removing the privileged policy; the call made is
     * setFolderResolution with 1 for the directory, after which the summary is shown again.
     */
    public void AcPolicyRemovePriv(Hashtable requestHeader, HttpResponse httpResponse) {

        String requestDirectoryId = (String) requestHeader.get("DirId");

        StringBuffer buffer = new StringBuffer(100);
        buffer.append("AdminExtension.AdminProcessEnterprise.AcPolicyRemovePriv: ");
        buffer.append("remove privileged policy from- ").append(requestDirectoryId);
        SysLog.WriteDebugLog(buffer.toString());

        accessDatabase.setFolderResolution(requestDirectoryId, 1);
        markDataChanged();
        AcPolicy(requestHeader, httpResponse);
    }

    /**
     * Standard policy form; the directory must have a folder entry with a slot-0 policy.
     */
    public void AcPolicyStandard(Hashtable requestHeader, HttpResponse httpResponse) {

        SysLog.WriteDebugLog("AdminExtension.AdminProcessEnterprise.AcPolicyStandard");

        String requestDirectoryId = (String) requestHeader.get("DirId");
        templateValues.put("Ac.DirName", escapeHtml(requestDirectoryId));
        putDisplayDirName(requestDirectoryId);

        DirectoryPolicy dirPolicy = accessDatabase.getFolder(requestDirectoryId);
        AccessPolicy stndPolicy = dirPolicy.getPolicy(0);
        
        showPolicyForm(stndPolicy);

        renderTemplate(httpResponse);
    }

    /**
     * Saves the standard form: the resolution is parsed as in the privileged handler, then the
     * render action and image delivery are applied through applyPolicyForm.
     */
    public void AcPolicyStandardPost(Hashtable requestHeader, HttpResponse httpResponse) {

        String requestDirectoryId = (String) requestHeader.get("DirId");

        SysLog.WriteDebugLog(
                "AdminExtension.AdminProcessEnterprise.AcPolicyStandard: " + requestDirectoryId);

        DirectoryPolicy dirPolicy = accessDatabase.getFolder(requestDirectoryId);
        AccessPolicy stndPolicy = dirPolicy.getPolicy(0);
        String acMaxResolution = (String) requestHeader.get("AcMaxResolution");
        String acRestrict = (String) requestHeader.get("Restrict");
        String acDeliveryStatus = (String) requestHeader.get("AcDeliveryStatus");

        int max = 0;
        if (acMaxResolution != null) {
            try {
                max = new Integer(acMaxResolution).intValue();
            } catch (NumberFormatException e) {
                max = 0;
            }
        }
        stndPolicy.setResolutionPercent(max);

        applyPolicyForm(requestHeader, stndPolicy);
        requestHeader.put("DirId", requestDirectoryId);
        markDataChanged();
        AcPolicy(requestHeader, httpResponse);
    }

    /**
     * Removes a group by name. A missing GroupId skips the removal, and a null from removeGroup is
     * logged; both cases still mark the data changed and show the group list.
     */
    public void AcRemoveGroup(Hashtable requestHeader, HttpResponse httpResponse) {

        String groupName = (String) requestHeader.get("GroupId");

        SysLog.WriteDebugLog(
                "AdminExtension.AdminProcessEnterprise.AcRemoveGroup: " + groupName);

        if (groupName != null) {
            if (accessDatabase.removeGroup(groupName) == null)
                SysLog.WriteCriticalErrorLog(
                        "Administration Tool Error: Unable to remove group " + groupName,
                        0);
        }

        markDataChanged();
        AcGroupsAll(httpResponse);
    }

    public void AcRemoveLocation(Hashtable requestHeader, HttpResponse httpResponse) {

        String ipName = (String) requestHeader.get("LocationId");

        SysLog.WriteDebugLog(
                "AdminExtension.AdminProcessEnterprise.AcRemoveLocation: " + ipName);

        // A null result means no location was removed; it is logged, and the handler still marks
        // the data changed.
        AccessGroup accessLocation = accessDatabase.removeLocation(ipName);
        if (accessLocation == null)
            SysLog.WriteCriticalErrorLog(
                    "Administration Tool Error:  Unable to remove location " + ipName,
                    0);

        markDataChanged();
        AcLocationsAll(httpResponse);
    }

    /**
     * Removes one user, or every user when UserId equals "All Users" in any case.
     */
    public void AcRemoveUser(Hashtable requestHeader, HttpResponse httpResponse) {

        boolean removeAll = false;

        String acRemoveUser = (String) requestHeader.get("UserId");

        SysLog.WriteDebugLog(
                "AdminExtension.AdminProcessEnterprise.AccessControlRemoveUser: " + acRemoveUser);

        if ("All Users".equalsIgnoreCase(acRemoveUser))
            removeAll = true;

        if (removeAll == false) {
            User user = accessDatabase.removeAccessRule(acRemoveUser);
            if (user == null)
                SysLog.WriteCriticalErrorLog(
                        "Administration Tool Error:  Unable to remove user " + acRemoveUser,
                        0);
        } else {
            // Each user is removed by id while the table from getAccessRules is enumerated. A
            // failure is logged for that user and the loop goes on.
            Hashtable userList = accessDatabase.getAccessRules();
            Enumeration enumeration = userList.elements();

            if (userList != null) {
                while (enumeration.hasMoreElements()) {
                    User arg = (User) enumeration.nextElement();
                    acRemoveUser = arg.getUserId();
                    User user = accessDatabase.removeAccessRule(acRemoveUser);
                    if (user == null)
                        SysLog.WriteCriticalErrorLog(
                                "Administration Tool Error:  Unable to remove user " + acRemoveUser,
                                0);
                }
            }
        }

        markDataChanged();
        AcUsersAll(httpResponse);
    }

    /**
     * Read-only settings page: access control on or off, the watermark image directory, and the
     * watermark image names.
     */
    public void AcSettings(HttpResponse httpResponse) {

        SysLog.WriteDebugLog("AdminExtension.AdminProcessEnterprise.AcSettings");

        String onOrOff = "";
        if (accessDatabase.isEnabled() == true)
            onOrOff = LocaleUtil.getBundleStringOrNull(screenBundle, "ScreenValue.On");
        else
            onOrOff = LocaleUtil.getBundleStringOrNull(screenBundle, "ScreenValue.Off");
        
        templateValues.put("AcStatus", onOrOff);

        fillWatermarkImages();

        renderTemplate(httpResponse);
    }

    /**
     * Settings edit form: the on or off option is preselected, and the image fields are filled.
     */
    public void AcSettingsEditGet(HttpResponse httpResponse) {

        SysLog.WriteDebugLog("AdminExtension.AdminProcessEnterprise.AcSettingsEditGet");

        if (accessDatabase.isEnabled() == true)
            templateValues.put("Ac.Enabled.Checked", "SELECTED");
        else
            templateValues.put("Ac.Disabled.Checked", "SELECTED");

        fillWatermarkImages();

        renderTemplate(httpResponse);
    }

    /**
     * Applies the settings form: first the on/off switch, then a check of the watermark directory
     * and each named image, and only then stores the watermark fields.
     */
    public void AcSettingsEditPost(Hashtable requestHeader, HttpResponse httpResponse) {

        String acStatus = (String) requestHeader.get("AcStatus");

        SysLog.WriteDebugLog(
                "AdminExtension.AdminProcessEnterprise.AcSettingsEditPost: " + acStatus);

        // Any value other than "OFF", in any case, enables access control. The switch is applied
        // before the checks below, so it stays in the working copy even when a check returns
        // early, and in that case markDataChanged is not called.
        if ("OFF".equalsIgnoreCase(acStatus))
            accessDatabase.disable();
        else
            accessDatabase.enable();

        String waterImageDirectory = (String) requestHeader.get("WaterImageDir");
        String checkIt;
        String imgName;
        File imgFile;

        // The directory must exist and be readable. Otherwise an error naming it is shown and none
        // of the watermark fields is stored.
        File dir = new File(waterImageDirectory);
        if (!dir.exists() || !dir.canRead()) {
            Hashtable hashtable = new Hashtable();
            checkIt = LocaleUtil.getBundleStringOrNull(screenBundle, "Access.Watermark.RootDir");
            imgName = new StringBuffer(String.valueOf(checkIt)).append(
                    "<br>(").append(escapeHtml(waterImageDirectory)).append(")").toString();
            hashtable.put("1", imgName);
            ErrorsAndMessages(2, hashtable, httpResponse);
            return;
        }

        // Fields WaterImage1 to WaterImage10 are checked, and absent ones are skipped. The path is
        // the directory text followed by the name with no separator added: "/img/" plus "a.gif"
        // gives "/img/a.gif", but "/img" gives "/imga.gif", so the directory must end with a
        // separator.
        for (int idx = 0; idx < 10; idx++) {
            StringBuffer strBuf = new StringBuffer();
            strBuf.append("WaterImage");
            strBuf.append(StringUtil.intToString(idx + 1));
            String imageName = (String) requestHeader.get(strBuf.toString());
            if (imageName == null)
                continue;
            imgFile = new File(new StringBuffer(String.valueOf(waterImageDirectory)).append(imageName).toString());
            if (imgFile.exists() && imgFile.canRead())
                continue;

            // The first missing or unreadable image stops the loop with an error, and nothing is
            // stored.
            Hashtable hashtable = new Hashtable();
            checkIt = LocaleUtil.getBundleStringOrNull(screenBundle, "Access.Watermark.Image");
            imgName = new StringBuffer(String.valueOf(checkIt)).append(
                    "<br>(").append(escapeHtml(waterImageDirectory)).append(escapeHtml(imageName)).append(")").toString();
            hashtable.put("1", imgName);
            ErrorsAndMessages(2, hashtable, httpResponse);
            return;
        }

        // Reached only when the directory and every named image passed, so the stored
        // configuration never refers to an image that failed the check.
        applyWatermarkForm(requestHeader);
        markDataChanged();
        AcSettings(httpResponse);
    }

    /**
     * Status page: on or off, counts of users, locations, groups and policies, and the time of the
     * last unsaved change.
     */
    public void AcStatus(HttpResponse httpResponse) {

        String onOrOff = "";
        if (accessDatabase.isEnabled() == true)
            onOrOff = LocaleUtil.getBundleStringOrNull(screenBundle, "ScreenValue.On");
        else
            onOrOff = LocaleUtil.getBundleStringOrNull(screenBundle, "ScreenValue.Off");

        SysLog.WriteDebugLog("AdminExtension.AdminProcessEnterprise.ACStatus: " + onOrOff);

        String string = "";
        // The time appears only while both markers are set. After a commit or a discard, both are
        // reset and the field is left out.
        if (dataChanged == true && lastModifiedMillis > 0) {
            string = LocaleUtil.formatDateTime(locale, lastModifiedMillis);
            templateValues.put("Ac.LastModified", string);
        }

        int usersCount = accessDatabase.countAccessRules();
        int locsCount = accessDatabase.countLocations();
        int groupsCount = accessDatabase.countGroups();
        int policyCount = accessDatabase.countAllPolicies();

        templateValues.put("Ac.Status", onOrOff);
        templateValues.put("Ac.UserCount", StringUtil.intToString(usersCount));
        templateValues.put("Ac.LocationCount", StringUtil.intToString(locsCount));
        templateValues.put("Ac.GroupCount", StringUtil.intToString(groupsCount));
        templateValues.put("Ac.PolicyCount", StringUtil.intToString(policyCount));

        renderTemplate(httpResponse);
    }

    /**
     * Read-only view of one user, with the names of the groups they belong to.
     */
    public void AcUser(Hashtable requestHeader, HttpResponse httpResponse) {

        SysLog.WriteDebugLog("AdminExtension.AdminProcessEnterprise.AcUser");

        String acUserName = (String) requestHeader.get("UserId");

        User user = accessDatabase.getAccessRule(acUserName);

        acUserName = user.getUserId();
        String acFullName = user.getFullName();
        String acComment = user.getComment();
        String acVerifyLocation = user.getVerifyLocation();

        templateValues.put("Ac.UserName", escapeHtml(acUserName));
        templateValues.put("Ac.FullName", escapeHtml(acFullName));
        templateValues.put("Ac.Comments", escapeHtml(acComment));
        templateValues.put("Ac.VerifyLocation", escapeHtml(acVerifyLocation));

        if (user.isEnabled())
            templateValues.put("Ac.UserStatus",
                    LocaleUtil.getBundleStringOrNull(screenBundle, "ScreenValue.Yes"));
        else
            templateValues.put("Ac.UserStatus",
                    LocaleUtil.getBundleStringOrNull(screenBundle, "ScreenValue.No"));

        Vector vector = accessDatabase.getUserGroupNames(acUserName);
        fillSelectedRepeat(vector, "Ac.GroupName");

        renderTemplate(httpResponse);
    }

    public void AcUserAdd(Hashtable requestHeader, HttpResponse httpResponse) {

        SysLog.WriteDebugLog("AdminExtension.AdminProcessEnterprise.AcUserAdd");

        // The single-space search value matches no ordinary location name, so no verification
        // location is preselected on the add form.
        fillVerifyLocationRepeat(" ");

        Hashtable groups = accessDatabase.getGroups();
        fillItemRepeat(groups, (Vector) null, "Ac.GroupName");

        renderTemplate(httpResponse);
    }

    /**
     * Validates and creates a user, links the chosen groups, then shows the user through AcUser.
     */
    public void AcUserAddPost(Hashtable requestHeader, HttpResponse httpResponse) {
        
        SysLog.WriteDebugLog("AdminExtension.AdminProcessEnterprise.AcUserAddPost");

        String acUserName = (String) requestHeader.get("AcUserName");
        String acFullName = (String) requestHeader.get("AcFullName");
        String acComment = (String) requestHeader.get("AcComment");
        String acPassword = (String) requestHeader.get("AcPassword");
        String acPasswordConfirm = (String) requestHeader.get("AcPasswordConfirm");
        String acUserStatus = (String) requestHeader.get("AcUserStatus");
        String acVerifyLocation = (String) requestHeader.get("AcVerifyLocation");

        Vector numberedData = collectValuesWithPrefix(requestHeader, "AcGroupName");

        Hashtable hashtable = new Hashtable();

        if (acUserName == null || acUserName.trim().length() == 0) {
            hashtable.put("1",
                    LocaleUtil.getBundleStringOrNull(screenBundle, "Access.AddUser.MissingUserID"));
            ErrorsAndMessages(3, hashtable, httpResponse);
            return;
        }

        if (validator.StringContainsIllegalChars(acUserName, null)) {
            String message = LocaleUtil.getBundleStringOrNull(
                    screenBundle, "IllegalCharcters.Message.KeyField");

            hashtable.put("1", validator.FormatIllegalCharErrorMessage(
                    screenBundle, null, message));
            ErrorsAndMessages(3, hashtable, httpResponse);
            return;
        }

        if (acComment == null)
            acComment = "";

        // If either password field is missing, both are treated as empty, so they match and the
        // user is created with an empty password.
        if (acPassword == null || acPasswordConfirm == null) {
            acPassword = "";
            acPasswordConfirm = "";
        }

        // A mismatch, for example "abc" against "abd", shows an error before anything is added.
        if (!acPassword.equals(acPasswordConfirm)) {
            hashtable.put("1",
                    LocaleUtil.getBundleStringOrNull(screenBundle, "Access.AddUser.FailPassword"));
            ErrorsAndMessages(3, hashtable, httpResponse);
            return;
        }

        // "NONE", in any case, means no verification location and is stored as an empty string.
        if ("NONE".equalsIgnoreCase(acVerifyLocation))
            acVerifyLocation = "";

        boolean isEnabled;
        if ("NO".equalsIgnoreCase(acUserStatus))
            isEnabled = false;
        else
            isEnabled = true;

        // addAccessRule returns false when the id already exists. The duplicate error is then
        // shown, and no group links are added.
        boolean isUserAdded = accessDatabase.addAccessRule(
                acUserName, acPassword, acFullName, acVerifyLocation, acComment, isEnabled);
        if (isUserAdded == false) {
            hashtable.put("1",
                    LocaleUtil.getBundleStringOrNull(screenBundle, "Access.AddUser.Duplicate"));
            ErrorsAndMessages(3, hashtable, httpResponse);
            return;
        }

        addUserToGroups(numberedData, acUserName);

        requestHeader.put("UserId", acUserName);
        markDataChanged();
        AcUser(requestHeader, httpResponse);
    }

    /**
     * Edit form for a user: the enabled state is preselected, the stored verification location is
     * selected, and every group is offered with current memberships checked.
     */
    public void AcUserEdit(Hashtable requestHeader, HttpResponse httpResponse) {

        SysLog.WriteDebugLog("AdminExtension.AdminProcessEnterprise.AcUserEdit");

        String userId = (String) requestHeader.get("UserId");

        User user = accessDatabase.getAccessRule(userId);

        userId = user.getUserId();
        String acFullName = user.getFullName();
        String acComment = user.getComment();
        String acVerifyLocation = user.getVerifyLocation();

        templateValues.put("Ac.UserName", escapeHtml(userId));
        templateValues.put("Ac.FullName", escapeHtml(acFullName));
        templateValues.put("Ac.Comments", escapeHtml(acComment));

        if (user.isEnabled())
            templateValues.put("Ac.Enabled.Checked", "SELECTED");
        else
            templateValues.put("Ac.Disabled.Checked", "SELECTED");

        fillVerifyLocationRepeat(acVerifyLocation);

        Hashtable allGroups = accessDatabase.getGroups();
        Vector usersGroups = accessDatabase.getUserGroupNames(userId);
        fillItemRepeat(allGroups, usersGroups, "Ac.GroupName");

        renderTemplate(httpResponse);
    }

    /**
     * Applies the user edit form, then syncs group membership by difference.
     */
    public void AcUserEditPost(Hashtable requestHeader, HttpResponse httpResponse) {

        String userId = (String) requestHeader.get("UserId");

        SysLog.WriteDebugLog(
                "AdminExtension.AdminProcessEnterprise.AcUserEditPost: " + userId);

        User user = accessDatabase.getAccessRule(userId);

        String acFullName = (String) requestHeader.get("AcFullName");
        String acComment = (String) requestHeader.get("AcComment");
        String acPassword = (String) requestHeader.get("AcPassword");
        String acPasswordConfirm = (String) requestHeader.get("AcPasswordConfirm");
        String acUserStatus = (String) requestHeader.get("AcUserStatus");
        String acVerifyLocation = (String) requestHeader.get("AcVerifyLocation");
        Vector numberedData = collectValuesWithPrefix(requestHeader, "AcGroupName");

        if (acComment == null)
            acComment = "";
        user.setComment(acComment);

        // The full name changes only when the field is sent, while the comment is always
        // overwritten.
        if (acFullName != null)
            user.setFullName(acFullName);

        // The password changes only when both fields are present and equal. A mismatch or a
        // missing field keeps the old password, and no error is shown.
        if ((acPassword != null) && (acPasswordConfirm != null) && (acPassword.equals(acPasswordConfirm)))
            user.setPassword(acPassword);

        if ("NO".equalsIgnoreCase(acUserStatus))
            user.setEnabled(false);
        else
            user.setEnabled(true);

        // As in the add handler, "NONE" clears the verification location; a missing field passes
        // null to setVerifyLocation.
        if ("NONE".equalsIgnoreCase(acVerifyLocation))
            acVerifyLocation = "";
        user.setVerifyLocation(acVerifyLocation);

        // Example: the user was in [A, B] and the form checks [B, C]. C is added and A is removed.
        Vector addNewGroups = new Vector(32);
        Vector removeOldGroups = new Vector(32);
        Vector oldGroups = accessDatabase.getUserGroupNames(userId);
        computeDiff(numberedData, oldGroups, addNewGroups, removeOldGroups);
        addUserToGroups(addNewGroups, userId);
        removeUserFromGroups(removeOldGroups, userId);

        requestHeader.put("UserId", userId);
        markDataChanged();
        AcUser(requestHeader, httpResponse);
    }

    /**
     * Lists every user as a link to their ACUser page with full name and comments, sorted by
     * uppercase id.
     */
    public void AcUsersAll(HttpResponse httpResponse) {

        SysLog.WriteDebugLog("AdminExtension.AdminProcessEnterprise.AcUsersAll");

        Hashtable hashtable = accessDatabase.getAccessRules();

        Vector userList = new Vector(32);
        Enumeration enumeration = hashtable.elements();
        while (enumeration.hasMoreElements()) {
            User arg = (User) enumeration.nextElement();
            String userName = arg.getUserId();
            String fullName = arg.getFullName();
            String comments = arg.getComment();

            StringBuffer linkedName = new StringBuffer(100);

            linkedName.append("<A HREF=\"ACUser.html?FormId=ACUser");
            linkedName.append("&UserId=");
            linkedName.append(escapeHtml(userName));
            linkedName.append("\" ");
            linkedName.append("target=\"Main\">");
            linkedName.append(escapeHtml(userName));
            linkedName.append("</A>");

            Hashtable row = new Hashtable(3);
            row.put("Ac.UserName", linkedName.toString());
            row.put("Ac.FullName", escapeHtml(fullName));
            row.put("Ac.Comments", escapeHtml(comments));

            userList.addElement(new RepeatRow(userName.toUpperCase(), row));
        }

        RepeatModel model = RepeatModel.concat(RepeatBuilder.sortedCopy(userList, true));
        tableBuilder.append(model);

        renderTemplate(httpResponse);
    }

    /**
     * Renders the utilities page with no values beyond the common change flag.
     */
    public void AcUtilities(HttpResponse httpResponse) {

        SysLog.WriteDebugLog("AdminExtension.AdminProcessEnterprise.AcUtilities");

        renderTemplate(httpResponse);
    }

    // ------------------------ call AccessDatabase add methods in bulk --------------------------

    void addGroupsToPolicy(Vector groupNames, AccessPolicy policy) {
        // Each bulk helper skips null or empty names and makes one database call per remaining
        // name; a name listed twice is passed twice.
        String string;
        int length = groupNames.size();
        for (int idx = 0; idx < length; idx++) {
            string = (String) groupNames.elementAt(idx);
            if (string == null || string.length() <= 0)
                continue;
            policy.addGroup(string);
        }
    }

    /**
     * addAddressMapping takes the location name first and the group name second;
     * addLocationsToGroup keeps the same order.
     */
    void addGroupsToLocation(Vector groups, String ipName) {
        String string;
        int length = groups.size();
        for (int idx = 0; idx < length; idx++) {
            string = (String) groups.elementAt(idx);
            if (string == null || string.length() <= 0)
                continue;
            accessDatabase.addAddressMapping(ipName, string);
        }
    }

    void addLocationsToGroup(Vector ipNames, String groupName) {
        String string;
        int length = ipNames.size();
        for (int idx = 0; idx < length; idx++) {
            string = (String) ipNames.elementAt(idx);
            if (string == null || string.length() <= 0)
                continue;
            accessDatabase.addAddressMapping(string, groupName);
        }
    }

    /**
     * addUserGroup takes the user first and the group second, in both this helper and the next.
     */
    void addUserToGroups(Vector groups, String userName) {
        String string;
        int length = groups.size();
        for (int idx = 0; idx < length; idx++) {
            string = (String) groups.elementAt(idx);
            if (string == null || string.length() <= 0)
                continue;
            accessDatabase.addUserGroup(userName, string);
        }
    }

    void addUsersToGroup(Vector users, String groupName) {
        String string;
        int length = users.size();
        for (int idx = 0; idx < length; idx++) {
            string = (String) users.elementAt(idx);
            if (string == null || string.length() <= 0)
                continue;
            accessDatabase.addUserGroup(string, groupName);
        }
    }

    /**
     * Builds the verification location choices, marking SELECTED the location whose name matches
     * the search value ignoring case, so "OFFICE" matches a stored "Office". A model is appended
     * even when there are no locations.
     */
    void fillVerifyLocationRepeat(String repeatItemSearch) {

        Hashtable hashtable = accessDatabase.getLocations();

        Vector itemList = new Vector(32);
        Enumeration enumeration = hashtable.elements();
        while (enumeration.hasMoreElements()) {
            AccessGroup arg = (AccessGroup) enumeration.nextElement();
            String name = arg.getName();

            Hashtable row = new Hashtable(2);
            row.put("Ac.IpName", name);

            if (name.equalsIgnoreCase(repeatItemSearch))
                row.put("Ac.VerifyLocation.Checked", "SELECTED");

            itemList.addElement(new RepeatRow(name.toUpperCase(), row));
        }

        RepeatModel model = RepeatModel.concat(RepeatBuilder.sortedCopy(itemList, true));
        tableBuilder.append(model);
    }

    /**
     * Read-only list of the groups a policy names, with no check marks.
     */
    void showPolicyGroups(AccessPolicy policy) {
        fillSelectedRepeat(policy.getGroups(), "Ac.GroupName");
    }

    /**
     * Fills the policy edit form from a policy: the resolution, the render action with its
     * options, the overlay color, and image delivery.
     */
    void showPolicyForm(AccessPolicy policy) {

        int max = policy.getResolutionPercent();
        String arg = StringUtil.intToString(max);
        templateValues.put("Ac.StandardResolution", arg);

        String restrict;
        String message;

        fillWatermarkImages();
        // Render action types 5, 6 and 7 select the watermark, error message and overlay radio
        // buttons. Any other type leaves all three unchecked.
        int type = policy.getRenderActionType();
        switch (type) {
            case 5:
                restrict = "Watermark.Checked";
                templateValues.put(restrict, "CHECKED");
                arg = policy.getImagePath();
                // The image path holds a pattern name, compared ignoring case; an unknown name
                // leaves every pattern option unselected.
                if (arg.equalsIgnoreCase("Full"))
                    templateValues.put("WaterMark1.Checked", "SELECTED");
                else if (arg.equalsIgnoreCase("Sparse"))
                    templateValues.put("WaterMark2.Checked", "SELECTED");
                else if (arg.equalsIgnoreCase("Logo"))
                    templateValues.put("WaterMark3.Checked", "SELECTED");
                // getPattern gives the image number passed to selectWaterImage, which marks one of
                // the options numbered 1 to 10.
                int imgIdx = policy.getPattern();
                selectWaterImage(imgIdx);
                break;
            case 6:
                message = policy.getErrorMessage();
                if (message == null)
                    message = "";
                restrict = "ErrorMessage.Checked";
                templateValues.put(restrict, "CHECKED");
                restrict = "Ac.StandardErrorMessage";
                templateValues.put(restrict, message);
                break;
            case 7:
                restrict = "Overlay.Checked";
                templateValues.put(restrict, "CHECKED");
                arg = policy.getImagePath();
                if (arg.equalsIgnoreCase("Scattered"))
                    templateValues.put("Overlay1.Checked", "SELECTED");
                else if (arg.equalsIgnoreCase("Sparse"))
                    templateValues.put("Overlay2.Checked", "SELECTED");
                arg = policy.getOverlayColor();
                selectOverlayColor(arg);
                break;
        }

        // The raw color is stored whatever the action type; for the overlay type,
        // selectOverlayColor has also marked the matching option.
        restrict = "Ac.StandardPolicyColor";
        templateValues.put(restrict, policy.getOverlayColor());

        if (policy.isAllowImageDelivery())
            templateValues.put("Ac.Enabled.Checked", "SELECTED");
        else
            templateValues.put("Ac.Disabled.Checked", "SELECTED");
    }

    /**
     * Fills the summary keys for one policy: type 0 writes the Standard keys, type 1 the
     * Privileged keys, and any other type writes none of the final group.
     */
    void showPolicyDetails(AccessPolicy policy, int type) {
        int int1 = policy.getResolutionPercent();
        String intStr = StringUtil.intToString(int1);

        String string = "";
        String action = "";
        String arg = "";
        int type2 = policy.getRenderActionType();
        // The image number is filled only for the watermark type. The error message goes straight
        // to the type-specific key, and the other keys are set after the translation below.
        switch (type2) {
            case 5:
                action = LocaleUtil.getBundleStringOrNull(screenBundle, "Policy.Render.Watermark");
                int int2 = policy.getPattern();
                arg = StringUtil.intToString(int2);
                break;
            case 6:
                action = LocaleUtil.getBundleStringOrNull(screenBundle, "Policy.Render.Error");
                string = policy.getErrorMessage();
                if (string == null)
                    string = "";
                if (type == 0)
                    templateValues.put("Ac.StandardErrorMessage", string);
                else
                    templateValues.put("Ac.PrivilegedErrorMessage", string);
                break;
            case 7:
                action = LocaleUtil.getBundleStringOrNull(screenBundle, "Policy.Render.Overlay");
                break;
        }

        // The pattern and color are turned into display text through AdminTranslator for every
        // action type, not only the one they belong to.
        String pattern = policy.getImagePath();
        pattern = AdminTranslator.Translate("AcPatternString", pattern, internalResources, screenBundle);

        String color = policy.getOverlayColor();
        color = AdminTranslator.Translate("AcColorString", color, internalResources, screenBundle);

        switch (type) {
            case 0:
                templateValues.put("Ac.StandardResolution", intStr);
                templateValues.put("Ac.StandardRenderAction", action);
                templateValues.put("Ac.StandardPolicyImage", arg);
                templateValues.put("Ac.StandardPolicyPattern", pattern);
                templateValues.put("Ac.StandardPolicyColor", color);
                if (policy.isAllowImageDelivery())
                    templateValues.put("Ac.StandardImageDeliveryStatus",
                            LocaleUtil.getBundleStringOrNull(screenBundle, "ScreenValue.On"));
                else
                    templateValues.put("Ac.StandardImageDeliveryStatus",
                            LocaleUtil.getBundleStringOrNull(screenBundle, "ScreenValue.Off"));
                break;

            case 1:
                templateValues.put("Ac.PrivilegedResolution", intStr);
                templateValues.put("Ac.PrivilegedRenderAction", action);
                templateValues.put("Ac.PrivilegedPolicyImage", arg);
                templateValues.put("Ac.PrivilegedPolicyPattern", pattern);
                templateValues.put("Ac.PrivilegedPolicyColor", color);
                if (policy.isAllowImageDelivery())
                    templateValues.put("Ac.PrivilegedImageDeliveryStatus",
                            LocaleUtil.getBundleStringOrNull(screenBundle, "ScreenValue.On"));
                else
                    templateValues.put("Ac.PrivilegedImageDeliveryStatus",
                            LocaleUtil.getBundleStringOrNull(screenBundle, "ScreenValue.Off"));
                break;
        }
    }

    /**
     * Puts the image directory and up to the first ten image names, escaped, into Ac.WaterImage1
     * to Ac.WaterImage10, using 1-based keys. Names beyond ten are ignored, and a null entry
     * leaves its key unset.
     */
    private void fillWatermarkImages() {
        WatermarkConfig watermarkConfig = accessDatabase.getDefaultPolicy();
        Vector images = watermarkConfig.getImages();
        String imgDir = watermarkConfig.getImageDirectory();

        templateValues.put("Ac.WaterImageDirectory", escapeHtml(imgDir));
        int length = images.size();
        for (int imgIdx = 0; imgIdx < length && imgIdx < 10; imgIdx++) {
            StringBuffer strBuf = new StringBuffer();
            strBuf.append("Ac.WaterImage");
            String imgName = (String) images.elementAt(imgIdx);
            strBuf.append(StringUtil.intToString(imgIdx + 1));
            if (imgName != null)
                templateValues.put(strBuf.toString(), escapeHtml(imgName));
        }
    }

    public void GetDirectoriesWithPolicies(HttpResponse httpResponse) {

        String directory;

        Hashtable hashTable = accessDatabase.getFolders();
        Enumeration enumeration = hashTable.keys();
        while (enumeration.hasMoreElements()) {
            directory = (String) enumeration.nextElement();
        }
    }

    /**
     * Returns the value of every key that starts with prefix, for example AcGroupName2 set to
     * "Sales" gives "Sales". The order is the Hashtable's enumeration order, which is unspecified,
     * so callers treat the result only as a set.
     */
    Vector collectValuesWithPrefix(Hashtable requestHeader, String prefix) {
        String string;
        String itemName;

        Vector numberedData = new Vector();

        Enumeration enumeration = requestHeader.keys();
        while (enumeration.hasMoreElements()) {
            itemName = (String) enumeration.nextElement();
            if (itemName.startsWith(prefix)) {
                string = (String) requestHeader.get(itemName);
                numberedData.addElement(string);
            }
        }

        return numberedData;
    }

    /**
     * cleanData receives current items missing from old (to add), and dirtyData receives old items
     * missing from current (to remove). Matching uses equals, so it is case-sensitive: "Sales"
     * against "sales" yields one add and one remove. Results are appended, so callers pass empty
     * vectors.
     */
    void computeDiff(Vector currentData, Vector oldData, Vector cleanData, Vector dirtyData) {

        int length = currentData.size();
        String string;

        for (int i = 0; i < length; i++) {
            string = (String) currentData.elementAt(i);
            if (!(oldData.contains(string)))
                cleanData.addElement(string);
        }

        length = oldData.size();
        for (int j = 0; j < length; j++) {
            string = (String) oldData.elementAt(j);
            if (!(currentData.contains(string)))
                dirtyData.addElement(string);
        }
    }

    /**
     * Records when the working copy last changed and raises the pending-change flag; the post
     * handlers call it after applying their edits.
     */
    private void markDataChanged() {
        lastModifiedMillis = Environment.GetTime();
        dataChanged = true;
    }

    /**
     * Builds a checkbox list of every AccessEntry in items under key, adding Checked.Tag when out
     * contains the name exactly. An empty or null table still appends a blank model through
     * appendNew, so each call adds one model.
     */
    void fillItemRepeat(Hashtable items, Vector out, String key) {
        
        SysLog.WriteDebugLog("AdminExtension.AdminProcessEnterprise.PutAllItemsInRepeat");

        if (items == null || items.isEmpty()) {
            tableBuilder.appendNew();
            return;
        }

        Vector itemList = new Vector(32);
        Enumeration enumeration = items.elements();
        while (enumeration.hasMoreElements()) {
            AccessEntry arg = (AccessEntry) enumeration.nextElement();

            String itemName = arg.getName();

            Hashtable row = new Hashtable(2);
            row.put(key, itemName);

            if (out != null && out.contains(itemName))
                row.put("Checked.Tag", "CHECKED");

            itemList.addElement(new RepeatRow(itemName.toUpperCase(), row));
        }

        // Rows are sorted by uppercase name, then passed to RepeatModel.interleave with 4 before
        // being appended.
        RepeatModel model = RepeatModel.interleave(RepeatBuilder.sortedCopy(itemList, true), 4);
        tableBuilder.append(model);
    }

    /**
     * Same as fillItemRepeat but for a plain vector of names, with no check marks; an empty or
     * null vector still appends a blank model.
     */
    void fillSelectedRepeat(Vector selectedItems, String key) {
        
        SysLog.WriteDebugLog("AdminExtension.AdminProcessEnterprise.PutSelectedItemsInRepeat");

        if (selectedItems == null || selectedItems.size() <= 0) {
            tableBuilder.appendNew();
            return;
        }

        Vector itemList = new Vector(32);
        Enumeration enumeration = selectedItems.elements();
        while (enumeration.hasMoreElements()) {
            String itemName = (String) enumeration.nextElement();

            Hashtable row = new Hashtable(1);
            row.put(key, itemName);

            itemList.addElement(new RepeatRow(itemName.toUpperCase(), row));
        }

        RepeatModel model = RepeatModel.interleave(RepeatBuilder.sortedCopy(itemList, true), 4);
        tableBuilder.append(model);
    }

    // ------------------------ call AccessDatabase remove methods in bulk --------------------------

    void removeGroupsFromPolicy(Vector groups, AccessPolicy policy) {
        // The remove helpers mirror the add helpers: they skip null or empty names and call once
        // per name.
        String string;
        int length = groups.size();
        for (int idx = 0; idx < length; idx++) {
            string = (String) groups.elementAt(idx);
            if (string == null || string.length() <= 0)
                continue;
            policy.removeGroup(string);
        }
    }

    void removeGroupsFromLocation(Vector groups, String ipName) {
        String string;
        int length = groups.size();
        for (int idx = 0; idx < length; idx++) {
            string = (String) groups.elementAt(idx);
            if (string == null || string.length() <= 0)
                continue;
            // removeAddressMappings also takes the location name first and the group name second.
            accessDatabase.removeAddressMappings(ipName, string);
        }
    }

    void removeLocationsFromGroup(Vector ipNames, String groupName) {
        String string;
        int length = ipNames.size();
        for (int idx = 0; idx < length; idx++) {
            string = (String) ipNames.elementAt(idx);
            if (string == null || string.length() <= 0)
                continue;
            accessDatabase.removeAddressMappings(string, groupName);
        }
    }

    void removeUserFromGroups(Vector groups, String userName) {
        String string;
        int length = groups.size();
        for (int idx = 0; idx < length; idx++) {
            string = (String) groups.elementAt(idx);
            if (string == null || string.length() <= 0)
                continue;
            accessDatabase.removeUserGroup(userName, string);
        }
    }

    void removeUsersFromGroup(Vector users, String groupName) {
        String string;
        int length = users.size();
        for (int idx = 0; idx < length; idx++) {
            string = (String) users.elementAt(idx);
            if (string == null || string.length() <= 0)
                continue;
            accessDatabase.removeUserGroup(string, groupName);
        }
    }

    /**
     * Every handler here renders through this override, which adds the pending-change flag before
     * the parent renders the page.
     */
    void renderTemplate(HttpResponse httpResponse) {

        if (dataChanged == true)
            templateValues.put("Ac.AdminDataChange", "");

        super.renderTemplate(httpResponse);
    }    

    /**
     * The root gets the localized label unescaped, while any other directory is HTML-escaped
     * before it fills Ac.DisplayDirName.
     */
    private void putDisplayDirName(String dirName) {
    	String str;
        if (ROOT_PATH.equals(dirName)) {
        	str = rootDirLabel;
        } else {
        	str = escapeHtml(dirName);
        }
        templateValues.put("Ac.DisplayDirName", str);
    }

    /**
     * Replaces the five HTML special characters with entities, so Tom's <b> becomes Tom&#39;s
     * &lt;b&gt;. Null passes through as null. Quotes are escaped too, so the result is also usable
     * inside attribute values.
     */
    private static String escapeHtml(String text) {
        if (text == null)
            return null;
        StringBuffer buf = new StringBuffer(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<': buf.append("&lt;"); break;
                case '>': buf.append("&gt;"); break;
                case '&': buf.append("&amp;"); break;
                case '"': buf.append("&quot;"); break;
                case '\'': buf.append("&#39;"); break;
                default: buf.append(c); break;
            }
        }
        return buf.toString();
    }
    
    /**
     * Chooses the render action from Restrict, ignoring case: "Watermark", "Overlay" or "Display
     * Error". Any other value, including a missing one, sets the error message to the default
     * bundle text.
     */
    private void applyPolicyForm(Hashtable requestHeader, AccessPolicy policy) {
        String restrict = (String) requestHeader.get("Restrict");
        if ("Watermark".equalsIgnoreCase(restrict)) {
            String strPattern = (String) requestHeader.get("WatermarkPattern");
            // The watermark pattern defaults to "Full" when absent. WaterImage must hold a decimal
            // integer, since it is parsed with new Integer.
            String acWater = (String) requestHeader.get("WaterImage");            
            if (strPattern == null)
            	strPattern = "Full";
            policy.setOverlayOpacity(strPattern, new Integer(acWater).intValue());
        } else if ("Overlay".equalsIgnoreCase(restrict)) {
            String acOverlayPattern = (String) requestHeader.get("OverlayPattern");
            String acOverlayColor = (String) requestHeader.get("OverlayColor");
            policy.setOverlay(acOverlayPattern, acOverlayColor);
        } else if ("Display Error".equalsIgnoreCase(restrict)) {
            String acError = (String) requestHeader.get("AcError");
            policy.setErrorMessage(acError);
        } else {
            policy.setErrorMessage(
                    LocaleUtil.getBundleStringOrNull(screenBundle, "Policy.DirectoryPolicy.DisplayError"));
        }

        // Image delivery stays on unless the field is "OFF" in any case.
        String acDeliveryStatus = (String) requestHeader.get("AcDeliveryStatus");
        if ("OFF".equalsIgnoreCase(acDeliveryStatus))
            policy.setAllowImageDelivery(false);
        else
            policy.setAllowImageDelivery(true);
    }
    
    /**
     * Stores the image directory, then each WaterImage1 to WaterImage10 field present, at the
     * matching 1-based index; an absent field leaves the stored image at that index unchanged.
     */
    private void applyWatermarkForm(Hashtable requestHeader) {
        WatermarkConfig watermarkConfig = accessDatabase.getDefaultPolicy();
        String imgDir = (String) requestHeader.get("WaterImageDir");
        watermarkConfig.setImageDirectory(imgDir);

        for (int idx = 0; idx < 10; idx++) {
            StringBuffer strBuf = new StringBuffer();
            strBuf.append("WaterImage");
            strBuf.append(StringUtil.intToString(idx + 1));
            String imgName = (String) requestHeader.get(strBuf.toString());
            if (imgName != null)
                watermarkConfig.setImageAt(idx + 1, imgName);
        }
    }

    /**
     * Maps a color name, ignoring case, to its option key; darkGray and lightGray use the shorter
     * DGray and LGray keys. An unknown name such as "Purple" falls back to the black option.
     */
    private void selectOverlayColor(String color) {
        String string;
        if (color.equalsIgnoreCase("black")) {
            string = "OverlayBlack.Checked";
        } else if (color.equalsIgnoreCase("blue")) {
            string = "OverlayBlue.Checked";
        } else if (color.equalsIgnoreCase("cyan")) {
            string = "OverlayCyan.Checked";
        } else if (color.equalsIgnoreCase("darkGray")) {
            string = "OverlayDGray.Checked";
        } else if (color.equalsIgnoreCase("gray")) {
            string = "OverlayGray.Checked";
        } else if (color.equalsIgnoreCase("green")) {
            string = "OverlayGreen.Checked";
        } else if (color.equalsIgnoreCase("lightGray")) {
            string = "OverlayLGray.Checked";
        } else if (color.equalsIgnoreCase("magenta")) {
            string = "OverlayMagenta.Checked";
        } else if (color.equalsIgnoreCase("orange")) {
            string = "OverlayOrange.Checked";
        } else if (color.equalsIgnoreCase("pink")) {
            string = "OverlayPink.Checked";
        } else if (color.equalsIgnoreCase("white")) {
            string = "OverlayWhite.Checked";
        } else if (color.equalsIgnoreCase("yellow")) {
            string = "OverlayYellow.Checked";
        } else {
            string = "OverlayBlack.Checked";
        }
        templateValues.put(string, "SELECTED");
    }
	
    /**
     * Marks image option 1 to 10 as SELECTED. Any other index, such as 0 or 11, selects none.
     */
    private void selectWaterImage(int index) {
        switch (index) {
            case 1:
            	templateValues.put("WaterImage1.Checked", "SELECTED");
            	break;
            case 2:
            	templateValues.put("WaterImage2.Checked", "SELECTED");
            	break;
        	case 3:
        		templateValues.put("WaterImage3.Checked", "SELECTED");
	        	break;
	        case 4:
	        	templateValues.put("WaterImage4.Checked", "SELECTED");
	        	break;
	        case 5:
	        	templateValues.put("WaterImage5.Checked", "SELECTED");
	        	break;
	        case 6:
	        	templateValues.put("WaterImage6.Checked", "SELECTED");
	        	break;
	        case 7:
	        	templateValues.put("WaterImage7.Checked", "SELECTED");
	        	break;
	        case 8:
	        	templateValues.put("WaterImage8.Checked", "SELECTED");
	        	break;
	        case 9:
	        	templateValues.put("WaterImage9.Checked", "SELECTED");
	        	break;
	        case 10:
	        	templateValues.put("WaterImage10.Checked", "SELECTED");
	        	break;
	        default:
	        	break;
        }
    }
}
