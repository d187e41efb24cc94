// Stand-in for the installer framework's BeanEditorEvent: a change of the edited bean.
package com.installshield.beans;

import java.util.EventObject;

public class BeanEditorEvent extends EventObject {
    public BeanEditorEvent(Object source, int id) {
        super(source);
    }
}
