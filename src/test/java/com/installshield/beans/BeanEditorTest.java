/*
 * Drives an EnvironmentVariableUpdate through BeanEditor. It checks the BeanInfo's descriptors,
 * sets and reads properties by name, converts text through a property editor, and expects an error
 * for an unknown property.
 */
package com.installshield.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.installshield.product.actions.EnvironmentVariableUpdate;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import org.junit.Test;

public class BeanEditorTest {
    @Test
    public void editsPropertiesThroughTheBeanInfo() throws Exception {
        EnvironmentVariableUpdate bean = new EnvironmentVariableUpdate();
        BeanEditor editor = new BeanEditor();
        editor.setBean(bean);
        BeanInfo info = editor.getBeanInfo();
        // Six properties, of which only variableValueBeforeInstall is hidden.
        assertEquals(6, info.getPropertyDescriptors().length);
        for (PropertyDescriptor pd : info.getPropertyDescriptors())
            assertEquals(pd.getName().equals("variableValueBeforeInstall"), pd.isHidden());

        BeanEditor.setPropertyValue(bean, info, "variableName", "PATH");
        assertEquals("PATH", bean.getVariableName());
        PropertyEditor operation = BeanEditor.getPropertyEditor(info, "operation");
        operation.setAsText("1");
        // The text "1" becomes, through the operation property's editor, the value PREPEND.
        BeanEditor.setPropertyValue(bean, info, "operation", operation.getValue());
        assertEquals(EnvironmentVariableUpdate.PREPEND, BeanEditor.getPropertyValue(bean, info, "operation"));
        try {
            BeanEditor.setPropertyValue(bean, info, "colour", "red");
            fail();
        } catch (BeanEditorException e) {
            // An unknown property name raises BeanEditorException with message code 106 followed
            // by the name.
            assertEquals("106: colour", e.getMessage());
        }
    }
}
