// Stand-in for the stream runtime's operator model annotation (com.ibm.streams.operator.model.InputPortSet).
package com.ibm.streams.operator.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface InputPortSet {
    /**
     * Only NonWindowed here; the runtime's enum also has Windowed and OptionallyWindowed.
     */
    enum WindowMode { NonWindowed }

    enum WindowPunctuationInputMode { Oblivious }

    String description() default "";

    int cardinality() default -1;

    boolean optional() default false;

    WindowMode windowingMode() default WindowMode.NonWindowed;

    WindowPunctuationInputMode windowPunctuationInputMode() default WindowPunctuationInputMode.Oblivious;
}
