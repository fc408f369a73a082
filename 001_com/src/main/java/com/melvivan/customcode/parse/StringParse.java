/*
 * Trims the installer variable $INTERNET_EXPLORER_PATH$ during install by dropping its last ';'
 * and everything after it, then stores the shorter value back into the same variable; uninstall
 * does nothing.
 */
package com.melvivan.customcode.parse;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class StringParse extends CustomCodeAction
{

    public void install(InstallerProxy installerProxy)
        throws InstallException
    {
    	String ie_path = (String)installerProxy.getVariable("$INTERNET_EXPLORER_PATH$");
    	// Keeps only the text before the last ';', so "C:\a;C:\b;" becomes "C:\a;C:\b"; a value
    	// with no ';' gives lastIndexOf -1, and substring throws.
    	ie_path = ie_path.substring(0,ie_path.lastIndexOf(";"));
        installerProxy.setVariable("$INTERNET_EXPLORER_PATH$", ie_path);
    }

    public void uninstall(UninstallerProxy unInstallerProxy)
        throws InstallException
    {
    }

    public String getInstallStatusMessage()
    {
        // Install and uninstall report different status texts.
        return "Internet Explorer Plug-in";
    }

    public String getUninstallStatusMessage()
    {
        return "My Action";
    }    

}
