// Stand-in for the installer framework's ColumnConstraints (a ColumnLayout row fills its width).
package com.installshield.wizard.awt;

public class ColumnConstraints {
    public static ColumnConstraints createHorizontalFill() {
        return new ColumnConstraints();
    }
}
