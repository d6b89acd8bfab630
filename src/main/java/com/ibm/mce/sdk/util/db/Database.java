package com.ibm.mce.sdk.util.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 *  Interface for database templates.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Database {

  public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp.\n" + //
      "5725E28, 5725S01, 5725I03\n" + //
      "\u05B2" + "\u00A9 Copyright Example Corp. 2017, ${YEAR}.\n" + //
      "US Government Users Restricted Rights - Use, duplication or disclosure\n" + //
      "restricted by GSA ADP Schedule Contract with Example Corp.\n\n";

  /**
   *  Provides template generation logic for a column template
   */
  static class ColumnTemplate {
    
    /**
     * Java types are grouped into these kinds; both boxed and primitive forms map to the same
     * kind, and any type not listed falls to OBJECT.
     */
    enum FieldType {
      BOOLEAN,
      BYTE,
      SHORT,
      INTEGER,
      LONG,
      FLOAT,
      DOUBLE,
      NUMBER,
      STRING,
      OBJECT
    };

    private Field field;
    private FieldType fieldType;
    private String index;
    private String name;
    private boolean primaryKey;
    private boolean id;
    private boolean notNull;
    private DatabaseHelper.TypeTemplate typeTemplate;
    private String type;

    /**
     *  Constructor.
     *
     *  @param  field The field that the columnTemplate describes.
     */
    public ColumnTemplate(Field field) {
      // Builds the column description once, from the field's Java type and its Column annotation.
      // The field must carry a Column annotation, or reading its values fails with a
      // NullPointerException.
      this.field = field;

      Class<?> javaType = field.getType();
      if (javaType.equals(Boolean.class) || javaType.equals(boolean.class)) {
        fieldType = FieldType.BOOLEAN;
      } else if (javaType.equals(Byte.class) || javaType.equals(byte.class)) {
        fieldType = FieldType.BYTE;
      } else if (javaType.equals(Short.class) || javaType.equals(short.class)) {
        fieldType = FieldType.SHORT;
      } else if (javaType.equals(Integer.class) || javaType.equals(int.class)) {
        fieldType = FieldType.INTEGER;
      } else if (javaType.equals(Long.class) || javaType.equals(long.class)) {
        fieldType = FieldType.LONG;
      } else if (javaType.equals(Float.class) || javaType.equals(float.class)) {
        fieldType = FieldType.FLOAT;
      } else if (javaType.equals(Double.class) || javaType.equals(double.class)) {
        fieldType = FieldType.DOUBLE;
      } else if (javaType.equals(String.class)) {
        fieldType = FieldType.STRING;
      } else if (javaType.equals(Number.class)) {
        fieldType = FieldType.NUMBER;
      } else {
        // NUMBER and OBJECT columns get no default SQL type below, so without an explicit type or
        // type template their type stays null.
        fieldType = FieldType.OBJECT;
      }
      
      // Made accessible so that private model fields can be read and written through reflection
      // later on.
      field.setAccessible(true);
      Column column = this.field.getAnnotation(Column.class);
      // An empty annotation name means the Java field name is used as the column name.
      name = column.name().isEmpty() ? field.getName() : column.name();
      index = column.index();
      primaryKey = column.primaryKey();
      notNull = column.notNull();
      id = column.id();
      
      // EmptyTypeTemplate is the annotation's default and stands for "no template"; only a real
      // template class is looked up.
      if(column.typeTemplate().equals(DatabaseHelper.TypeTemplate.EmptyTypeTemplate.class) == false) {
        typeTemplate = DatabaseHelper.getTypeTemplate(column.typeTemplate());
      }
      
      // A type template takes priority, so an explicit type() is ignored whenever a template
      // resolves to a non-null value.
      if(typeTemplate == null) {
        if (column.type().isEmpty()) {
          if (fieldType.equals(FieldType.BOOLEAN)) {
            // Booleans and all integral kinds are stored as INTEGER, so a boolean column holds 1
            // or 0, matching how TableSelectionBuilder writes boolean values.
            type = "INTEGER";
          } else if (fieldType.equals(FieldType.BYTE)) {
            type = "INTEGER";
          } else if (fieldType.equals(FieldType.SHORT)) {
            type = "INTEGER";
          } else if (fieldType.equals(FieldType.INTEGER)) {
            type = "INTEGER";
          } else if (fieldType.equals(FieldType.LONG)) {
            type = "INTEGER";
          } else if (fieldType.equals(FieldType.FLOAT)) {
            type = "FLOAT";
          } else if (fieldType.equals(FieldType.DOUBLE)) {
            type = "FLOAT";
          } else if (fieldType.equals(FieldType.STRING)) {
            type = "TEXT";
          }
        } else {
          type = column.type();
        }
      }
    }

    /**
     *  Get the associated field that the columnTemplate describes.
     *
     *  @return The the associated field that the columnTemplate describes.
     */
    public Field getField() {
      return field;
    }

    /**
     *  Get the field type (ie. String, Integer, etc).
     *
     *  @return The field type.
     */
    public FieldType getFieldType() {
      return fieldType;
    }

    /**
     *  Get the indexing type associated with this column
     *
     * @return  The indexing type associated with this column.
     */
    public String getIndex() {
      return index;
    }

    /**
     * Returns the column name.
     *
     * @return The column name.
     */
    public String getName() {
      return name;
    }

    /**
     * Returns the column type.
     *
     * @return The column type.
     */
    public String getType() {
      // When a template is present its column type wins over the stored type, which stays null in
      // that case.
      if(typeTemplate != null) {
        return typeTemplate.getColumnType();
      }
      else {
        return type;
      }
    }
    
    /**
     * Returns the column type template.
     *
     * @return The column type template.
     */
    public DatabaseHelper.TypeTemplate getTypeTemplate() {
      return typeTemplate;
    }

    /**
     * If this is an ID column.
     * 
     * @return True if ID, False otherwise
     */
    public boolean isId() {
      return id;
    }
    
    /**
     * If NOT NULL.
     * 
     * @return True if NOT NULL. False otherwise.
     */
    public boolean isNotNull() {
      return notNull;
    }

    /**
     * If Primary Key.
     * 
     * @return True if Primary Key. False otherwise.
     */
    public boolean isPrimaryKey() {
      return primaryKey;
    }
  }

  /**
   *  Provides template generation logic for a row template
   */
  static class RowTemplate {
    
    /**
     * Row layout taken from the Column-annotated fields declared directly on clazz; inherited
     * fields are not scanned.
     */
    protected Class clazz;
    protected Map<String, ColumnTemplate> columns;
    protected String[] columnNames;

    public RowTemplate(Class clazz) {
      this.clazz = clazz;
      columns = new HashMap<String, ColumnTemplate>();
      Field fields[] = clazz.getDeclaredFields();
      if (fields != null) {
        for (Field field : fields) {
          if (field.getAnnotation(Column.class) != null) {
            ColumnTemplate column = new ColumnTemplate(field);
            // Keyed by column name, so two fields that resolve to the same name keep only the last
            // one seen.
            columns.put(column.getName(), column);
          }
        }
      }

      // The order of columnNames follows HashMap iteration, so it is not the field declaration
      // order and callers must not rely on it.
      int i = 0;
      columnNames = new String[columns.size()];
      for (ColumnTemplate ct : columns.values()) {
        columnNames[i] = ct.getName();
        i++;
      }
    }
    
    public Class getClazz() {
      return clazz;
    }

    /**
     * Returns a list of column names available in this row.
     *
     * @return The list of column names.
     */
    public String[] getColumnNames() {
      return columnNames;
    }

    /**
     * Returns the column template.
     *
     * @return The column template for the given column.
     */
    public ColumnTemplate getColumnTemplate(String column) {
      return columns.get(column);
    }

    /**
     * Return a list of all column templates available in this template.
     *
     * @return A list of all column templates.
     */
    public List<ColumnTemplate> getColumns() {
      // A new list is returned each time; changing it does not change the template.
      return new ArrayList<ColumnTemplate>(columns.values());
    }
  }

  /**
   *  Provides template generation logic for each database table.
   */
  static class TableTemplate extends RowTemplate {
    
    private String name;
    private String[] idColumns;
    
    /**
     * The class must carry a Table annotation, or reading the table name fails with a
     * NullPointerException.
     */
    public TableTemplate(Class clazz) {
      super(clazz);
      Table table = (Table) this.clazz.getAnnotation(Table.class);
      // Without a name in the Table annotation, the table name becomes the fully qualified class
      // name, dots included.
      name = table.name().isEmpty() ? clazz.getName() : table.name();
      
      // The id columns are collected in columnNames order, which is the HashMap order rather than
      // the declaration order.
      List<String> tmpList = new LinkedList<>();
      for(String columnName : columnNames) {
        ColumnTemplate ct = this.getColumnTemplate(columnName);
        if(ct.isId()) {
          tmpList.add(columnName);
        }
      }
      idColumns = tmpList.toArray(new String[tmpList.size()]);
    }
    
    public String[] getIdColumns() {
      return idColumns;
    }

    /**
     * Returns the table name associated with the given template.
     *
     * @return The table name.
     */
    public String getName() {
      return name;
    }
  }

  /**
   *  Provides template generation logic for a database, with its tables and result rows.
   */
  public static class DatabaseTemplate {

    private Class clazz;
    private String name;
    private int version;
    private Map<Class, TableTemplate> tables;
    private Map<Class, RowTemplate> resultRows;

    /**
     * The class must be annotated with Database. Each table class and each result-row class is
     * scanned once here, so a class listed twice gets only one template.
     */
    public DatabaseTemplate(Class clazz) {
      this.clazz = clazz;

      // Get database info
      Database database = (Database) this.clazz.getAnnotation(Database.class);
      name = database.name();
      version = database.version();

      // get table templates
      Class[] tableClazzes = database.tables();
      tables = new HashMap<>();
      for (Class tableClazz : tableClazzes) {
        tables.put(tableClazz, new TableTemplate(tableClazz));
      }

      // Get ResultRow templates
      Class[] resultRowClazzes = database.resultRows();
      resultRows = new HashMap<>();
      for(Class resultRowClazz : resultRowClazzes) {
        resultRows.put(resultRowClazz, new RowTemplate(resultRowClazz));
      }
    }
    
    public Class getClazz() {
      return clazz;
    }
    
    public String getName() {
      return name;
    }
    
    /**
     * Returns null for a class that is not listed in resultRows.
     */
    public RowTemplate getResultRowTemplate(Class clazz) {
      return resultRows.get(clazz);
    }
    
    public List<RowTemplate> getResultRows() {
      return new ArrayList<RowTemplate>(resultRows.values());
    }

    /**
     * Returns null for a class that is not listed in tables.
     */
    public TableTemplate getTableTemplate(Class clazz) {
      return tables.get(clazz);
    }

    public List<TableTemplate> getTables() {
      return new ArrayList<TableTemplate>(tables.values());
    }
    
    public int getVersion() {
      return version;
    }
  }
  
  /**
   *  Annotation for each table field. Used to configure the model.
   */
  @Target(ElementType.FIELD)
  @Retention(RetentionPolicy.RUNTIME)
  static @interface Column {
    public static final String ASC_INDEX = "ASC";
    public static final String DESC_INDEX = "DESC";
    public static final String NO_INDEX = "none";
    
    /** Default index is none, so nothing is created. Other possible values are "ASC" and "DESC" **/
    public abstract String index() default NO_INDEX;

    /** Defaults to the name of the field if not set by the developer **/
    public abstract String name() default "";
    
    /**
     * An empty value means the SQL type is derived from the field's Java type.
     */
    public abstract String type() default "";
    
    public abstract boolean id() default false;
    
    public abstract boolean notNull() default false;

    public abstract boolean primaryKey() default false;
    
    public abstract Class typeTemplate() default DatabaseHelper.TypeTemplate.EmptyTypeTemplate.class;
  }

  /**
   *  Annotation for each table model. Optionally sets the table name.
   */
  @Target(ElementType.TYPE)
  @Retention(RetentionPolicy.RUNTIME)
  static @interface Table {
    public abstract String name() default "";
  }

  /**
   * Defaults to 1 when the annotation does not set it.
   */
  public abstract int version() default 1;

  public abstract String name();

  public abstract Class[] tables();
  
  /**
   * Row classes used only for reading query results; they get column templates but no table name
   * or id columns.
   */
  public abstract Class[] resultRows() default {};
}
