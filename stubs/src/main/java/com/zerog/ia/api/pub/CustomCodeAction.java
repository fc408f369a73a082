package com.zerog.ia.api.pub;

/**
 * Stand-in for the installer's custom-code action base class (the installer's API is served by no registry):
 * the installer calls install at install time and uninstall at uninstall time, and shows the status messages.
 */
public abstract class CustomCodeAction {

    public abstract void install(InstallerProxy ip) throws InstallException;

    public abstract void uninstall(UninstallerProxy up) throws InstallException;

    public abstract String getInstallStatusMessage();

    public abstract String getUninstallStatusMessage();
}
