// Stand-in for the installer framework's FlowLabel: a label for a line of page text.
package com.installshield.wizard.awt;

import java.awt.Label;

public class FlowLabel extends Label {
    public FlowLabel(String text) {
        super(text);
    }
}
