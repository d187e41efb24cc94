// Stand-in for the installer framework's ExtendedPropertyEditor: an editor that takes named
// attributes from the property's descriptor.
package com.installshield.beans.editors;

import java.beans.PropertyEditor;

public interface ExtendedPropertyEditor extends PropertyEditor {
    String[] getExtendedAttributeNames();

    void setExtendedAttributeValue(String name, Object value);
}
