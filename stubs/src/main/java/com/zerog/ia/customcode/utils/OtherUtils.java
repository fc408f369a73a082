package com.zerog.ia.customcode.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Stand-in for the installer's custom-code utilities: extracts a resource to a file. */
public class OtherUtils {

    /** Copies the resource's bytes to the file and makes it runnable, since actions run what they extract. */
    public static void extractResource(URL source, String path) throws IOException {
        File file = new File(path);
        try (InputStream in = source.openStream()) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        file.setExecutable(true);
    }
}
