// Stand-in for the installer framework's StringEditor: edits a value as its text.
package com.installshield.beans.editors;

import java.beans.PropertyEditorSupport;

public class StringEditor extends PropertyEditorSupport {
    public String getAsText() {
        return getValue() == null ? "" : getValue().toString();
    }

    public void setAsText(String text) {
        setValue(text);
    }
}
