package com.zerog.example;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

/**
 * Example that plays the installer's part for a custom-code action (the installer is served by no registry):
 * java com.zerog.example.InstallerExample ACTION_CLASS [NAME=value ...]
 * loads the action, gives it the variables, calls install; when install wrote an uninstall log, calls uninstall
 * with that log; then prints the variables.
 */
public class InstallerExample {

    public static void main(String[] args) throws Exception {
        CustomCodeAction action = (CustomCodeAction) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        Map<String, Object> variables = new TreeMap<>();
        for (int i = 1; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            variables.put(args[i].substring(0, eq), args[i].substring(eq + 1));
        }
        File tempDirectory = new File(Files.createTempDirectory("installer").toFile(), "temp");
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.out.println(action.getInstallStatusMessage());
        action.install(new InstallerProxy(variables, tempDirectory, log));
        if (log.size() > 0) {
            System.out.println(action.getUninstallStatusMessage());
            action.uninstall(new UninstallerProxy(tempDirectory, new ByteArrayInputStream(log.toByteArray())));
        }
        variables.forEach((name, value) -> System.out.println(name + "=" + value));
    }
}
