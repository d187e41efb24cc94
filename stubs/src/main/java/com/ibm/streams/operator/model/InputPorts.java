// Stand-in for the stream runtime's operator model annotation (com.ibm.streams.operator.model.InputPorts).
package com.ibm.streams.operator.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface InputPorts {
    InputPortSet[] value();
}
