// Stand-in for the stream runtime's operator model annotation (com.ibm.streams.operator.model.OutputPortSet).
package com.ibm.streams.operator.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface OutputPortSet {
    /**
     * Only Generating here; the runtime's enum also has Free and Preserving.
     */
    enum WindowPunctuationOutputMode { Generating }

    String description() default "";

    int cardinality() default -1;

    boolean optional() default false;

    WindowPunctuationOutputMode windowPunctuationOutputMode() default WindowPunctuationOutputMode.Generating;
}
