/*
 * Base holder for a name, comment and enabled flag, the type that database lookups return for
 * users and locations. Null constructor arguments keep the empty defaults, and only subclasses or
 * package code may change comment or flag.
 */
package com.aldalor.apps.zoom.server.accesscontrol;

public abstract class AccessEntry
{
    private String name = "";
    private String comment = "";
    private boolean   enabled     = true;

    public AccessEntry(String text0, String text1, boolean flag)
    {
        if (text0 != null)
           name = text0;

        if (text1 != null)
            comment = text1;
        enabled = flag;
    }

    public String getComment() { return comment; }

    public String getName() { return name; }

    public boolean isEnabled() { return enabled; }

    protected void setComment(String text)
    {
        if (text != null) comment = text;
    }

    protected void setEnabled(boolean flag)
    {
        enabled = flag;
    }
}
