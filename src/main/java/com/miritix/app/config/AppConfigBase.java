/*
 * Supplies default AppConfig values from app resources and the package manager, and holds the
 * plugin list that AppConfigManager fills after JSON binding. The manager appends plugins before
 * it calls init(). init() then reads every field returned by ReflectionUtils.getAllFields for the
 * runtime class. It passes this config to each value that implements ConfigInit.
 */
package com.miritix.app.config;

import android.content.pm.ApplicationInfo;

import com.miritix.R;
import com.miritix.ReflectionUtils;
import com.miritix.app.App;
import com.miritix.app.Plugin;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AppConfigBase implements AppConfig {

    /**
     * AppConfigManager.deserializeConfig appends plugins here through plugins(), which returns
     * this same list object.
     */
    ArrayList<Plugin> modules = new ArrayList<Plugin>();

    private int configApkVersion;

    @Override
    public String supportEmail() {
        return App.string(R.string.supportEmail);
    }

    @Override
    public String appName() {
        return App.string(R.string.appName);
    }

    @Override
    public String versionName() {
        try {
            return App.instance().getPackageManager().getPackageInfo(App.packageName(), 0).versionName.toString();
        }
        catch(Throwable ex) {
            App.log().error(this, ex);
            return "unknown";
        }
    }

    @Override
    public int version() {
        try {
            return App.instance().getPackageManager().getPackageInfo(App.packageName(), 0).versionCode;
        }
        catch (Throwable ex) {
            App.log().error(this, ex);
            return -1;
        }
    }

    @Override
    public boolean viewServerEnabled() {
        // Both conditions are required, so a non-debuggable build never enables the view server
        // whatever the resource says.
        return debug() && App.bool(R.bool.viewServerEnabled);
    }

    @Override
    public Locale locale() {
        return Locale.getDefault();
    }

    @Override
    public List<Plugin> plugins() {
        return modules;
    }

    @Override
    public boolean debug() {
        return (App.instance().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public int apkVersion() {
        return configApkVersion;
    }

    public void apkVersion(final int configApkVersion) {
        this.configApkVersion = configApkVersion;
    }

    @Override
    public void init() {
        try {
            App.log().debug(this, "initializing config fields");
            // getClass() is the runtime subclass, so fields declared in subclasses are scanned
            // too.
            for (Field f : ReflectionUtils.getAllFields(getClass())) {
                try {
                    App.log().debug(this, f.getName());
                    // Needed so private and package-private fields can be read.
                    f.setAccessible(true);
                    final Object v = f.get(this);
                    if (v != null && v instanceof ConfigInit) {
                        ((ConfigInit)v).init(this);
                    }
                }
                catch (Exception ex) {
                        App.log().error(this, ex);
                }
            }
        }
        catch(Exception ex) {
                App.log().error(this, ex);
        }

    }
}
