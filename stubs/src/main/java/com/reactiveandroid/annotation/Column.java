// Stand-in for ReActiveAndroid (not served by Maven Central): marks a field stored in a table column.
package com.reactiveandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {

    /** Column name; the field's name when empty. */
    String name() default "";
}
