// Stand-in for ReActiveAndroid (not served by Maven Central): DELETE queries on a model's table, e.g.
// Delete.from(Entry.class).where("Created < ?", time).execute(). Arguments are bound as parameters with their own
// SQLite types.
package com.reactiveandroid.query;

import android.database.sqlite.SQLiteStatement;

import com.reactiveandroid.internal.TableInfo;

public final class Delete {

    private Delete() {
    }

    public static <T> From<T> from(Class<T> table) {
        return new From<T>(table);
    }

    public static final class From<T> {

        private final Class<T> table;
        private String where;
        private Object[] arguments = new Object[0];

        private From(Class<T> table) {
            this.table = table;
        }

        public From<T> where(String where, Object... arguments) {
            this.where = where;
            this.arguments = arguments != null ? arguments : new Object[0];
            return this;
        }

        public void execute() {
            TableInfo info = TableInfo.of(table);
            String sql = "DELETE FROM " + TableInfo.quote(info.getTableName()) + (where != null ? " WHERE " + where : "");
            SQLiteStatement statement = info.getDatabase().compileStatement(sql);
            try {
                TableInfo.bindArguments(statement, arguments);
                statement.executeUpdateDelete();
            } finally {
                statement.close();
            }
        }
    }
}
