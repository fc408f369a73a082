package com.zerog.ia.api.pub;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/**
 * Stand-in for the installer's proxy given to a custom-code action at uninstall time: the uninstall log its
 * install step wrote, its resources (the class path) and its temp directory.
 */
public class UninstallerProxy {

    private final File tempDirectory;
    private final DataInputStream log;

    public UninstallerProxy(File tempDirectory, InputStream log) {
        this.tempDirectory = tempDirectory;
        this.log = new DataInputStream(log);
    }

    public DataInput getLogInput() {
        return log;
    }

    public URL getResource(String name) {
        return UninstallerProxy.class.getResource(name);
    }

    /** The temp directory, made when missing. */
    public File getTempDirectory() throws IOException {
        return Files.createDirectories(tempDirectory.toPath()).toFile();
    }
}
