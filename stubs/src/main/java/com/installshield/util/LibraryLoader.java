// Stand-in for the installer framework's LibraryLoader: loads a native library that the
// installer carries as a resource.
package com.installshield.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class LibraryLoader {
    public static void loadLibrary(URL url, String name) throws IOException {
        if (url == null)
            throw new IOException("library " + name + " is not in the installer");
        File f = new File(Files.createTempDirectory("lib").toFile(), name);
        try (InputStream in = url.openStream()) {
            Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        System.load(f.getAbsolutePath());
    }
}
