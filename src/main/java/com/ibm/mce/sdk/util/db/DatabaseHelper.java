/*
 * Maps annotated model classes onto SQLite tables through reflection, on top of the platform's
 * SQLiteOpenHelper. A DatabaseTemplate built from a template class supplies the database name,
 * version, tables, columns and result-row layouts, and onCreate turns each table template into
 * CREATE TABLE and CREATE INDEX statements. Callers get per-table ClassAccess objects (insert,
 * update, delete, query) and per-row-type ResultAccess objects (raw SQL mapped to objects), each
 * created once and cached by this helper. Writes copy object fields into ContentValues, and reads
 * copy cursor columns back into fresh instances through createObjectFromRowData. Optional
 * TypeTemplate converters sit between a field's value and the stored value in both directions.
 */
package com.ibm.mce.sdk.util.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ibm.mce.sdk.util.Logger;
import com.ibm.mce.sdk.util.db.Database.ColumnTemplate;
import com.ibm.mce.sdk.util.db.Database.ColumnTemplate.FieldType;
import com.ibm.mce.sdk.util.db.Database.DatabaseTemplate;
import com.ibm.mce.sdk.util.db.Database.RowTemplate;
import com.ibm.mce.sdk.util.db.Database.TableTemplate;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Concrete subclasses pass the class that describes their schema; all table access then goes
 * through getClassAccess and getResultAccess.
 */
public abstract class DatabaseHelper extends SQLiteOpenHelper {

    public static final String COPYRIGHT = "\n" +
            "\n" +
            "Licensed Materials - Property of IBM\n" +
            "5725E28, 5725S01, 5725I03\n" +
            "\u05b2\u00a9 Copyright IBM Corp. 2017, ${YEAR}.\n" +
            "US Government Users Restricted Rights - Use, duplication or disclosure\n" +
            "restricted by GSA ADP Schedule Contract with IBM Corp.\n" +
            "\n";
    public static final String COLUMN_TYPE_TEXT = "TEXT";
    public static final String COLUMN_TYPE_FLOAT = "FLOAT";
    public static final String COLUMN_TYPE_INTEGER = "INTEGER";
    private static final String TAG = "DatabaseHelper";
    /**
     * Both static registries are shared by every helper in the process and are locked on the map
     * itself, so each template class is parsed once and each converter class is instantiated once.
     */
    static final Map<Class, DatabaseTemplate> DATABASE_TEMPLATE_REGISTRY = new HashMap<>();
    static final Map<Class, TypeTemplate> TYPE_TEMPLATES_REGISTRY = new HashMap<>();

    /**
     * These caches belong to one helper instance, so two helpers for the same schema each hold
     * their own access objects. Each map is locked on itself in its getter.
     */
    Map<Class, ClassAccess> classAccessRegistry = new HashMap<>();
    Map<Class, ResultAccess> resultAccessRegistry = new HashMap<>();
    protected DatabaseTemplate template;

    /**
     * The name and version must be known before super() runs, so the static cached getTemplate is
     * called there. Only the first call parses; the later calls return the same cached instance
     * that is then stored in the template field. SQLiteOpenHelper opens the database lazily, so
     * onCreate sees the field already set.
     */
    public DatabaseHelper(Context context, Class databaseTemplate) {
        super(context, getTemplate(databaseTemplate).getName(), null, getTemplate(databaseTemplate).getVersion());
        this.template = getTemplate(databaseTemplate);
    }

    /**
     * Builds one object from the cursor's current row. It uses the no-arg constructor, then sets
     * each template column's field from the column of the same name. Only instantiation and access
     * failures are caught; in that case the method logs and returns null, which callers skip.
     */
    static Object createObjectFromRowData(Cursor cursor, RowTemplate rowTemplate, Class objectClass) {
        Object result = null;

        try {
            result = objectClass.newInstance();
            for (ColumnTemplate columnTemplate : rowTemplate.getColumns()) {
                // The lookup is by name, so a raw query must select every column the row template
                // lists, or getColumnIndexOrThrow throws.
                int index = cursor.getColumnIndexOrThrow(columnTemplate.getName());
                int dataType = cursor.getType(index);
                FieldType fieldType = columnTemplate.getFieldType();

                Object value = null;
                // NULL and BLOB cells match no case and leave value null, so the field is set to
                // null.
                switch (dataType) {
                    case Cursor.FIELD_TYPE_INTEGER:
                        value = cursor.getLong(index);
                        // SQLite stores all integers as 64-bit, so the Long is narrowed to the
                        // field's declared width. BOOLEAN is true only for exactly 1, so a stored
                        // 2 reads back as false. LONG and NUMBER fields keep the Long.
                        if (fieldType == FieldType.BOOLEAN)
                            value = (((Long) value).longValue() == 1 ? true : false);
                        else if (fieldType == FieldType.BYTE) value = ((Long) value).byteValue();
                        else if (fieldType == FieldType.SHORT) value = ((Long) value).shortValue();
                        else if (fieldType == FieldType.INTEGER) value = ((Long) value).intValue();
                        break;
                    case Cursor.FIELD_TYPE_FLOAT:
                        // Read at double precision; only FLOAT fields are narrowed to float.
                        value = cursor.getDouble(index);
                        if (fieldType == FieldType.FLOAT) value = ((Double) value).floatValue();
                        break;
                    case Cursor.FIELD_TYPE_STRING:
                        value = cursor.getString(index);
                        break;
                }

                // A converter only ever sees non-null stored values; the value it returns is what
                // the field receives.
                if (value != null && columnTemplate.getTypeTemplate() != null)
                    value = columnTemplate.getTypeTemplate().fromDbValue(value);

                Logger.d(TAG, "Set field: " + columnTemplate.getName() + ", " + index + ", " + fieldType + ", " + dataType + ", " + value + (value != null ? ", " + value.getClass() : ""));
                columnTemplate.getField().set(result, value);
            }
        } catch (InstantiationException | IllegalAccessException e) {
            Logger.e(TAG, "Failed to generate object from db data", e);
            result = null;
        }

        return result;
    }

    /**
     * Lazily parses and caches a DatabaseTemplate per template class under the registry lock, so
     * concurrent first calls cannot build two templates.
     */
    static DatabaseTemplate getTemplate(Class databaseTemplate) {
        synchronized (DATABASE_TEMPLATE_REGISTRY) {
            DatabaseTemplate result = DATABASE_TEMPLATE_REGISTRY.get(databaseTemplate);
            if (result == null) {
                result = new DatabaseTemplate(databaseTemplate);
                DATABASE_TEMPLATE_REGISTRY.put(databaseTemplate, result);
            }
            return result;
        }
    }

    /**
     * Returns one shared converter per TypeTemplate class, created through its no-arg constructor.
     * If creation fails, null is returned and nothing is cached, so the next call tries again.
     */
    static TypeTemplate getTypeTemplate(Class<? extends TypeTemplate> type) {
        synchronized (TYPE_TEMPLATES_REGISTRY) {
            TypeTemplate result = TYPE_TEMPLATES_REGISTRY.get(type);
            if (result == null) {
                try {
                    result = type.newInstance();
                    TYPE_TEMPLATES_REGISTRY.put(type, result);
                } catch (InstantiationException | IllegalAccessException e) {
                    Logger.e(TAG, "Failed to create type template " + type, e);
                }
            }
            return result;
        }
    }

    /**
     * The three transaction methods delegate to the writable database and follow the platform
     * pattern: beginTransaction, the work, setTransactionSuccessful, then endTransaction (normally
     * in a finally block). If endTransaction runs without setTransactionSuccessful, the work is
     * rolled back.
     */
    public void beginTransaction() {
        getWritableDatabase().beginTransaction();
    }

    /**
     * Table and column names are wrapped in double quotes, so names containing dashes or SQL
     * keywords still work. For a table msgs with an id INTEGER primary key and a text TEXT
     * not-null column, this builds CREATE TABLE IF NOT EXISTS "msgs" ("id" INTEGER PRIMARY KEY,
     * "text" TEXT NOT NULL);
     */
    void createTable(SQLiteDatabase database, TableTemplate tableTemplate) {
        StringBuilder builder = new StringBuilder("CREATE TABLE IF NOT EXISTS \"");
        builder.append(tableTemplate.getName());
        builder.append("\" (");
        List<ColumnTemplate> columns = tableTemplate.getColumns();
        for (int i = 0; i < columns.size(); i++) {
            ColumnTemplate column = columns.get(i);
            builder.append("\"");
            builder.append(column.getName());
            builder.append("\" ");
            builder.append(column.getType());
            if (column.isPrimaryKey()) builder.append(" PRIMARY KEY");
            if (column.isNotNull()) builder.append(" NOT NULL");
            // The separator goes between columns only, never after the last one.
            if (i < columns.size() - 1) builder.append(", ");
        }

        builder.append(");");
        Logger.d(TAG, "SQL: create table " + tableTemplate.getName() + ": " + builder);
        database.execSQL(builder.toString());

        // Indexes are created after the table because CREATE INDEX needs the table to exist. IF
        // NOT EXISTS makes repeated runs harmless.
        for (ColumnTemplate column : columns) {
            String index = column.getIndex();
            // Every column whose index setting is not exactly "none" gets an index, and that
            // includes a null setting. The index is named table-column-idx, for example
            // "msgs-id-idx".
            if (!"none".equals(index)) {
                builder = new StringBuilder("CREATE INDEX IF NOT EXISTS \"");
                builder.append(tableTemplate.getName());
                builder.append("-");
                builder.append(column.getName());
                builder.append("-idx\" ON \"");
                builder.append(tableTemplate.getName());
                builder.append("\" (\"");
                builder.append(column.getName());
                builder.append("\"");
                // Only ASC or DESC is written as a sort order; any other non-"none" value creates
                // a plain index with SQLite's default order.
                if ("ASC".equals(index) || "DESC".equals(index)) {
                    builder.append(" ");
                    builder.append(index);
                }
                builder.append(");");
                Logger.d(TAG, "SQL: create index for " + tableTemplate.getName() + "." + column.getName() + ": " + builder);
                database.execSQL(builder.toString());
            }
        }
    }

    public void endTransaction() {
        getWritableDatabase().endTransaction();
    }

    /**
     * Creates the access object once per access class and reuses it afterwards. The class needs a
     * public constructor taking (DatabaseHelper, TableTemplate), because getConstructor finds only
     * public ones. It must also directly extend ClassAccess with a concrete type argument, since
     * the table is chosen by that argument. On a reflective failure, null is returned and nothing
     * is cached.
     */
    public ClassAccess getClassAccess(Class<? extends ClassAccess> classAccessType) {
        synchronized (classAccessRegistry) {
            ClassAccess result = classAccessRegistry.get(classAccessType);
            if (result == null) {
                try {
                    Constructor<? extends ClassAccess> constructorAccess = classAccessType.getConstructor(DatabaseHelper.class, TableTemplate.class);
                    Type superclass = classAccessType.getGenericSuperclass();
                    // For a class declared as MessageAccess extends ClassAccess<Message>, this
                    // reads Message, which is then used to look up the table template.
                    Class templateClass = (Class) ((ParameterizedType) superclass).getActualTypeArguments()[0];
                    Logger.d(TAG, "Template class is: " + templateClass);
                    TableTemplate tableTemplate = template.getTableTemplate(templateClass);
                    result = constructorAccess.newInstance(this, tableTemplate);
                    classAccessRegistry.put(classAccessType, result);
                } catch (InstantiationException | IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
                    Logger.e(TAG, "Failed to create class access " + classAccessType.getName(), e);
                }
            }
            return result;
        }
    }

    /**
     * An empty result and a result whose first column is not numeric, such as NULL from an
     * aggregate over no rows, both return 0.
     */
    public Number getNumericResult(String sql, String[] selectionArgs) {
        // The cursor is closed in the finally block on every path, including the early returns.
        Cursor cursor = getReadableDatabase().rawQuery(sql, selectionArgs);
        try {
            if (cursor.getCount() == 0) return 0;

            // Only the first column of the first row is read; any other rows and columns are
            // ignored. An INTEGER value comes back as a Long, a FLOAT as a Double, and any other
            // case as an Integer 0.
            cursor.moveToNext();
            int type = cursor.getType(0);
            switch (type) {
                case Cursor.FIELD_TYPE_INTEGER:
                    return cursor.getLong(0);
                case Cursor.FIELD_TYPE_FLOAT:
                    return cursor.getDouble(0);
            }

            return 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Same lazy, cached, reflective creation as getClassAccess, but it requires a (DatabaseHelper,
     * RowTemplate) constructor and resolves a result-row layout instead of a table.
     */
    public ResultAccess getResultAccess(Class<? extends ResultAccess> resultAccessType) {
        synchronized (resultAccessRegistry) {
            ResultAccess result = resultAccessRegistry.get(resultAccessType);
            if (result == null) {
                try {
                    Constructor<? extends ResultAccess> constructorAccess = resultAccessType.getConstructor(DatabaseHelper.class, RowTemplate.class);
                    Type superclass = resultAccessType.getGenericSuperclass();
                    Class templateClass = (Class) ((ParameterizedType) superclass).getActualTypeArguments()[0];
                    RowTemplate rowTemplate = template.getResultRowTemplate(templateClass);
                    Logger.d(TAG, "Template class is: " + templateClass + ", template is " + rowTemplate);
                    result = constructorAccess.newInstance(this, rowTemplate);
                    resultAccessRegistry.put(resultAccessType, result);
                } catch (InstantiationException | IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
                    Logger.e(TAG, "Failed to create result access " + resultAccessType.getName(), e);
                }
            }
            return result;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        for (TableTemplate tableTemplate : template.getTables()) {
            createTable(database, tableTemplate);
        }
    }

    /**
     * Upgrading just re-runs table creation. Because every statement uses IF NOT EXISTS, existing
     * tables and their data are left as they are, while tables and indexes new in this version are
     * created.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        onCreate(sqLiteDatabase);
    }

    public void setTransactionSuccessful() {
        getWritableDatabase().setTransactionSuccessful();
    }

    /**
     * Typed access to one table. T is the mapped class, and template supplies the table's columns,
     * id columns and field handles.
     */
    public static class ClassAccess<T> {
        protected DatabaseHelper databaseHelper;
        protected TableTemplate template;

        public ClassAccess(DatabaseHelper databaseHelper, TableTemplate template) {
            this.databaseHelper = databaseHelper;
            this.template = template;
        }

        /**
         * Builds an equality condition for each id column, joined with and(). Values go through
         * the column's converter so they match what add stored. A field that cannot be read is
         * logged and left out of the condition.
         */
        private TableSelectionBuilder getIdSelection(T object) {
            String[] idColumns = template.getIdColumns();
            TableSelectionBuilder selectionBuilder = new TableSelectionBuilder();
            for (String column : idColumns) {
                ColumnTemplate columnTemplate = template.getColumnTemplate(column);
                try {
                    Object value = getTypeValue(columnTemplate, columnTemplate.getField().get(object));
                    selectionBuilder.and(column, "=", value);
                } catch (IllegalAccessException e) {
                    Logger.e(TAG, "Failed to process column " + column, e);
                }
            }
            return selectionBuilder;
        }

        /**
         * With no converter the value passes through unchanged. When a converter exists it is
         * called even for a null value.
         */
        private Object getTypeValue(ColumnTemplate columnTemplate, Object value) {
            if (columnTemplate.getTypeTemplate() != null) {
                value = columnTemplate.getTypeTemplate().toDbValue(value);
                Logger.d(TAG, "Value is transformed to " + value);
            }
            return value;
        }

        /**
         * Builds one ContentValues row from every template column and inserts it. Null fields
         * become SQL NULL. A field that cannot be read, or whose field type or converter column
         * type is not handled below, is left out of the row, so the column gets its default.
         */
        public void add(T object) {
            Logger.d(TAG, "Adding to db: " + object);

            ContentValues values = new ContentValues();
            for (ColumnTemplate columnTemplate : template.getColumns()) {
                FieldType fieldType = columnTemplate.getFieldType();
                try {
                    Object value = columnTemplate.getField().get(object);

                    // A null field skips conversion entirely and falls through to putNull.
                    if (value != null) {
                        if (columnTemplate.getTypeTemplate() != null) {
                            value = columnTemplate.getTypeTemplate().toDbValue(value);
                            // If the converter returns null, the code falls through to putNull;
                            // otherwise the converter's column type decides how the value is
                            // stored.
                            if (value != null) {
                                String type = columnTemplate.getTypeTemplate().getColumnType();
                                // The literals match COLUMN_TYPE_INTEGER, COLUMN_TYPE_FLOAT and
                                // COLUMN_TYPE_TEXT. For example, a converter returning the Integer
                                // 5 for an INTEGER column stores the long 5.
                                if ("INTEGER".equals(type))
                                    values.put(columnTemplate.getName(), ((Number) value).longValue());
                                else if ("FLOAT".equals(type)) {
                                    // A Float keeps float precision, while any other Number is
                                    // stored as a double.
                                    if (value.getClass().equals(Float.class) || value.getClass().equals(float.class))
                                        values.put(columnTemplate.getName(), ((Number) value).floatValue());
                                    else
                                        values.put(columnTemplate.getName(), ((Number) value).doubleValue());
                                } else if ("TEXT".equals(type))
                                    values.put(columnTemplate.getName(), String.valueOf(value));

                                // This continue skips putNull even when the converter's column
                                // type matched none of the three, which leaves the column out of
                                // the row.
                                continue;
                            }
                        } else {
                            // Booleans are stored as 1 or 0; createObjectFromRowData turns 1 back
                            // into true.
                            if (fieldType == FieldType.BOOLEAN) {
                                int intValue = Boolean.valueOf((Boolean) value).booleanValue() ? 1 : 0;
                                values.put(columnTemplate.getName(), intValue);
                                continue;
                            } else if (fieldType == FieldType.BYTE) {
                                values.put(columnTemplate.getName(), (Byte) value);
                                continue;
                            } else if (fieldType == FieldType.SHORT) {
                                values.put(columnTemplate.getName(), (Short) value);
                                continue;
                            } else if (fieldType == FieldType.INTEGER) {
                                values.put(columnTemplate.getName(), (Integer) value);
                                continue;
                            } else if (fieldType == FieldType.LONG) {
                                values.put(columnTemplate.getName(), (Long) value);
                                continue;
                            } else if (fieldType == FieldType.FLOAT) {
                                values.put(columnTemplate.getName(), (Float) value);
                                continue;
                            } else if (fieldType == FieldType.DOUBLE) {
                                values.put(columnTemplate.getName(), (Double) value);
                                continue;
                            } else if (fieldType == FieldType.STRING) {
                                values.put(columnTemplate.getName(), (String) value);
                                continue;
                            } else if (fieldType == FieldType.NUMBER) {
                                // This branch is reached only when there is no type template, so
                                // the column's own declared type decides how the number is stored.
                                String type = columnTemplate.getType();
                                if ("INTEGER".equals(type))
                                    values.put(columnTemplate.getName(), ((Number) value).longValue());
                                else if ("FLOAT".equals(type))
                                    values.put(columnTemplate.getName(), ((Number) value).floatValue());

                                continue;
                            }
                            // A field type with no branch above is not written at all.
                            continue;
                        }
                    }
                    // Reached for a null field, or for a converter that returned null.
                    values.putNull(columnTemplate.getName());
                } catch (IllegalAccessException e) {
                }
            }

            // SQLiteDatabase.insert returns -1 on failure instead of throwing. The row id is only
            // logged, and add returns nothing.
            long rowId = databaseHelper.getWritableDatabase().insert(template.getName(), null, values);
            Logger.d(TAG, "Insert for " + template.getName() + ": " + values + " -> " + rowId);
        }

        public int delete(TableSelectionBuilder selectionBuilder) {
            return delete(selectionBuilder.getSelection(), selectionBuilder.getSelectionArgs());
        }

        public int delete(T object) {
            TableSelectionBuilder selectionBuilder = getIdSelection(object);
            return delete(selectionBuilder);
        }

        /**
         * A null selection deletes every row in the table, which is how deleteAll works. The
         * return value is the number of rows removed.
         */
        public int delete(String selection, String[] args) {
            int deletedRows = databaseHelper.getWritableDatabase().delete(template.getName(), selection, args);
            Logger.d(TAG, "Deleting class table " + template.getName() + " " + selection + " (" + deletedRows + ")");
            return deletedRows;
        }

        public void deleteAll() {
            delete(null, null);
        }

        /**
         * Only tables with exactly one id column are supported; with a composite key this returns
         * 0 and deletes nothing.
         */
        public int deleteById(Object id) {
            String[] idColumns = template.getIdColumns();
            if (idColumns.length != 1) return 0;

            TableSelectionBuilder builder = new TableSelectionBuilder();
            builder.and(idColumns[0], "=", id);
            return delete(builder);
        }

        /**
         * Runs one DELETE per id and adds up the counts, so ids that match nothing contribute 0.
         */
        public int deleteByIds(List<Object> ids) {
            int deletedRows = 0;
            for (Object id : ids)
                deletedRows += deleteById(id);

            return deletedRows;
        }

        public List<T> getAll(TableSelectionBuilder selectionBuilder, String orderBy) {
            return getAll(selectionBuilder.getSelection(), selectionBuilder.getSelectionArgs(), orderBy);
        }

        public List<T> getAll(TableSelectionBuilder selectionBuilder, String groupBy, String orderBy) {
            return getAll(selectionBuilder.getSelection(), selectionBuilder.getSelectionArgs(), groupBy, orderBy);
        }

        public List<T> getAll(String orderBy) {
            return getAll((String) null, null, orderBy);
        }

        public List<T> getAll(String selection, String[] args, String orderBy) {
            return getAll(selection, args, null, orderBy);
        }

        /**
         * All the getAll overloads end here. The query selects exactly the template's column
         * names, which createObjectFromRowData then looks up by name; HAVING is always null.
         */
        public List<T> getAll(String selection, String[] args, String groupBy, String orderBy) {
            Logger.d(TAG, "getAll: table: " + template.getName() + ", columns: " + Arrays.asList(template.getColumnNames()) + ", selection: " + selection + " args: " + (args != null ? Arrays.asList(args) : "null)"));
            Cursor cursor = databaseHelper.getReadableDatabase().query(template.getName(), template.getColumnNames(), selection, args, groupBy, null, orderBy);
            Logger.d(TAG, "getAll returned " + cursor.getCount() + " results");
            try {
                List<T> results = new LinkedList<>();
                Class classObject = template.getClazz();

                while (cursor.moveToNext()) {
                    // Rows that fail to map come back as null and are dropped, so the list can be
                    // shorter than the cursor's count.
                    T object = (T) createObjectFromRowData(cursor, template, classObject);
                    if (object != null)
                        results.add(object);
                }

                return results;
            } finally {
                cursor.close();
            }
        }

        /**
         * Keys the lookup by the first id column only, so it is meant for single-column keys.
         */
        public T getInstance(Object id) {
            Map<String, Object> map = new HashMap<>();
            map.put(template.getIdColumns()[0], id);
            return getInstance(map);
        }

        /**
         * A missing key in idMap passes null as that column's value. Only the first matching row
         * is returned, or null if none match.
         */
        public T getInstance(Map<String, Object> idMap) {
            String[] idColumns = template.getIdColumns();
            TableSelectionBuilder selectionBuilder = new TableSelectionBuilder();
            for (String column : idColumns) {
                selectionBuilder.and(column, "=", idMap.get(column));
            }

            List<T> results = getAll(selectionBuilder, null);
            if (results.isEmpty())
                return null;

            return results.get(0);
        }

        /**
         * Runs one query per id. Ids with no row are skipped, so the list follows the order of the
         * ids but can be shorter.
         */
        public List<T> getInstances(List<Object> ids) {
            List<T> result = new LinkedList<>();
            for (Object id : ids) {
                T object = getInstance(id);
                if (object != null) result.add(object);
            }
            return result;
        }

        public Number getNumericResult(String function, String column, TableSelectionBuilder selectionBuilder) {
            String selection = null;
            String[] selectionArgs = null;

            if (selectionBuilder != null) {
                selection = selectionBuilder.getSelection();
                selectionArgs = selectionBuilder.getSelectionArgs();
            }

            return getNumericResult(function, column, selection, selectionArgs);
        }

        /**
         * Both the function and the column are written straight into the SQL without quoting. For
         * example, "MAX" and "timestamp" select MAX(timestamp) over the rows that match the
         * selection, or over the whole table when the selection is null. The result is read the
         * same way as in the helper's getNumericResult.
         */
        public Number getNumericResult(String function, String column, String selection, String[] args) {
            String[] fields = new String[]{function + "(" + column + ")"};
            Cursor cursor = databaseHelper.getReadableDatabase().query(template.getName(), fields, selection, args, null, null, null);
            try {
                if (cursor.getCount() == 0) return 0;

                cursor.moveToNext();
                int type = cursor.getType(0);
                switch (type) {
                    case Cursor.FIELD_TYPE_INTEGER:
                        return cursor.getLong(0);
                    case Cursor.FIELD_TYPE_FLOAT:
                        return cursor.getDouble(0);
                }

                return 0;
            } finally {
                cursor.close();
            }
        }

        public int update(T object) {
            return update(object, null);
        }

        public int update(T object, String[] columnsNames) {
            return update(object, columnsNames, null, null);
        }

        public int update(T object, String[] columnsNames, TableSelectionBuilder selectionBuilder) {
            return update(object, columnsNames, selectionBuilder.getSelection(), selectionBuilder.getSelectionArgs());
        }

        /**
         * Writes the chosen columns of object. Without a selection, the row is found by the
         * object's own id fields, so those fields must hold the stored key. The return value is
         * the number of rows changed.
         */
        public int update(T object, String[] columnsNames, String selection, String[] selectionArgs) {
            List<String> columnsList = null;
            if (columnsNames != null) {
                columnsList = Arrays.asList(columnsNames);
            }

            ContentValues values = new ContentValues();
            for (ColumnTemplate columnTemplate : template.getColumns()) {
                // Only the named columns are updated; all columns when no names are given
                boolean process = (columnsList == null) || (columnsList.contains(columnTemplate.getName()));
                if (!process) continue;
                Logger.d(TAG, "Update processing: " + columnTemplate.getName());
                try {
                    Object value = columnTemplate.getField().get(object);
                    // The value's runtime class decides how it is stored, unlike add, which goes
                    // by the declared field type. A converter output whose class is none of those
                    // below is left out of the update.
                    value = getTypeValue(columnTemplate, value);

                    if (value != null) {
                        // Booleans become 1 or 0, the same as in add.
                        if (value instanceof Boolean)
                            values.put(columnTemplate.getName(), (Boolean) value ? 1 : 0);
                        else if (value instanceof Byte)
                            values.put(columnTemplate.getName(), (Byte) value);
                        else if (value instanceof Short)
                            values.put(columnTemplate.getName(), (Short) value);
                        else if (value instanceof Integer)
                            values.put(columnTemplate.getName(), (Integer) value);
                        else if (value instanceof Long)
                            values.put(columnTemplate.getName(), (Long) value);
                        else if (value instanceof Float)
                            values.put(columnTemplate.getName(), (Float) value);
                        else if (value instanceof Double)
                            values.put(columnTemplate.getName(), (Double) value);
                        else if (value instanceof String)
                            values.put(columnTemplate.getName(), (String) value);
                    } else
                        values.putNull(columnTemplate.getName());
                } catch (IllegalAccessException e) {
                    Logger.e(TAG, "Failed to process column " + columnTemplate.getName(), e);
                }
            }

            // Only a null selection falls back to the id match; a non-null selection is used as
            // given, even if it is empty.
            if (selection == null) {
                TableSelectionBuilder selectionBuilder = getIdSelection(object);
                selection = selectionBuilder.getSelection();
                selectionArgs = selectionBuilder.getSelectionArgs();
            }

            Logger.d(TAG, "Update sql for " + template.getName() + ": " + values + ", " + selection + ", " + selectionArgs);
            int updatedRows = databaseHelper.getWritableDatabase().update(template.getName(), values, selection, selectionArgs);
            return updatedRows;
        }
    }

    /**
     * Maps the rows of arbitrary raw SQL onto T using a result-row template, for queries such as
     * joins or aggregates that do not match a single table. The SQL must return columns named as
     * the template expects.
     */
    public static class ResultAccess<T> {
        private DatabaseHelper databaseHelper;
        private RowTemplate template;

        public ResultAccess(DatabaseHelper databaseHelper, RowTemplate rowTemplate) {
            this.databaseHelper = databaseHelper;
            this.template = rowTemplate;
        }

        /**
         * Reads and maps every row, then keeps only the first. Returns null when there are no rows
         * or no row could be mapped.
         */
        public T getResult(String sql, String[] args) {
            List<T> results = getResults(sql, args);

            if (results.isEmpty()) {
                return null;
            }

            return results.get(0);
        }

        /**
         * Each row goes through createObjectFromRowData; rows that fail to map are dropped, so the
         * list can be shorter than the cursor.
         */
        public List<T> getResults(String sql, String[] args) {
            Logger.d(TAG, "Running raw query: " + sql);
            Cursor cursor = databaseHelper.getReadableDatabase().rawQuery(sql, args);
            try {
                List<T> results = new LinkedList<>();
                Class classObject = template.getClazz();

                T object;
                while (cursor.moveToNext()) {
                    object = (T) createObjectFromRowData(cursor, template, classObject);
                    if (object != null)
                        results.add(object);
                }

                return results;
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Converts between a field value of type T and a stored value of type V. getColumnType must
     * return INTEGER, FLOAT or TEXT for add to store the converted value; createTable uses each
     * column template's own declared type.
     */
    public interface TypeTemplate<T, V> {
        /**
         * Every method returns null. With add, a non-null field therefore goes through toDbValue,
         * becomes null and is stored as NULL. On reading, a non-null stored value becomes null.
         */
        class EmptyTypeTemplate implements TypeTemplate<Object, Object> {
            @Override
            public Object fromDbValue(Object dbValue) {
                return null;
            }

            @Override
            public String getColumnType() {
                return null;
            }

            @Override
            public Object toDbValue(Object value) {
                return null;
            }
        }

        T fromDbValue(V dbValue);

        String getColumnType();

        V toDbValue(T value);
    }
}
