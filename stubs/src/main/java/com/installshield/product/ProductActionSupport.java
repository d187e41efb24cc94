// Stand-in for the installer framework's ProductActionSupport, handed to install and uninstall.
package com.installshield.product;

public class ProductActionSupport {
}
