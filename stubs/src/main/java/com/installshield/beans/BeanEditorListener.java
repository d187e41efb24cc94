// Stand-in for the installer framework's BeanEditorListener.
package com.installshield.beans;

public interface BeanEditorListener {
    void beanChanged(BeanEditorEvent event);
}
