// Stand-in for the installer framework's NoSuchExtendedPropertiesException.
package com.installshield.beans;

public class NoSuchExtendedPropertiesException extends Exception {
    public NoSuchExtendedPropertiesException(String key) {
        super(key);
    }
}
