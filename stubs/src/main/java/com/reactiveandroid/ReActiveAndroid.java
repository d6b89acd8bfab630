// Stand-in for ReActiveAndroid (not served by Maven Central): a small ORM on Android's SQLite. init opens one
// SQLite database per configured @Database class ("<name>.db"); each @Table is created in its database when it is
// first used.
package com.reactiveandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;

import com.reactiveandroid.annotation.Table;
import com.reactiveandroid.internal.database.DatabaseConfig;

import java.util.HashMap;
import java.util.Map;

public final class ReActiveAndroid {

    private static final Map<Class<?>, SQLiteOpenHelper> databases = new HashMap<Class<?>, SQLiteOpenHelper>();
    private static boolean initialized;
    private static Context initializedContext;

    private ReActiveAndroid() {
    }

    public static synchronized void init(@NonNull ReActiveConfig config) {
        if (initialized) {
            if (initializedContext == config.context) {
                return;
            }
            // a new application (a host starting the app again in one process): reopen its databases
            for (SQLiteOpenHelper helper : databases.values()) {
                helper.close();
            }
            databases.clear();
        }
        initializedContext = config.context;
        for (DatabaseConfig databaseConfig : config.databaseConfigs) {
            databases.put(databaseConfig.databaseClass, new OpenHelper(config.context, databaseConfig));
        }
        initialized = true;
    }

    /**
     * The database holding the given model class's table.
     */
    @NonNull
    public static synchronized SQLiteDatabase getWritableDatabaseForTable(Class<?> table) {
        if (!initialized) {
            throw new IllegalStateException("ReActiveAndroid is not initialized. Call ReActiveAndroid.init first.");
        }
        Table annotation = table.getAnnotation(Table.class);
        if (annotation == null) {
            throw new IllegalArgumentException(table.getName() + " has no @Table annotation");
        }
        SQLiteOpenHelper helper = databases.get(annotation.database());
        if (helper == null) {
            throw new IllegalArgumentException("Database " + annotation.database().getName() + " of table "
                    + table.getName() + " is not configured");
        }
        return helper.getWritableDatabase();
    }

    private static final class OpenHelper extends SQLiteOpenHelper {

        OpenHelper(Context context, DatabaseConfig config) {
            super(context, config.databaseName + ".db", null, config.databaseVersion);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // tables are created when first used
        }

        /**
         * A version change runs no migration and alters no existing table in this stub; the
         * library runs the migrations configured for the database.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // no migrations are defined; tables missing in the new version are created when first used
        }
    }
}
