// Stand-in for the installer framework's ExtendedPropertiesNotSupported.
package com.installshield.beans;

public class ExtendedPropertiesNotSupported extends Exception {
    public ExtendedPropertiesNotSupported() {
    }

    public ExtendedPropertiesNotSupported(String message) {
        super(message);
    }
}
