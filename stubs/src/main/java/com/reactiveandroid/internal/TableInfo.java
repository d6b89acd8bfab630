// Stand-in for ReActiveAndroid (not served by Maven Central): what reflection reads from a model class (table,
// primary key and columns from @Table/@PrimaryKey/@Column), and the mapping between model fields and rows.
package com.reactiveandroid.internal;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;

import com.reactiveandroid.ReActiveAndroid;
import com.reactiveandroid.annotation.Column;
import com.reactiveandroid.annotation.PrimaryKey;
import com.reactiveandroid.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class TableInfo {

    private static final Map<Class<?>, TableInfo> infos = new HashMap<Class<?>, TableInfo>();

    private final Class<?> modelClass;
    private final String tableName;
    private final String primaryKeyName;
    private final Field primaryKeyField;
    private final Map<String, Field> columns = new LinkedHashMap<String, Field>();
    private SQLiteDatabase tableCreatedIn;

    private TableInfo(Class<?> modelClass) {
        Table table = modelClass.getAnnotation(Table.class);
        if (table == null) {
            throw new IllegalArgumentException(modelClass.getName() + " has no @Table annotation");
        }
        this.modelClass = modelClass;
        this.tableName = table.name().length() > 0 ? table.name() : modelClass.getSimpleName();
        String keyName = null;
        Field keyField = null;
        for (Class<?> type = modelClass; type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                PrimaryKey primaryKey = field.getAnnotation(PrimaryKey.class);
                Column column = field.getAnnotation(Column.class);
                if (primaryKey != null && keyField == null) {
                    field.setAccessible(true);
                    keyField = field;
                    keyName = primaryKey.name();
                } else if (column != null) {
                    field.setAccessible(true);
                    columns.put(column.name().length() > 0 ? column.name() : field.getName(), field);
                }
            }
        }
        if (keyField == null) {
            throw new IllegalArgumentException(modelClass.getName() + " has no @PrimaryKey field");
        }
        this.primaryKeyName = keyName;
        this.primaryKeyField = keyField;
    }

    public static synchronized TableInfo of(Class<?> modelClass) {
        TableInfo info = infos.get(modelClass);
        if (info == null) {
            info = new TableInfo(modelClass);
            infos.put(modelClass, info);
        }
        return info;
    }

    public String getTableName() {
        return tableName;
    }

    public String getPrimaryKeyName() {
        return primaryKeyName;
    }

    /**
     * The database holding this table; the table is created there if it does not exist yet.
     */
    public synchronized SQLiteDatabase getDatabase() {
        SQLiteDatabase db = ReActiveAndroid.getWritableDatabaseForTable(modelClass);
        if (tableCreatedIn != db) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(tableName)).append(" (")
                    .append(quote(primaryKeyName)).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Map.Entry<String, Field> column : columns.entrySet()) {
                sql.append(", ").append(quote(column.getKey())).append(' ').append(sqlType(column.getValue().getType()));
            }
            db.execSQL(sql.append(')').toString());
            tableCreatedIn = db;
        }
        return db;
    }

    public Long getId(Object model) {
        try {
            return (Long) primaryKeyField.get(model);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public void setId(Object model, Long id) {
        try {
            primaryKeyField.set(model, id);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public ContentValues toContentValues(Object model) {
        ContentValues values = new ContentValues();
        try {
            for (Map.Entry<String, Field> column : columns.entrySet()) {
                Object value = column.getValue().get(model);
                String name = column.getKey();
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof Boolean) {
                    values.put(name, (Boolean) value ? 1 : 0);
                } else if (value instanceof Character || value instanceof Enum) {
                    values.put(name, value instanceof Enum ? ((Enum<?>) value).name() : value.toString());
                } else if (value instanceof Long || value instanceof Integer || value instanceof Short
                        || value instanceof Byte) {
                    values.put(name, ((Number) value).longValue());
                } else if (value instanceof Float || value instanceof Double) {
                    values.put(name, ((Number) value).doubleValue());
                } else if (value instanceof byte[]) {
                    values.put(name, (byte[]) value);
                } else {
                    // Any other type is stored as its toString() text, and fromCursor then sets
                    // the raw string, which fails for a non-String field; this stub applies no
                    // type serializers, which ReActiveAndroid uses for such types as Date.
                    values.put(name, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    /**
     * A new model filled from the cursor's current row.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T> T fromCursor(Cursor cursor) {
        try {
            Constructor<?> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            T model = (T) constructor.newInstance();
            int keyIndex = cursor.getColumnIndex(primaryKeyName);
            if (keyIndex >= 0 && !cursor.isNull(keyIndex)) {
                primaryKeyField.set(model, cursor.getLong(keyIndex));
            }
            for (Map.Entry<String, Field> column : columns.entrySet()) {
                int index = cursor.getColumnIndex(column.getKey());
                if (index < 0) {
                    continue;
                }
                Field field = column.getValue();
                Class<?> type = field.getType();
                if (cursor.isNull(index)) {
                    if (!type.isPrimitive()) {
                        field.set(model, null);
                    }
                } else if (type == long.class || type == Long.class) {
                    field.set(model, cursor.getLong(index));
                } else if (type == int.class || type == Integer.class) {
                    field.set(model, cursor.getInt(index));
                } else if (type == short.class || type == Short.class) {
                    field.set(model, cursor.getShort(index));
                } else if (type == byte.class || type == Byte.class) {
                    field.set(model, (byte) cursor.getInt(index));
                } else if (type == boolean.class || type == Boolean.class) {
                    field.set(model, cursor.getInt(index) != 0);
                } else if (type == double.class || type == Double.class) {
                    field.set(model, cursor.getDouble(index));
                } else if (type == float.class || type == Float.class) {
                    field.set(model, cursor.getFloat(index));
                } else if (type == char.class || type == Character.class) {
                    String text = cursor.getString(index);
                    field.set(model, text.length() > 0 ? text.charAt(0) : '\0');
                } else if (type == byte[].class) {
                    field.set(model, cursor.getBlob(index));
                } else if (type.isEnum()) {
                    field.set(model, Enum.valueOf((Class<? extends Enum>) type, cursor.getString(index)));
                } else {
                    field.set(model, cursor.getString(index));
                }
            }
            return model;
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read a " + modelClass.getName() + " from its row", e);
        }
    }

    /**
     * Binds query arguments with their own SQLite types, so that numbers compare as numbers.
     */
    public static void bindArguments(SQLiteProgram program, Object[] arguments) {
        for (int i = 0; i < arguments.length; i++) {
            Object value = arguments[i];
            int index = i + 1;
            if (value == null) {
                program.bindNull(index);
            } else if (value instanceof Boolean) {
                program.bindLong(index, (Boolean) value ? 1 : 0);
            } else if (value instanceof Long || value instanceof Integer || value instanceof Short
                    || value instanceof Byte) {
                program.bindLong(index, ((Number) value).longValue());
            } else if (value instanceof Float || value instanceof Double) {
                program.bindDouble(index, ((Number) value).doubleValue());
            } else if (value instanceof byte[]) {
                program.bindBlob(index, (byte[]) value);
            } else if (value instanceof Enum) {
                program.bindString(index, ((Enum<?>) value).name());
            } else {
                program.bindString(index, value.toString());
            }
        }
    }

    public static String quote(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }

    private static String sqlType(Class<?> type) {
        if (type == long.class || type == Long.class || type == int.class || type == Integer.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
            return "REAL";
        }
        if (type == byte[].class) {
            return "BLOB";
        }
        return "TEXT";
    }
}
