// Stand-in for the installer framework's ServiceException: the checked error of its services.
package com.installshield.wizard.service;

public class ServiceException extends Exception {
    public ServiceException(String message) {
        super(message);
    }
}
