// Part of the stand-in for the installer framework: the properties file in which a stand-in
// service (registry, environment, product tree) keeps its state between runs.
package com.installshield.wizard.service;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class Store extends Properties {
    private final File file;

    public Store(File file) {
        this.file = file;
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                load(in);
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + file, e);
            }
        }
    }

    public void save() throws ServiceException {
        try (OutputStream out = new FileOutputStream(file)) {
            store(out, null);
        } catch (IOException e) {
            throw new ServiceException("cannot write " + file + ": " + e.getMessage());
        }
    }
}
