// Stand-in for the stream runtime's operator model annotation (com.ibm.streams.operator.model.PrimitiveOperator).
package com.ibm.streams.operator.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface PrimitiveOperator {
    String name() default "";

    String namespace() default "";

    String description() default "";
}
