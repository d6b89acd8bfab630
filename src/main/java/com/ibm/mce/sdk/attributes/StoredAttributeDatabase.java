/*
 * Keeps a local table, keyed by attribute key, of each attribute's JSON and uses it to trim
 * attribute payloads. filterAttributesData drops attributes whose JSON matches the stored row, and
 * filterAttributesKeysData drops delete keys that have no stored row. Both return null when
 * nothing is left and return the input unchanged when it cannot be parsed. storeAttribute and
 * storeAttributes insert or update rows, and deleteAttribute removes them. All access goes through
 * one Helper, created lazily by getHelper, whose StoredAttributesAccess reaches the
 * stored_attributes table.
 */
package com.ibm.mce.sdk.attributes;

import android.content.Context;

import com.ibm.mce.sdk.api.attribute.Attribute;
import com.ibm.mce.sdk.util.Logger;
import com.ibm.mce.sdk.util.db.Database;
import com.ibm.mce.sdk.util.db.DatabaseHelper;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Database(name="mce.attributes", tables={com.ibm.mce.sdk.attributes.StoredAttributeDatabase.StoredAttribute.class})
public class StoredAttributeDatabase
{
  public static final String ATTRIBUTE_JSON_COLUMN = "attributeJSON";
  public static final String KEY_COLUMN = "key";
  private static final String TAG = "StoredAttributeDatabase";
  // Created on the first getHelper call and then reused; any Context passed to later calls is not
  // used.
  private static Helper instance;
  public final String COPYRIGHT = "\n\nLicensed Materials - Property of IBM\n5725E28, 5725S01, 5725I03\n\u05b2\u00a9 Copyright IBM Corp. 2017, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with IBM Corp.\n\n";
  
  @Database.Table(name="stored_attributes")
  public static class StoredAttribute
  {
    @Database.Column(id=true, name="key")
    protected String key;
    @Database.Column(name="attributeJSON")
    protected String attributeJSON;
    
    public StoredAttribute() {}
    
    public StoredAttribute(String key, String attributeJSON)
    {
      this.key = key;
      this.attributeJSON = attributeJSON;
    }
    
    public String getAttributeJSON()
    {
      return this.attributeJSON;
    }
    
    public String getKey()
    {
      return this.key;
    }
    
    public void setAttributeJSON(String json)
    {
      this.attributeJSON = json;
    }
    
    public void setKey(String key)
    {
      this.key = key;
    }
    
    public String toString()
    {
      return "StoredAttributeDatabase{key='" + this.key + "', attributeJSON='" + this.attributeJSON + "'}";
    }
  }
  
  public static class Helper
    extends DatabaseHelper
  {
    /**
     * Updates write only the JSON column; the key column is the row id and is left as it is.
     */
    public static final String[] UPDATE_COLUNMS = { "attributeJSON" };
    
    public Helper(Context context)
    {
      super(context, StoredAttributeDatabase.class);
    }
    
    /**
     * Checks that every top-level key of JSON1 has an equal value in JSON2; keys found only in
     * JSON2 are ignored. So {"key":"a","value":1} against {"key":"a","value":1,"t":2} gives true,
     * while the reverse order gives false. Two nulls count as equal, and one null against a
     * non-null does not. Throws JSONException when a non-null string does not parse.
     */
    private boolean compareJSON(String JSON1, String JSON2)
      throws JSONException
    {
      Logger.d(TAG, "Comparing JSON: " + JSON1 + " , " + JSON2);
      if (JSON1 != null)
      {
        JSONObject json = new JSONObject(JSON1);
        if (JSON2 != null)
        {
          JSONObject jsonObj2 = new JSONObject(JSON2);
          Iterator<String> iterator = json.keys();
          while (iterator.hasNext())
          {
            String key = iterator.next();
            if (!json.get(key).equals(jsonObj2.opt(key)))
            {
              Logger.d(TAG, "Missmatch on key " + key + ". Returning false");
              return false;
            }
          }
          Logger.d(TAG, "All keys match. Return true");
          return true;
        }
        Logger.d(TAG, "JSON2 is null. Return false");
        return false;
      }
      if (JSON2 != null)
      {
        Logger.d(TAG, "JSON1 is null. Return false");
        return false;
      }
      Logger.d(TAG, "Both JSON! & JSON2 are null. Return true");
      return true;
    }
    
    public void clear()
    {
      Logger.d(TAG, "Clearing stored attributes data");
      getStoredAttributesAccess().deleteAll();
    }
    
    public void deleteAttribute(String key)
    {
      // Only the key is filled in; it is the table's id column, and the JSON is left null.
      StoredAttributeDatabase.StoredAttribute attribute = new StoredAttributeDatabase.StoredAttribute(key, null);
      getStoredAttributesAccess().delete(attribute);
    }
    
    /**
     * Deletes key by key, so an exception partway through leaves the earlier keys already deleted.
     */
    public void deleteAttribute(JSONArray attributes)
      throws JSONException
    {
      for (int i = 0; i < attributes.length(); i++) {
        deleteAttribute(attributes.getString(i));
      }
    }
    
    public List<StoredAttributeDatabase.StoredAttribute> getAllStoredAttributes()
    {
      return getStoredAttributesAccess().getAll("");
    }
    
    public StoredAttributesAccess getStoredAttributesAccess()
    {
      return (StoredAttributesAccess)getClassAccess(StoredAttributesAccess.class);
    }
    
    public boolean hasKey(String key)
    {
      return getStoredAttributesAccess().getInstance(key) != null;
    }
    
    /**
     * Returns true, meaning keep the attribute, when there is no row for its key, when its JSON
     * differs, or when conversion or parsing fails. The new attribute's JSON is the first argument
     * to compareJSON, so only its own fields are checked against the stored row.
     */
    public boolean isUpdated(Attribute attribute)
    {
      StoredAttributeDatabase.StoredAttribute storedAttribute = getStoredAttributesAccess().getInstance(attribute.getKey());
      if (storedAttribute == null) {
        return true;
      }
      String newJSON;
      boolean b;
      try
      {
        newJSON = AttributeJson.toJSON(attribute).toString();
        b = compareJSON(newJSON, storedAttribute.getAttributeJSON());
        return !b;
      }
      catch (JSONException e)
      {
        return true;
      }
    }
    
    public void storeAttribute(Attribute newAttribute)
    {
      StoredAttributesAccess access = getStoredAttributesAccess();
      StoredAttributeDatabase.StoredAttribute storedAttribute = new StoredAttributeDatabase.StoredAttribute();
      storedAttribute.setKey(newAttribute.getKey());
      try
      {
        storedAttribute.setAttributeJSON(AttributeJson.toJSON(newAttribute).toString());
      }
      catch (JSONException e)
      {
        // When the attribute cannot be turned into JSON, nothing is written and any existing row
        // for the key keeps its old JSON.
        return;
      }
      // A new row is added only for an unknown key; an existing key has its row updated.
      if (!hasKey(newAttribute.getKey())) {
        access.add(storedAttribute);
      } else {
        access.update(storedAttribute, UPDATE_COLUNMS);
      }
    }
    
    public void storeAttributes(JSONArray attributes)
      throws JSONException
    {
      StoredAttributesAccess access = getStoredAttributesAccess();
      for (int i = 0; i < attributes.length(); i++)
      {
        JSONObject jsonObject = attributes.getJSONObject(i);
        // Each element must be an object with a key field; the whole element JSON becomes the
        // stored value. An element that breaks this throws and ends the loop, and rows already
        // written for earlier elements are kept.
        String key = jsonObject.getString(AttributeJson.Key.key.name());
        StoredAttributeDatabase.StoredAttribute storedAttribute = new StoredAttributeDatabase.StoredAttribute(key, jsonObject.toString());
        if (!hasKey(key)) {
          access.add(storedAttribute);
        } else {
          access.update(storedAttribute, UPDATE_COLUNMS);
        }
      }
    }
  }
  
  public static class StoredAttributesAccess
    extends DatabaseHelper.ClassAccess<StoredAttributeDatabase.StoredAttribute>
  {
    public StoredAttributesAccess(DatabaseHelper helper, Database.TableTemplate table)
    {
      super(helper, table);
    }
  }
  
  public static void clear(Context context)
  {
    getHelper(context).clear();
  }
  
  public static String filterAttributesData(Context context, String jsonstr)
  {
    String TAG = StoredAttributeDatabase.class.getSimpleName();
    try
    {
      Logger.d(TAG, "Filtering attributes: " + jsonstr);
      JSONObject json = new JSONObject(jsonstr);
      // The payload must hold an attributes array; if it does not, or the input does not parse,
      // control goes to the catch below.
      List<Attribute> attributes = AttributeJson.fromJSONArray(json.getJSONArray("attributes"));
      List<Attribute> filteredAttributes = new LinkedList<Attribute>();
      Helper helper = getHelper(context);
      for (Attribute attribute : attributes) {
        // For example, if the stored row for a holds the same JSON and there is no row for b, only
        // b passes, and the attributes array is replaced by [b].
        if (helper.isUpdated(attribute)) {
          filteredAttributes.add(attribute);
        }
      }
      if (!filteredAttributes.isEmpty())
      {
        json.put("attributes", AttributeJson.toJSONArray(filteredAttributes));
        Logger.d(TAG, "After filter: " + json.toString());
        return json.toString();
      }
      // Null means every attribute matched its stored copy, so nothing is left in the payload.
      return null;
    }
    catch (JSONException e)
    {
      Logger.e(TAG, "Failed to filter attributes: " + jsonstr, e);
    }
    // On a JSON failure the original string is returned, so the payload passes through unfiltered.
    return jsonstr;
  }
  
  public static String filterAttributesKeysData(Context context, String jsonstr)
  {
    String TAG = StoredAttributeDatabase.class.getSimpleName();
    try
    {
      Logger.d(TAG, "Filtering attributes keys: " + jsonstr);
      JSONObject json = new JSONObject(jsonstr);
      JSONArray keysArray = json.getJSONArray("keys");
      Helper helper = getHelper(context);
      JSONArray filteredKeysArr = new JSONArray();
      for (int i = 0; i < keysArray.length(); i++)
      {
        String key = keysArray.getString(i);
        // Only keys that have a stored row are kept; a delete for a key that was never stored is
        // dropped.
        if (helper.hasKey(key)) {
          filteredKeysArr.put(key);
        }
      }
      if (filteredKeysArr.length() > 0)
      {
        json.put("keys", filteredKeysArr);
        Logger.d(TAG, "After keys filter: " + json.toString());
        return json.toString();
      }
    }
    catch (JSONException e)
    {
      Logger.e(TAG, "Failed to filter attributes: " + jsonstr, e);
      return jsonstr;
    }
    // Reached when no requested key has a stored row; an empty keys array also ends here.
    return null;
  }
  
  // Returns the one shared Helper, building it from the Context given on the first call.
  public static Helper getHelper(Context context)
  {
    if (instance == null) {
      instance = new Helper(context);
    }
    return instance;
  }
}
