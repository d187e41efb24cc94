// Stand-in for the installer framework's ProductException, thrown by product actions.
package com.installshield.product;

public class ProductException extends Exception {
    public ProductException(String message) {
        super(message);
    }
}
