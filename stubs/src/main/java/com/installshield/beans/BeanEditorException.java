// Stand-in for the installer framework's BeanEditorException: an error code and a message.
package com.installshield.beans;

public class BeanEditorException extends Exception {
    public BeanEditorException(int code, String message) {
        super(code + ": " + message);
    }
}
