// Stand-in for ReActiveAndroid (not served by Maven Central): marks the Long field holding a row's id (an
// INTEGER PRIMARY KEY AUTOINCREMENT column).
package com.reactiveandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface PrimaryKey {

    /** Column name of the key. */
    String name() default "id";
}
