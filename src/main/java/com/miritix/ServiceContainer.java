package com.miritix;

/**
 * Hands out registered services by type.
 */
public interface ServiceContainer {
    <T> T service(Class<T> type);
}
