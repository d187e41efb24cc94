// Stand-in for the installer framework's product service: the product tree's properties (here
// those of the product bean, and those of the product actions that the stand-in Wizard keeps for
// the uninstall), kept in a properties file so that the uninstaller finds where the product went
// and what its actions did. Setting installLocation also sets absoluteInstallLocation, which the
// beans read back.
package com.installshield.product.service.product;

import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.Store;
import java.io.File;

public class ProductService extends Store {
    public static final String NAME = "productService";

    public ProductService(File file) {
        super(file);
    }

    public Object getProductBeanProperty(String productURL, String beanId, String property) throws ServiceException {
        return getProperty(property);
    }

    public void setProductBeanProperty(String productURL, String beanId, String property, Object value)
            throws ServiceException {
        setProperty(property, String.valueOf(value));
        if (property.equals("installLocation"))
            setProperty("absoluteInstallLocation", String.valueOf(value));
        save();
        System.out.println("   product: " + property + "=" + value);
    }
}
