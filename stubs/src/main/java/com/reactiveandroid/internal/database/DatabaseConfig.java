// Stand-in for ReActiveAndroid (not served by Maven Central): the configuration of one @Database class, handed to
// ReActiveAndroid.init through ReActiveConfig.
package com.reactiveandroid.internal.database;

import com.reactiveandroid.annotation.Database;

public final class DatabaseConfig {

    public final Class<?> databaseClass;
    public final String databaseName;
    public final int databaseVersion;

    private DatabaseConfig(Class<?> databaseClass) {
        Database database = databaseClass.getAnnotation(Database.class);
        if (database == null) {
            throw new IllegalArgumentException(databaseClass.getName() + " has no @Database annotation");
        }
        this.databaseClass = databaseClass;
        this.databaseName = database.name();
        this.databaseVersion = database.version();
    }

    public static class Builder {

        private final Class<?> databaseClass;

        public Builder(Class<?> databaseClass) {
            this.databaseClass = databaseClass;
        }

        public DatabaseConfig build() {
            return new DatabaseConfig(databaseClass);
        }
    }
}
