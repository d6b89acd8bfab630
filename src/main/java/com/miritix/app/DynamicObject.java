package com.miritix.app;

/**
 * An object whose properties and methods are looked up by name.
 */
public interface DynamicObject {
    Object prop(String name);

    /**
     * Calls the named method with no arguments.
     */
    Object invoke(String name);

    boolean hasProp(String name);

    /**
     * Lets callers check before invoke or prop.
     */
    boolean hasMethod(String name);
}
