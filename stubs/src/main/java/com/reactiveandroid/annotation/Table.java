// Stand-in for ReActiveAndroid (not served by Maven Central): marks a Model class as a table of a database.
package com.reactiveandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {

    /** Table name; the class's simple name when empty. */
    String name() default "";

    /** The @Database class the table belongs to. */
    Class<?> database();
}
