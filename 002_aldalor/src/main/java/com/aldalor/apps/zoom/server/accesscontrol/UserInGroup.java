package com.aldalor.apps.zoom.server.accesscontrol;

import com.aldalor.apps.zoom.server.LpServer.StringUtil;

import java.text.MessageFormat;

public class UserInGroup
{
    /**
     * Each entry is written as one indented XML element, so toString gives a line ready to be
     * placed in the saved database file.
     */
    private static final String ENTRY_PATTERN =
        "        <UserInGroup UserId=\"{0}\" GroupName=\"{1}\"/>";
    private static final MessageFormat formatter = new MessageFormat(ENTRY_PATTERN);

    private String userId     = "";
    private String groupName = "";

    public UserInGroup(String user, String group)
    {
        if (user != null)
            userId = user;

        if (group != null)
            groupName = group;
    }

    /**
     * Comparison is exact and case-sensitive, and a null user or group throws
     * NullPointerException.
     */
    public boolean matches(String user, String group)
    {
        return user.equals(userId) && group.equals(groupName);
    }

    public String getGroupName() { return groupName; }

    public String getUserId() { return userId; }

    public String toString()
    {
        // Both values are escaped for the reader (quotes, backslashes and line breaks), so no id or
        // name can break the attribute syntax.
        Object as[] = new Object[2];
        as[0] = StringUtil.escapeXml(userId);
        as[1] = StringUtil.escapeXml(groupName);
        return formatter.format(as);
    }
}
