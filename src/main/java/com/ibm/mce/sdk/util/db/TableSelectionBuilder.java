/*
 * Builds a SQL selection string and its argument list by chaining conditions with AND or OR.
 * Number and boolean values are written into the text, while any other value becomes a "?"
 * placeholder whose string form is added to the argument list in the same order. A null value
 * turns the condition into "is null" or "is not null".
 */
package com.ibm.mce.sdk.util.db;

import java.util.LinkedList;
import java.util.List;

public class TableSelectionBuilder {

  public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp.\n" + //
      "5725E28, 5725S01, 5725I03\n" + //
      "\u05B2" + "\u00A9 Copyright Example Corp. 2017, ${YEAR}.\n" + //
      "US Government Users Restricted Rights - Use, duplication or disclosure\n" + //
      "restricted by GSA ADP Schedule Contract with Example Corp.\n\n";

  private static final String TAG = "TableSelectionBuilder";

  /** List of arguments used in selection operation. */
  private List<String> selectionArgs;

  /** StringBuilder containing the selection query. */
  private StringBuilder selection;

  public TableSelectionBuilder() {
    selectionArgs = new LinkedList<String>();
    selection = new StringBuilder();
  }

  /**
   * Each call appends one condition, and the connector is added only when text already exists, so
   * the first condition has none. Conditions are joined without parentheses, so and("a","=",1)
   * then or("b","=",null) gives "a = 1 OR b is null".
   */
  protected void add(String opType, String column, String operand, Object value) {
    if (selection.length() > 0) {
      selection.append(" ").append(opType).append(" ");
    }
    selection.append(column).append(" ");

    if (value == null) {
      // Only "=" maps to "is null"; any other operand, such as "<", gives "is not null".
      if (operand.equals("=")) {
        selection.append("is null");
      } else {
        selection.append("is not null");
      }
    } else {
      selection.append(operand).append(" ");

      Class numberClass = value.getClass();
      if ((Byte.class.equals(numberClass) || byte.class.equals(numberClass)
          || Short.class.equals(numberClass) || short.class.equals(numberClass)
          || Integer.class.equals(numberClass) || int.class.equals(numberClass)
          || Long.class.equals(numberClass) || long.class.equals(numberClass)
          || Float.class.equals(numberClass) || float.class.equals(numberClass)
          || Double.class.equals(numberClass) || double.class.equals(numberClass))) {
        selection.append(String.valueOf(value));
      } else if ((Boolean.class.equals(numberClass) || boolean.class.equals(numberClass))) {
        boolean bool = (boolean) value;
        // Booleans are written as 1 or 0, not as true or false.
        selection.append(bool ? "1" : "0");
      } else {
        // Placeholders and selectionArgs entries stay in the same order, so the nth "?" binds to
        // the nth argument.
        selection.append("?");
        selectionArgs.add(String.valueOf(value));
      }
    }
  }

  public void and(String column, String operand, Object value) {
    add("AND", column, operand, value);
  }

  public String getSelection() {
    return selection.toString();
  }

  public String[] getSelectionArgs() {
    // Returns null instead of an empty array when no placeholder was added, for example when only
    // numbers were compared.
    if (selectionArgs.isEmpty() == true) {
      return null;
    }
    return selectionArgs.toArray(new String[selectionArgs.size()]);
  }

  public void or(String column, String operand, Object value) {
    add("OR", column, operand, value);
  }
}
