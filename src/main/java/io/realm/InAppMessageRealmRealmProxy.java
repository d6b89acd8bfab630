/*
 * Maps each InAppMessageRealm object onto one row of the "class_InAppMessageRealm" table, with two
 * link-list columns pointing into the Rule and ActionRealm tables. initTable creates the table if
 * it is missing, and validateTable checks an existing one. validateTable also fills the static
 * column-index fields, which every instance getter and setter reads. It must therefore run before
 * any accessor is used; until then every index is 0 and all accessors would address the first
 * column. The JSON factories, copyOrUpdate, copy and update create or overwrite rows and recurse
 * into the Rule and ActionRealm proxies. They pass along one shared cache that maps each source
 * object to its managed proxy. equals and hashCode identify an object by Realm path, table name
 * and row index, not by field values.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.ibm.mce.sdk.plugin.inapp.ActionRealm;
import com.ibm.mce.sdk.plugin.inapp.InAppMessageRealm;
import com.ibm.mce.sdk.plugin.inapp.Rule;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnType;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.LinkView;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;
import io.realm.internal.android.JsonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A managed view over one table row: the inherited realm and row fields say which row, and each
 * overridden accessor reads or writes that row instead of a Java field.
 */
public class InAppMessageRealmRealmProxy extends InAppMessageRealm
    implements RealmObjectProxy {

    /**
     * Column positions resolved by validateTable. They are static, so they are shared by every
     * proxy instance and are only correct for the table layout most recently validated.
     */
    private static long INDEX_ACTIONS;
    private static long INDEX_ATTRIBUTION;
    private static long INDEX_EXPIRATIONDATE;
    private static long INDEX_ID;
    private static long INDEX_MAILINGID;
    private static long INDEX_MAXVIEWS;
    private static long INDEX_RULES;
    private static long INDEX_TEMPLATECONTENT;
    private static long INDEX_TEMPLATENAME;
    private static long INDEX_TRIGGERDATE;
    /**
     * Field name to column position, rebuilt on each validateTable call; getColumnIndices returns
     * null until the first call.
     */
    private static Map<String, Long> columnIndices;
    /**
     * The order here matches the order in which initTable adds the columns. validateTable iterates
     * this list to require every field to be present.
     */
    private static final List<String> FIELD_NAMES;

    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("id");
        fieldNames.add("expirationDate");
        fieldNames.add("rules");
        fieldNames.add("maxViews");
        fieldNames.add("templateName");
        fieldNames.add("templateContent");
        fieldNames.add("attribution");
        fieldNames.add("mailingId");
        fieldNames.add("actions");
        fieldNames.add("triggerDate");
        // Wrapped as unmodifiable so callers of getFieldNames cannot change the set of fields that
        // validateTable requires.
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    @Override
    public int getId() {
        realm.checkIfValid();
        // The column holds a long, and the cast keeps only the low 32 bits. For example, a stored
        // 4294967297 reads back as 1.
        return (int) row.getLong(INDEX_ID);
    }

    @Override
    public void setId(int value) {
        realm.checkIfValid();
        row.setLong(INDEX_ID, value);
    }

    @Override
    public Date getExpirationDate() {
        realm.checkIfValid();
        return row.getDate(INDEX_EXPIRATIONDATE);
    }

    @Override
    public void setExpirationDate(Date value) {
        realm.checkIfValid();
        row.setDate(INDEX_EXPIRATIONDATE, value);
    }

    @Override
    public RealmList<Rule> getRules() {
        // Each call builds a fresh wrapper over the row's live link list, so items added through
        // any returned wrapper land in the same stored list.
        return new RealmList<Rule>(Rule.class, row.getLinkList(INDEX_RULES), realm);
    }

    @Override
    public void setRules(RealmList<Rule> value) {
        LinkView links = row.getLinkList(INDEX_RULES);
        // A null argument returns before the clear below, so the existing links stay untouched
        // rather than being emptied.
        if (value == null) {
            return;
        }
        links.clear();
        for (Iterator<Rule> iterator = value.iterator(); iterator.hasNext();) {
            // Items are linked by their row index, so each element must already be a managed
            // object whose row lives in the Rule table.
            RealmObject linkedObject = (RealmObject) iterator.next();
            links.add(linkedObject.row.getIndex());
        }
    }

    @Override
    public int getMaxViews() {
        realm.checkIfValid();
        // Same 32-bit truncation as getId applies to the stored long.
        return (int) row.getLong(INDEX_MAXVIEWS);
    }

    @Override
    public void setMaxViews(int value) {
        realm.checkIfValid();
        row.setLong(INDEX_MAXVIEWS, value);
    }

    @Override
    public String getTemplateName() {
        realm.checkIfValid();
        return row.getString(INDEX_TEMPLATENAME);
    }

    @Override
    public void setTemplateName(String value) {
        realm.checkIfValid();
        row.setString(INDEX_TEMPLATENAME, value);
    }

    @Override
    public String getTemplateContent() {
        realm.checkIfValid();
        return row.getString(INDEX_TEMPLATECONTENT);
    }

    @Override
    public void setTemplateContent(String value) {
        realm.checkIfValid();
        row.setString(INDEX_TEMPLATECONTENT, value);
    }

    @Override
    public String getAttribution() {
        realm.checkIfValid();
        return row.getString(INDEX_ATTRIBUTION);
    }

    @Override
    public void setAttribution(String value) {
        realm.checkIfValid();
        row.setString(INDEX_ATTRIBUTION, value);
    }

    @Override
    public String getMailingId() {
        realm.checkIfValid();
        return row.getString(INDEX_MAILINGID);
    }

    @Override
    public void setMailingId(String value) {
        realm.checkIfValid();
        row.setString(INDEX_MAILINGID, value);
    }

    @Override
    public RealmList<ActionRealm> getActions() {
        // Like getRules, a new wrapper over the same live link list on every call.
        return new RealmList<ActionRealm>(ActionRealm.class, row.getLinkList(INDEX_ACTIONS), realm);
    }

    @Override
    public void setActions(RealmList<ActionRealm> value) {
        LinkView links = row.getLinkList(INDEX_ACTIONS);
        // Null leaves the current action links as they are; only a non-null list replaces them.
        if (value == null) {
            return;
        }
        links.clear();
        for (Iterator<ActionRealm> iterator = value.iterator(); iterator.hasNext();) {
            // Linking by row index requires each element to be a managed ActionRealm row.
            RealmObject linkedObject = (RealmObject) iterator.next();
            links.add(linkedObject.row.getIndex());
        }
    }

    @Override
    public Date getTriggerDate() {
        realm.checkIfValid();
        return row.getDate(INDEX_TRIGGERDATE);
    }

    @Override
    public void setTriggerDate(Date value) {
        realm.checkIfValid();
        row.setDate(INDEX_TRIGGERDATE, value);
    }

    /**
     * Returns the existing table without inspecting its columns when it is already present;
     * checking an existing layout is validateTable's job.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_InAppMessageRealm")) {
            Table table = transaction.getTable("class_InAppMessageRealm");
            table.addColumn(ColumnType.INTEGER, "id");
            table.addColumn(ColumnType.DATE, "expirationDate");
            // The target table must exist before addColumnLink can point the rules column at it,
            // so it is initialised first when absent.
            if (!transaction.hasTable("class_Rule")) {
                RuleRealmProxy.initTable(transaction);
            }
            table.addColumnLink(ColumnType.LINK_LIST, "rules", transaction.getTable("class_Rule"));
            table.addColumn(ColumnType.INTEGER, "maxViews");
            table.addColumn(ColumnType.STRING, "templateName");
            table.addColumn(ColumnType.STRING, "templateContent");
            table.addColumn(ColumnType.STRING, "attribution");
            table.addColumn(ColumnType.STRING, "mailingId");
            // Same ordering requirement for the actions link target.
            if (!transaction.hasTable("class_ActionRealm")) {
                ActionRealmRealmProxy.initTable(transaction);
            }
            table.addColumnLink(ColumnType.LINK_LIST, "actions", transaction.getTable("class_ActionRealm"));
            table.addColumn(ColumnType.DATE, "triggerDate");
            // id gets both a search index and the primary-key role; validateTable later rejects a
            // table lacking either.
            table.addSearchIndex(table.getColumnIndex("id"));
            table.setPrimaryKey("id");
            return table;
        }
        return transaction.getTable("class_InAppMessageRealm");
    }

    /**
     * Throws RealmMigrationNeededException at the first mismatch it finds. A successful run leaves
     * columnIndices and every INDEX_ field pointing at the current layout.
     */
    public static void validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_InAppMessageRealm")) {
            throw new RealmMigrationNeededException(transaction.getPath(),
                    "The InAppMessageRealm class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_InAppMessageRealm");
        // The count must be exactly 10, so a table with extra columns fails as well as one with
        // missing columns.
        if (table.getColumnCount() != 10L) {
            throw new RealmMigrationNeededException(transaction.getPath(),
                    "Field count does not match - expected 10 but was " + table.getColumnCount());
        }
        Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
        // Reading columns 0 to 9 relies on the count check above having confirmed that there are
        // exactly ten.
        for (long i = 0L; i < 10L; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }
        columnIndices = new HashMap<String, Long>();
        for (String fieldName : getFieldNames()) {
            long columnIndex = table.getColumnIndex(fieldName);
            // getColumnIndex reports -1 for an absent name, which stops validation on the first
            // field not found.
            if (columnIndex == -1L) {
                throw new RealmMigrationNeededException(transaction.getPath(),
                        "Field '" + fieldName + "' not found for type InAppMessageRealm");
            }
            columnIndices.put(fieldName, columnIndex);
        }
        // These assignments run before the type checks below. A later type mismatch therefore
        // still leaves the indices updated from this table.
        INDEX_ID = table.getColumnIndex("id");
        INDEX_EXPIRATIONDATE = table.getColumnIndex("expirationDate");
        INDEX_RULES = table.getColumnIndex("rules");
        INDEX_MAXVIEWS = table.getColumnIndex("maxViews");
        INDEX_TEMPLATENAME = table.getColumnIndex("templateName");
        INDEX_TEMPLATECONTENT = table.getColumnIndex("templateContent");
        INDEX_ATTRIBUTION = table.getColumnIndex("attribution");
        INDEX_MAILINGID = table.getColumnIndex("mailingId");
        INDEX_ACTIONS = table.getColumnIndex("actions");
        INDEX_TRIGGERDATE = table.getColumnIndex("triggerDate");

        if (!columnTypes.containsKey("id")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'id'");
        }
        if (columnTypes.get("id") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'id'");
        }
        // The primary key must be the id column itself, not merely some integer column.
        if (table.getPrimaryKey() != table.getColumnIndex("id")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Primary key not defined for field 'id'");
        }
        if (!table.hasSearchIndex(table.getColumnIndex("id"))) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Index not defined for field 'id'");
        }
        if (!columnTypes.containsKey("expirationDate")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'expirationDate'");
        }
        if (columnTypes.get("expirationDate") != ColumnType.DATE) {
            throw new RealmMigrationNeededException(transaction.getPath(),
                    "Invalid type 'Date' for field 'expirationDate'");
        }
        if (!columnTypes.containsKey("rules")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'rules'");
        }
        if (columnTypes.get("rules") != ColumnType.LINK_LIST) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'Rule' for field 'rules'");
        }
        if (!transaction.hasTable("class_Rule")) {
            throw new RealmMigrationNeededException(transaction.getPath(),
                    "Missing class 'class_Rule' for field 'rules'");
        }
        Table ruleTable = transaction.getTable("class_Rule");
        // The link target is compared by schema with hasSameSchema rather than by table name.
        if (!table.getLinkTarget(INDEX_RULES).hasSameSchema(ruleTable)) {
            throw new RealmMigrationNeededException(transaction.getPath(),
                    "Invalid RealmList type for field 'rules': '" + table.getLinkTarget(INDEX_RULES).getName()
                    + "' expected - was '" + ruleTable.getName() + "'");
        }
        if (!columnTypes.containsKey("maxViews")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'maxViews'");
        }
        if (columnTypes.get("maxViews") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'maxViews'");
        }
        if (!columnTypes.containsKey("templateName")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'templateName'");
        }
        if (columnTypes.get("templateName") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(),
                    "Invalid type 'String' for field 'templateName'");
        }
        if (!columnTypes.containsKey("templateContent")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'templateContent'");
        }
        if (columnTypes.get("templateContent") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(),
                    "Invalid type 'String' for field 'templateContent'");
        }
        if (!columnTypes.containsKey("attribution")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'attribution'");
        }
        if (columnTypes.get("attribution") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(),
                    "Invalid type 'String' for field 'attribution'");
        }
        if (!columnTypes.containsKey("mailingId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'mailingId'");
        }
        if (columnTypes.get("mailingId") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(),
                    "Invalid type 'String' for field 'mailingId'");
        }
        if (!columnTypes.containsKey("actions")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'actions'");
        }
        if (columnTypes.get("actions") != ColumnType.LINK_LIST) {
            throw new RealmMigrationNeededException(transaction.getPath(),
                    "Invalid type 'ActionRealm' for field 'actions'");
        }
        if (!transaction.hasTable("class_ActionRealm")) {
            throw new RealmMigrationNeededException(transaction.getPath(),
                    "Missing class 'class_ActionRealm' for field 'actions'");
        }
        Table actionTable = transaction.getTable("class_ActionRealm");
        // The actions link target must have the same schema as the ActionRealm table.
        if (!table.getLinkTarget(INDEX_ACTIONS).hasSameSchema(actionTable)) {
            throw new RealmMigrationNeededException(transaction.getPath(),
                    "Invalid RealmList type for field 'actions': '" + table.getLinkTarget(INDEX_ACTIONS).getName()
                    + "' expected - was '" + actionTable.getName() + "'");
        }
        if (!columnTypes.containsKey("triggerDate")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'triggerDate'");
        }
        if (columnTypes.get("triggerDate") != ColumnType.DATE) {
            throw new RealmMigrationNeededException(transaction.getPath(),
                    "Invalid type 'Date' for field 'triggerDate'");
        }
    }

    public static String getTableName() {
        return "class_InAppMessageRealm";
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    public static Map<String, Long> getColumnIndices() {
        return columnIndices;
    }

    /**
     * With update true and a non-null id, reuses the row already holding that primary key;
     * otherwise a new object is created. Keys that are absent or null leave numeric, date and list
     * fields unchanged, while string keys present with null become "". Example:
     * {"id":5,"templateName":null} with update true and row 5 existing reuses row 5, sets
     * templateName to "", and keeps every other column.
     */
    public static InAppMessageRealm createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        InAppMessageRealm obj = null;
        if (update) {
            Table table = realm.getTable(InAppMessageRealm.class);
            long pkColumnIndex = table.getPrimaryKey();
            // org.json's isNull is also true for a missing key, so an object without id skips the
            // lookup and falls through to creation.
            if (!json.isNull("id")) {
                long rowIndex = table.findFirstLong(pkColumnIndex, json.getLong("id"));
                if (rowIndex != -1L) {
                    obj = new InAppMessageRealmRealmProxy();
                    obj.realm = realm;
                    obj.row = table.getUncheckedRow(rowIndex);
                }
            }
        }
        if (obj == null) {
            // The object is created before its id is assigned; setId below writes the key from the
            // JSON.
            obj = realm.createObject(InAppMessageRealm.class);
        }
        if (!json.isNull("id")) {
            obj.setId(json.getInt("id"));
        }
        if (!json.isNull("expirationDate")) {
            // A string timestamp is parsed by JsonUtils.stringToDate; any other value is read as
            // milliseconds since the epoch.
            Object timestamp = json.get("expirationDate");
            if (timestamp instanceof String) {
                obj.setExpirationDate(JsonUtils.stringToDate((String) timestamp));
            } else {
                obj.setExpirationDate(new Date(json.getLong("expirationDate")));
            }
        }
        if (!json.isNull("rules")) {
            // The existing links are cleared first, so the JSON array replaces the list instead of
            // appending to it.
            obj.getRules().clear();
            JSONArray array = json.getJSONArray("rules");
            for (int i = 0; i < array.length(); i++) {
                // Each nested rule follows the same update flag, so it may also reuse an existing
                // Rule row.
                Rule item = RuleRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                obj.getRules().add(item);
            }
        }
        if (!json.isNull("maxViews")) {
            obj.setMaxViews(json.getInt("maxViews"));
        }
        // Uses has() rather than isNull(), so an explicit null is distinguished from a missing
        // key: null stores "", absence leaves the value alone.
        if (json.has("templateName")) {
            if (json.isNull("templateName")) {
                obj.setTemplateName("");
            } else {
                obj.setTemplateName(json.getString("templateName"));
            }
        }
        if (json.has("templateContent")) {
            if (json.isNull("templateContent")) {
                obj.setTemplateContent("");
            } else {
                obj.setTemplateContent(json.getString("templateContent"));
            }
        }
        if (json.has("attribution")) {
            if (json.isNull("attribution")) {
                obj.setAttribution("");
            } else {
                obj.setAttribution(json.getString("attribution"));
            }
        }
        if (json.has("mailingId")) {
            if (json.isNull("mailingId")) {
                obj.setMailingId("");
            } else {
                obj.setMailingId(json.getString("mailingId"));
            }
        }
        if (!json.isNull("actions")) {
            // Replaces the action links wholesale, each item created or updated by
            // ActionRealmRealmProxy with the same flag.
            obj.getActions().clear();
            JSONArray array = json.getJSONArray("actions");
            for (int i = 0; i < array.length(); i++) {
                ActionRealm item = ActionRealmRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                obj.getActions().add(item);
            }
        }
        if (!json.isNull("triggerDate")) {
            Object timestamp = json.get("triggerDate");
            if (timestamp instanceof String) {
                obj.setTriggerDate(JsonUtils.stringToDate((String) timestamp));
            } else {
                obj.setTriggerDate(new Date(json.getLong("triggerDate")));
            }
        }
        return obj;
    }

    /**
     * Always creates a new object, with no primary-key lookup. Each name/value pair is consumed in
     * one pass, and unknown keys are skipped.
     */
    public static InAppMessageRealm createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        InAppMessageRealm obj = realm.createObject(InAppMessageRealm.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // When id or another numeric, date or list key carries null, the combined condition
            // fails. No later name matches either, so the null is consumed by the skipValue in the
            // final branch.
            if (name.equals("id") && reader.peek() != JsonToken.NULL) {
                obj.setId(reader.nextInt());
            } else if (name.equals("expirationDate") && reader.peek() != JsonToken.NULL) {
                if (reader.peek() == JsonToken.NUMBER) {
                    long timestamp = reader.nextLong();
                    // Only non-negative numbers are stored. -1 or lower leaves the date unset,
                    // while 0 stores the epoch.
                    if (timestamp > -1) {
                        obj.setExpirationDate(new Date(timestamp));
                    }
                } else {
                    obj.setExpirationDate(JsonUtils.stringToDate(reader.nextString()));
                }
            } else if (name.equals("rules") && reader.peek() != JsonToken.NULL) {
                // The new object starts with an empty list, so nested rules are appended without
                // clearing. Each nested call reads one whole object from the stream.
                reader.beginArray();
                while (reader.hasNext()) {
                    Rule item = RuleRealmProxy.createUsingJsonStream(realm, reader);
                    obj.getRules().add(item);
                }
                reader.endArray();
            } else if (name.equals("maxViews") && reader.peek() != JsonToken.NULL) {
                obj.setMaxViews(reader.nextInt());
            } else if (name.equals("templateName")) {
                if (reader.peek() == JsonToken.NULL) {
                    // The null token still has to be consumed, hence skipValue after storing "".
                    obj.setTemplateName("");
                    reader.skipValue();
                } else {
                    obj.setTemplateName(reader.nextString());
                }
            } else if (name.equals("templateContent")) {
                if (reader.peek() == JsonToken.NULL) {
                    obj.setTemplateContent("");
                    reader.skipValue();
                } else {
                    obj.setTemplateContent(reader.nextString());
                }
            } else if (name.equals("attribution")) {
                if (reader.peek() == JsonToken.NULL) {
                    obj.setAttribution("");
                    reader.skipValue();
                } else {
                    obj.setAttribution(reader.nextString());
                }
            } else if (name.equals("mailingId")) {
                if (reader.peek() == JsonToken.NULL) {
                    obj.setMailingId("");
                    reader.skipValue();
                } else {
                    obj.setMailingId(reader.nextString());
                }
            } else if (name.equals("actions") && reader.peek() != JsonToken.NULL) {
                reader.beginArray();
                while (reader.hasNext()) {
                    ActionRealm item = ActionRealmRealmProxy.createUsingJsonStream(realm, reader);
                    obj.getActions().add(item);
                }
                reader.endArray();
            } else if (name.equals("triggerDate") && reader.peek() != JsonToken.NULL) {
                if (reader.peek() == JsonToken.NUMBER) {
                    long timestamp = reader.nextLong();
                    // Same rule as expirationDate: negative numeric timestamps are ignored.
                    if (timestamp > -1) {
                        obj.setTriggerDate(new Date(timestamp));
                    }
                } else {
                    obj.setTriggerDate(JsonUtils.stringToDate(reader.nextString()));
                }
            } else {
                // Skipping unrecognised or null values keeps the reader positioned at the next
                // name.
                reader.skipValue();
            }
        }
        reader.endObject();
        return obj;
    }

    /**
     * The cache maps source objects to their managed proxies and is shared through every nested
     * call. A child reached twice, or through a cycle, is therefore copied once.
     */
    public static InAppMessageRealm copyOrUpdate(Realm realm, InAppMessageRealm object, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        // objects that already belong to this Realm are returned unchanged
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }

        InAppMessageRealm realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(InAppMessageRealm.class);
            // Looks up the source object's id in the primary-key column; -1 means no row holds it,
            // and the call falls back to copying.
            long rowIndex = table.findFirstLong(table.getPrimaryKey(), object.getId());
            if (rowIndex != -1L) {
                realmObject = new InAppMessageRealmRealmProxy();
                realmObject.realm = realm;
                realmObject.row = table.getUncheckedRow(rowIndex);
                // The existing row is cached before update recurses, so links back to this object
                // resolve to it.
                cache.put(object, (RealmObjectProxy) realmObject);
            } else {
                canUpdate = false;
            }
        }

        if (canUpdate) {
            return update(realm, realmObject, object, cache);
        } else {
            return copy(realm, object, update, cache);
        }
    }

    public static InAppMessageRealm copy(Realm realm, InAppMessageRealm newObject, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        // The row is created with its primary key value at once. It goes into the cache before any
        // link is copied, so nested objects referring back to it reuse this proxy.
        InAppMessageRealm realmObject = realm.createObject(InAppMessageRealm.class, newObject.getId());
        cache.put(newObject, (RealmObjectProxy) realmObject);

        realmObject.setId(newObject.getId());
        // Null dates are stored as new Date(0L), the epoch, and null strings below as "", so a
        // copied row never holds these nulls.
        realmObject.setExpirationDate(newObject.getExpirationDate() != null ? newObject.getExpirationDate() : new Date(0L));

        RealmList<Rule> rulesList = newObject.getRules();
        if (rulesList != null) {
            RealmList<Rule> rulesRealmList = realmObject.getRules();
            for (int i = 0; i < rulesList.size(); i++) {
                // A rule already copied in this pass is linked again rather than copied a second
                // time.
                Rule cacherules = (Rule) cache.get(rulesList.get(i));
                if (cacherules != null) {
                    rulesRealmList.add(cacherules);
                } else {
                    // Uncached rules are copied or updated with the caller's update flag, so
                    // nested objects follow the same policy as the parent.
                    rulesRealmList.add(RuleRealmProxy.copyOrUpdate(realm, rulesList.get(i), update, cache));
                }
            }
        }

        realmObject.setMaxViews(newObject.getMaxViews());
        realmObject.setTemplateName(newObject.getTemplateName() != null ? newObject.getTemplateName() : "");
        realmObject.setTemplateContent(newObject.getTemplateContent() != null ? newObject.getTemplateContent() : "");
        realmObject.setAttribution(newObject.getAttribution() != null ? newObject.getAttribution() : "");
        realmObject.setMailingId(newObject.getMailingId() != null ? newObject.getMailingId() : "");

        RealmList<ActionRealm> actionsList = newObject.getActions();
        if (actionsList != null) {
            RealmList<ActionRealm> actionsRealmList = realmObject.getActions();
            for (int i = 0; i < actionsList.size(); i++) {
                ActionRealm cacheactions = (ActionRealm) cache.get(actionsList.get(i));
                if (cacheactions != null) {
                    actionsRealmList.add(cacheactions);
                } else {
                    // Same cache-then-recurse step for each action.
                    actionsRealmList.add(ActionRealmRealmProxy.copyOrUpdate(realm, actionsList.get(i), update, cache));
                }
            }
        }

        realmObject.setTriggerDate(newObject.getTriggerDate() != null ? newObject.getTriggerDate() : new Date(0L));

        return realmObject;
    }

    /**
     * Overwrites every column except id, which already matched the source during the lookup in
     * copyOrUpdate.
     */
    static InAppMessageRealm update(Realm realm, InAppMessageRealm realmObject, InAppMessageRealm newObject, Map<RealmObject, RealmObjectProxy> cache) {
        realmObject.setExpirationDate(newObject.getExpirationDate() != null ? newObject.getExpirationDate() : new Date(0L));
        RealmList<Rule> rulesList = newObject.getRules();
        RealmList<Rule> rulesRealmList = realmObject.getRules();
        // The list is cleared before the null check, so a null source list leaves the stored rules
        // empty. setRules, by contrast, ignores null.
        rulesRealmList.clear();
        if (rulesList != null) {
            for (int i = 0; i < rulesList.size(); i++) {
                Rule cacherules = (Rule) cache.get(rulesList.get(i));
                if (cacherules != null) {
                    rulesRealmList.add(cacherules);
                } else {
                    // Nested rules are always copied with update true here, whatever flag the
                    // top-level call received.
                    rulesRealmList.add(RuleRealmProxy.copyOrUpdate(realm, rulesList.get(i), true, cache));
                }
            }
        }
        realmObject.setMaxViews(newObject.getMaxViews());
        realmObject.setTemplateName(newObject.getTemplateName() != null ? newObject.getTemplateName() : "");
        realmObject.setTemplateContent(newObject.getTemplateContent() != null ? newObject.getTemplateContent() : "");
        realmObject.setAttribution(newObject.getAttribution() != null ? newObject.getAttribution() : "");
        realmObject.setMailingId(newObject.getMailingId() != null ? newObject.getMailingId() : "");
        RealmList<ActionRealm> actionsList = newObject.getActions();
        RealmList<ActionRealm> actionsRealmList = realmObject.getActions();
        // Same clear-then-rebuild order as rules: a null source leaves no actions.
        actionsRealmList.clear();
        if (actionsList != null) {
            for (int i = 0; i < actionsList.size(); i++) {
                ActionRealm cacheactions = (ActionRealm) cache.get(actionsList.get(i));
                if (cacheactions != null) {
                    actionsRealmList.add(cacheactions);
                } else {
                    actionsRealmList.add(ActionRealmRealmProxy.copyOrUpdate(realm, actionsList.get(i), true, cache));
                }
            }
        }
        realmObject.setTriggerDate(newObject.getTriggerDate() != null ? newObject.getTriggerDate() : new Date(0L));
        return realmObject;
    }

    @Override
    public int hashCode() {
        // The hash is built from the row's position (path, table, index), matching what equals
        // compares.
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit row index into 32 bits by XOR-ing its high and low halves. For example,
        // index 5 contributes 5, and index 4294967296 contributes 1.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal when they point at the same row of the same table in the same Realm
     * file, even if they were created separately, for example one from copyOrUpdate and one from a
     * query.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        // Requires the exact proxy class, so a plain InAppMessageRealm is never equal to a proxy.
        if (getClass() != o.getClass()) return false;

        InAppMessageRealmRealmProxy other = (InAppMessageRealmRealmProxy) o;

        String path = realm.getPath();
        String otherPath = other.realm.getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = other.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (row.getIndex() != other.row.getIndex()) return false;

        return true;
    }

    @Override
    public String toString() {
        // Returns fixed text without reading any column when isValid reports false.
        if (!isValid()) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("InAppMessageRealm = [");
        stringBuilder.append("{id:");
        stringBuilder.append(getId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{expirationDate:");
        stringBuilder.append(getExpirationDate());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{rules:");
        // Lists are rendered as their size only. A message with two rules prints
        // {rules:RealmList<Rule>[2]}.
        stringBuilder.append("RealmList<Rule>[").append(getRules().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{maxViews:");
        stringBuilder.append(getMaxViews());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{templateName:");
        stringBuilder.append(getTemplateName());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{templateContent:");
        stringBuilder.append(getTemplateContent());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{attribution:");
        stringBuilder.append(getAttribution());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{mailingId:");
        stringBuilder.append(getMailingId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{actions:");
        stringBuilder.append("RealmList<ActionRealm>[").append(getActions().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{triggerDate:");
        stringBuilder.append(getTriggerDate());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }
}
