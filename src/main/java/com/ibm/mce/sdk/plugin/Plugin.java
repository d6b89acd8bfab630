package com.ibm.mce.sdk.plugin;

/**
 * An optional SDK plug-in (e.g. in-app messages), registered in PluginRegistry by name.
 */
public interface Plugin {
}
