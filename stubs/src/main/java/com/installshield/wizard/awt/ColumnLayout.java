// Stand-in for the installer framework's ColumnLayout: components one under the other.
package com.installshield.wizard.awt;

import java.awt.GridLayout;

public class ColumnLayout extends GridLayout {
    public ColumnLayout() {
        super(0, 1);
    }
}
