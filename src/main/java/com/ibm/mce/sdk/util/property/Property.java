package com.ibm.mce.sdk.util.property;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field that PropertyContainerJsonTemplate writes to and reads from JSON.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Property {
    /**
     * The JSON key for the field. It is empty unless set.
     */
    String name() default "";
}
