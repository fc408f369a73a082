package com.zerog.ia.api.pub;

import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the installer's proxy given to a custom-code action at install time: the installer variables (a
 * name is used with or without its surrounding '$'), its resources (the class path), its temp directory, the
 * uninstall log the action writes for its own uninstall step, and abort.
 */
public class InstallerProxy {

    private static final Pattern VARIABLE = Pattern.compile("\\$([^$\\s]+)\\$");

    private final Map<String, Object> variables;
    private final File tempDirectory;
    private final DataOutputStream log;

    public InstallerProxy(Map<String, Object> variables, File tempDirectory, OutputStream log) {
        this.variables = variables;
        this.tempDirectory = tempDirectory;
        this.log = new DataOutputStream(log);
    }

    private static String key(String name) {
        Matcher m = VARIABLE.matcher(name);
        return m.matches() ? m.group(1) : name;
    }

    public Object getVariable(String name) {
        return variables.get(key(name));
    }

    public void setVariable(String name, Object value) {
        variables.put(key(name), value);
    }

    /** Replaces each $NAME$ in the text by that variable's value; an unset variable gives "". */
    public String substitute(String text) {
        return VARIABLE.matcher(text).replaceAll(m -> Matcher.quoteReplacement(String.valueOf(variables.getOrDefault(m.group(1), ""))));
    }

    public URL getResource(String name) {
        return InstallerProxy.class.getResource(name);
    }

    /** The temp directory, made when missing. */
    public File getTempDirectory() throws IOException {
        return Files.createDirectories(tempDirectory.toPath()).toFile();
    }

    public DataOutput getLogOutput() {
        return log;
    }

    /** Ends the installation (the installer's process) with the given exit code. */
    public void abortInstallation(int exitCode) {
        System.err.println("Installation aborted.");
        System.exit(exitCode);
    }
}
