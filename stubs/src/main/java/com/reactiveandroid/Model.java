// Stand-in for ReActiveAndroid (not served by Maven Central): the base of a stored row. save() inserts a model
// without an id (and sets the id) or updates the row with its id; delete() removes that row.
package com.reactiveandroid;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.reactiveandroid.internal.TableInfo;

public abstract class Model {

    public Long save() {
        TableInfo info = TableInfo.of(getClass());
        SQLiteDatabase db = info.getDatabase();
        ContentValues values = info.toContentValues(this);
        Long id = info.getId(this);
        if (id != null) {
            int updated = db.update(TableInfo.quote(info.getTableName()), values,
                    TableInfo.quote(info.getPrimaryKeyName()) + " = ?", new String[]{id.toString()});
            if (updated > 0) {
                return id;
            }
            values.put(info.getPrimaryKeyName(), id);
        }
        id = db.insertOrThrow(TableInfo.quote(info.getTableName()), null, values);
        info.setId(this, id);
        return id;
    }

    public void delete() {
        TableInfo info = TableInfo.of(getClass());
        Long id = info.getId(this);
        if (id == null) {
            return;
        }
        info.getDatabase().delete(TableInfo.quote(info.getTableName()),
                TableInfo.quote(info.getPrimaryKeyName()) + " = ?", new String[]{id.toString()});
    }
}
