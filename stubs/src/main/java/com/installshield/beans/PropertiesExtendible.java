// Stand-in for the installer framework's PropertiesExtendible: a bean that holds extra property sets.
package com.installshield.beans;

import java.util.Dictionary;

public interface PropertiesExtendible {
    Dictionary getExtendedProperties();
}
