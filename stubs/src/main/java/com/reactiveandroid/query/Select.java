// Stand-in for ReActiveAndroid (not served by Maven Central): SELECT queries on a model's table, e.g.
// Select.from(Entry.class).where("Key = ?", key).fetchSingle(). Arguments are bound as parameters with their own
// SQLite types.
package com.reactiveandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import com.reactiveandroid.internal.TableInfo;

import java.util.ArrayList;
import java.util.List;

public final class Select {

    private Select() {
    }

    /**
     * Only where, fetch, fetchSingle and count exist here; ReActiveAndroid's query builder also
     * offers orderBy and limit.
     */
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

        public List<T> fetch() {
            return query("SELECT * FROM ", "");
        }

        public T fetchSingle() {
            List<T> rows = query("SELECT * FROM ", " LIMIT 1");
            return rows.isEmpty() ? null : rows.get(0);
        }

        public int count() {
            TableInfo info = TableInfo.of(table);
            Cursor cursor = rawQuery(info, "SELECT COUNT(*) FROM " + TableInfo.quote(info.getTableName()) + whereClause());
            try {
                return cursor.moveToFirst() ? cursor.getInt(0) : 0;
            } finally {
                cursor.close();
            }
        }

        private List<T> query(String select, String suffix) {
            TableInfo info = TableInfo.of(table);
            Cursor cursor = rawQuery(info, select + TableInfo.quote(info.getTableName()) + whereClause() + suffix);
            try {
                List<T> rows = new ArrayList<T>(cursor.getCount());
                while (cursor.moveToNext()) {
                    rows.add(info.<T>fromCursor(cursor));
                }
                return rows;
            } finally {
                cursor.close();
            }
        }

        private String whereClause() {
            return where != null ? " WHERE " + where : "";
        }

        private Cursor rawQuery(TableInfo info, String sql) {
            SQLiteDatabase db = info.getDatabase();
            return db.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
                @Override
                public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable,
                                        SQLiteQuery query) {
                    TableInfo.bindArguments(query, arguments);
                    return new SQLiteCursor(driver, editTable, query);
                }
            }, sql, null, null);
        }
    }
}
