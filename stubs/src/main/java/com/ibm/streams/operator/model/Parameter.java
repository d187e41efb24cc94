// Stand-in for the stream runtime's operator model annotation (com.ibm.streams.operator.model.Parameter):
// marks a setter the host calls with the parameter's value.
package com.ibm.streams.operator.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Parameter {
    String name() default "";

    boolean optional() default true;

    String description() default "";
}
