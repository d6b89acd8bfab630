package com.miritix;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A field filled with the view of the given id; with -1 the id is looked up by name (the given
 * name, else the field's name).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectView {
    /**
     * Runtime retention keeps these values readable by reflection when fields are filled.
     */
    int value() default -1;

    String name() default "";
}
