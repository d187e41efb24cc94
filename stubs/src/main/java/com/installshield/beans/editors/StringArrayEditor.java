// Stand-in for the installer framework's StringArrayEditor: edits a String[] as comma-separated text.
package com.installshield.beans.editors;

import java.beans.PropertyEditorSupport;

public class StringArrayEditor extends PropertyEditorSupport {
    public String getAsText() {
        return getValue() == null ? "" : String.join(",", (String[]) getValue());
    }

    public void setAsText(String text) {
        setValue(text.equals("") ? new String[0] : text.split(",", -1));
    }
}
