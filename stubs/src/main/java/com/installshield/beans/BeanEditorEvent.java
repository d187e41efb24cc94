// Stand-in for the installer framework's BeanEditorEvent.
package com.installshield.beans;

import java.util.EventObject;

public class BeanEditorEvent extends EventObject {
    private final int id;

    public BeanEditorEvent(Object source, int id) {
        super(source);
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
