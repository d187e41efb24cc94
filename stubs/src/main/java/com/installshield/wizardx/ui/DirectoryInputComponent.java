// Stand-in for the installer framework's DirectoryInputComponent: a text field for a folder name
// (the framework's Browse button is left out).
package com.installshield.wizardx.ui;

import com.installshield.wizard.service.file.FileService;
import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.TextListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the folder name in a field until createComponentUI builds the text box; after that, reads
 * and writes go through the box, and listeners added either before or after are attached to it.
 */
public class DirectoryInputComponent extends Panel {
    private String directoryName;
    private TextField field;
    private final List<TextListener> listeners = new ArrayList<>();

    public DirectoryInputComponent(String directoryName, Frame parent, FileService fileService) {
        super(new BorderLayout());
        this.directoryName = directoryName;
    }

    public void createComponentUI() {
        field = new TextField(directoryName);
        for (TextListener l : listeners)
            field.addTextListener(l);
        add(field, BorderLayout.CENTER);
    }

    public String getDirectoryName() {
        return field != null ? field.getText() : directoryName;
    }

    public void setDirectoryName(String name) {
        directoryName = name;
        if (field != null)
            field.setText(name);
    }

    public void addTextListener(TextListener l) {
        listeners.add(l);
        if (field != null)
            field.addTextListener(l);
    }

    /** Asks for the folder on the console; an empty line keeps the current one. */
    public void consoleInteraction() {
        System.out.print("Folder [" + getDirectoryName() + "]: ");
        try {
            String line = new BufferedReader(new InputStreamReader(System.in)).readLine();
            if (line != null && !line.trim().equals(""))
                setDirectoryName(line.trim());
        } catch (IOException e) {
            System.out.println(e);
        }
    }
}
