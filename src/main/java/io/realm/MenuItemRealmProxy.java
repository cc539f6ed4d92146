/*
 * Maps MenuItem fields onto columns of the "class_MenuItem" table and reads and writes them
 * through the inherited realm and row. initTable creates the table on first use, and validateTable
 * checks an existing table and records each column index in static fields. The accessors rely on
 * those indices, so validateTable must run before any field is read or written. Rows are filled
 * from an org.json JSONObject, from an android JsonReader stream, or by copying a plain MenuItem.
 * The cache map passed between copy, update and ActionDataRealmProxy makes each source object map
 * to one target row.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.dortelio.entity.ActionData;
import com.dortelio.entity.MenuItem;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnType;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuItemRealmProxy extends MenuItem implements RealmObjectProxy {

    @Override
    public int getId() {
        realm.checkIfValid();
        // The column holds a 64-bit value and the cast narrows it to int, so stored values outside
        // the int range wrap.
        return (int) row.getLong(INDEX_ID);
    }

    @Override
    public void setId(int value) {
        realm.checkIfValid();
        row.setLong(INDEX_ID, value);
    }

    @Override
    public String getLabel() {
        realm.checkIfValid();
        return row.getString(INDEX_LABEL);
    }

    @Override
    public void setLabel(String value) {
        realm.checkIfValid();
        row.setString(INDEX_LABEL, value);
    }

    @Override
    public String getDescription() {
        realm.checkIfValid();
        return row.getString(INDEX_DESCRIPTION);
    }

    @Override
    public void setDescription(String value) {
        realm.checkIfValid();
        row.setString(INDEX_DESCRIPTION, value);
    }

    @Override
    public String getAction() {
        realm.checkIfValid();
        return row.getString(INDEX_ACTION);
    }

    @Override
    public void setAction(String value) {
        realm.checkIfValid();
        row.setString(INDEX_ACTION, value);
    }

    @Override
    public ActionData getActionExtraData() {
        if (row.isNullLink(INDEX_ACTIONEXTRADATA)) {
            return null;
        }
        return realm.get(ActionData.class, row.getLink(INDEX_ACTIONEXTRADATA));
    }

    @Override
    public void setActionExtraData(ActionData value) {
        if (value == null) {
            row.nullifyLink(INDEX_ACTIONEXTRADATA);
            return;
        }
        row.setLink(INDEX_ACTIONEXTRADATA, value.row.getIndex());
    }

    @Override
    public String getIconUrlActive() {
        realm.checkIfValid();
        return row.getString(INDEX_ICONURLACTIVE);
    }

    @Override
    public void setIconUrlActive(String value) {
        realm.checkIfValid();
        row.setString(INDEX_ICONURLACTIVE, value);
    }

    @Override
    public String getIconUrl() {
        realm.checkIfValid();
        return row.getString(INDEX_ICONURL);
    }

    @Override
    public void setIconUrl(String value) {
        realm.checkIfValid();
        row.setString(INDEX_ICONURL, value);
    }

    @Override
    public String getBackgroundUrl() {
        realm.checkIfValid();
        return row.getString(INDEX_BACKGROUNDURL);
    }

    @Override
    public void setBackgroundUrl(String value) {
        realm.checkIfValid();
        row.setString(INDEX_BACKGROUNDURL, value);
    }

    @Override
    public long getExpiredData() {
        realm.checkIfValid();
        return row.getLong(INDEX_EXPIREDDATA);
    }

    @Override
    public void setExpiredData(long value) {
        realm.checkIfValid();
        row.setLong(INDEX_EXPIREDDATA, value);
    }

    /**
     * Column positions shared by every instance. They hold 0 until validateTable assigns them from
     * the table's actual layout.
     */
    private static long INDEX_ID;
    private static long INDEX_LABEL;
    private static long INDEX_DESCRIPTION;
    private static long INDEX_ACTION;
    private static long INDEX_ACTIONEXTRADATA;
    private static long INDEX_ICONURLACTIVE;
    private static long INDEX_ICONURL;
    private static long INDEX_BACKGROUNDURL;
    private static long INDEX_EXPIREDDATA;

    /**
     * Idempotent: an existing table is returned unchanged, and only a missing table gets its nine
     * columns added in FIELD_NAMES order.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if(!transaction.hasTable("class_MenuItem")) {
            Table table = transaction.getTable("class_MenuItem");
            table.addColumn(ColumnType.INTEGER, "id");
            table.addColumn(ColumnType.STRING, "label");
            table.addColumn(ColumnType.STRING, "description");
            table.addColumn(ColumnType.STRING, "action");
            // The link column needs its target table, so the ActionData table is created first if
            // it does not exist yet.
            if(!transaction.hasTable("class_ActionData")) {
                ActionDataRealmProxy.initTable(transaction);
            }
            table.addColumnLink(ColumnType.LINK, "actionExtraData", transaction.getTable("class_ActionData"));
            table.addColumn(ColumnType.STRING, "iconUrlActive");
            table.addColumn(ColumnType.STRING, "iconUrl");
            table.addColumn(ColumnType.STRING, "backgroundUrl");
            table.addColumn(ColumnType.INTEGER, "expiredData");
            table.setPrimaryKey("");
            return table;
        }
        return transaction.getTable("class_MenuItem");
    }

    /**
     * Throws RealmMigrationNeededException at the first mismatch: missing table, wrong column
     * count, missing field, wrong type, or a link target with a different schema.
     */
    public static void validateTable(ImplicitTransaction transaction) {
        if(!transaction.hasTable("class_MenuItem")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The MenuItem class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_MenuItem");
        // Exactly nine columns are required. For example, a table that has gained a tenth column
        // fails here before any name is checked.
        if(table.getColumnCount() != 9) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 9 but was " + table.getColumnCount());
        }
        // Name-to-type map of the nine columns, used by the type checks below. A duplicate name
        // would keep only the type of the later column.
        Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
        for(long i = 0; i < 9; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // Replaces the shared index map on every call. A field for which getColumnIndex returns -1
        // is treated as missing.
        columnIndices = new HashMap<String, Long>();
        for(String fieldName : getFieldNames()) {
            long index = table.getColumnIndex(fieldName);
            if(index == -1) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Field '" + fieldName + "' not found for type MenuItem");
            }
            columnIndices.put(fieldName, index);
        }
        // Indices are looked up by name, not position, so columns may appear in any order. These
        // assignments run before the type checks below, so a type failure leaves them already set.
        INDEX_ID = table.getColumnIndex("id");
        INDEX_LABEL = table.getColumnIndex("label");
        INDEX_DESCRIPTION = table.getColumnIndex("description");
        INDEX_ACTION = table.getColumnIndex("action");
        INDEX_ACTIONEXTRADATA = table.getColumnIndex("actionExtraData");
        INDEX_ICONURLACTIVE = table.getColumnIndex("iconUrlActive");
        INDEX_ICONURL = table.getColumnIndex("iconUrl");
        INDEX_BACKGROUNDURL = table.getColumnIndex("backgroundUrl");
        INDEX_EXPIREDDATA = table.getColumnIndex("expiredData");

        if (!columnTypes.containsKey("id")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'id'");
        } else if (columnTypes.get("id") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'id'");
        }
        if (!columnTypes.containsKey("label")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'label'");
        } else if (columnTypes.get("label") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'label'");
        }
        if (!columnTypes.containsKey("description")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'description'");
        } else if (columnTypes.get("description") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'description'");
        }
        if (!columnTypes.containsKey("action")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'action'");
        } else if (columnTypes.get("action") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'action'");
        }
        if (!columnTypes.containsKey("actionExtraData")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'actionExtraData'");
        } else if (columnTypes.get("actionExtraData") != ColumnType.LINK) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'ActionData' for field 'actionExtraData'");
        }
        // The linked table must exist and match the schema of the column's actual link target, not
        // just carry a matching name.
        if (!transaction.hasTable("class_ActionData")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing class 'class_ActionData' for field 'actionExtraData'");
        }
        Table actionDataTable = transaction.getTable("class_ActionData");
        if (!table.getLinkTarget(INDEX_ACTIONEXTRADATA).hasSameSchema(actionDataTable)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid RealmObject for field 'actionExtraData': '" + table.getLinkTarget(INDEX_ACTIONEXTRADATA).getName() + "' expected - was '" + actionDataTable.getName() + "'");
        }
        if (!columnTypes.containsKey("iconUrlActive")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'iconUrlActive'");
        } else if (columnTypes.get("iconUrlActive") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'iconUrlActive'");
        }
        if (!columnTypes.containsKey("iconUrl")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'iconUrl'");
        } else if (columnTypes.get("iconUrl") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'iconUrl'");
        }
        if (!columnTypes.containsKey("backgroundUrl")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'backgroundUrl'");
        } else if (columnTypes.get("backgroundUrl") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'backgroundUrl'");
        }
        if (!columnTypes.containsKey("expiredData")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'expiredData'");
        } else if (columnTypes.get("expiredData") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'long' for field 'expiredData'");
        }
    }

    public static String getTableName() {
        return "class_MenuItem";
    }

    /**
     * Returns the shared unmodifiable list, so callers cannot add or remove names.
     */
    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Returns null until validateTable has run once.
     */
    public static Map<String,Long> getColumnIndices() {
        return columnIndices;
    }

    /**
     * Built once in the static block. The order matches the column order in initTable.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("id");
        fieldNames.add("label");
        fieldNames.add("description");
        fieldNames.add("action");
        fieldNames.add("actionExtraData");
        fieldNames.add("iconUrlActive");
        fieldNames.add("iconUrl");
        fieldNames.add("backgroundUrl");
        fieldNames.add("expiredData");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    private static Map<String,Long> columnIndices;

    /**
     * Creates a new row on every call, whatever update is; update is only passed on to the nested
     * ActionData. Keys absent from json leave that column at its initial value.
     */
    public static MenuItem createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update) throws JSONException {
        MenuItem obj = realm.createObject(MenuItem.class);
        // Missing and null keys are both skipped
        if (!json.isNull("id")) {
            // getInt follows org.json coercion, so a numeric string such as "7" is accepted, while
            // a non-numeric value throws JSONException.
            obj.setId(json.getInt("id"));
        }
        if (!json.isNull("label")) {
            obj.setLabel(json.getString("label"));
        }
        if (!json.isNull("description")) {
            obj.setDescription(json.getString("description"));
        }
        if (!json.isNull("action")) {
            obj.setAction(json.getString("action"));
        }
        if (!json.isNull("actionExtraData")) {
            // The nested object is turned into its own ActionData row first and then linked. A
            // non-object value here makes getJSONObject throw.
            ActionData actionExtraDataObj = ActionDataRealmProxy.createOrUpdateUsingJsonObject(realm, json.getJSONObject("actionExtraData"), update);
            obj.setActionExtraData(actionExtraDataObj);
        }
        if (!json.isNull("iconUrlActive")) {
            obj.setIconUrlActive(json.getString("iconUrlActive"));
        }
        if (!json.isNull("iconUrl")) {
            obj.setIconUrl(json.getString("iconUrl"));
        }
        if (!json.isNull("backgroundUrl")) {
            obj.setBackgroundUrl(json.getString("backgroundUrl"));
        }
        if (!json.isNull("expiredData")) {
            obj.setExpiredData(json.getLong("expiredData"));
        }
        return obj;
    }

    /**
     * Reads one JSON object token by token and creates one new row. Names may come in any order,
     * and a repeated name overwrites the earlier value.
     */
    public static MenuItem createUsingJsonStream(Realm realm, JsonReader reader) throws IOException {
        MenuItem obj = realm.createObject(MenuItem.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // When a known name carries a JSON null, its branch is skipped and the final else
            // consumes the null, so the column keeps its initial value.
            if (name.equals("id") && reader.peek() != JsonToken.NULL) {
                obj.setId(reader.nextInt());
            } else if (name.equals("label") && reader.peek() != JsonToken.NULL) {
                obj.setLabel(reader.nextString());
            } else if (name.equals("description") && reader.peek() != JsonToken.NULL) {
                obj.setDescription(reader.nextString());
            } else if (name.equals("action") && reader.peek() != JsonToken.NULL) {
                obj.setAction(reader.nextString());
            } else if (name.equals("actionExtraData") && reader.peek() != JsonToken.NULL) {
                // The reader is positioned at the nested object, which ActionDataRealmProxy
                // consumes completely before the loop continues with the next name.
                ActionData actionExtraDataObj = ActionDataRealmProxy.createUsingJsonStream(realm, reader);
                obj.setActionExtraData(actionExtraDataObj);
            } else if (name.equals("iconUrlActive") && reader.peek() != JsonToken.NULL) {
                obj.setIconUrlActive(reader.nextString());
            } else if (name.equals("iconUrl") && reader.peek() != JsonToken.NULL) {
                obj.setIconUrl(reader.nextString());
            } else if (name.equals("backgroundUrl") && reader.peek() != JsonToken.NULL) {
                obj.setBackgroundUrl(reader.nextString());
            } else if (name.equals("expiredData") && reader.peek() != JsonToken.NULL) {
                obj.setExpiredData(reader.nextLong());
            } else {
                // Unknown names and null values are skipped whole, including nested arrays or
                // objects, so the reader stays aligned for the next name.
                reader.skipValue();
            }
        }
        // endObject requires every member to have been consumed. Each branch above reads exactly
        // one value, which keeps that true.
        reader.endObject();
        return obj;
    }

    /**
     * An object already belonging to a realm with the same path is returned as is. Unmanaged
     * objects, whose realm is null, and objects from other realms are copied.
     */
    public static MenuItem copyOrUpdate(Realm realm, MenuItem object, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        return copy(realm, object, update, cache);
    }

    /**
     * Always creates a fresh row; update is not applied to this row and is only forwarded when the
     * linked ActionData is copied.
     */
    public static MenuItem copy(Realm realm, MenuItem newObject, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        MenuItem realmObject = realm.createObject(MenuItem.class);
        // The mapping is recorded before the link is copied, so later lookups of this source
        // object in cache find the new row.
        cache.put(newObject, (RealmObjectProxy) realmObject);
        realmObject.setId(newObject.getId());
        // Null strings are stored as empty strings. For example, a source label of null becomes ""
        // in the new row.
        realmObject.setLabel(newObject.getLabel() != null ? newObject.getLabel() : "");
        realmObject.setDescription(newObject.getDescription() != null ? newObject.getDescription() : "");
        realmObject.setAction(newObject.getAction() != null ? newObject.getAction() : "");
        ActionData actionExtraDataObj = newObject.getActionExtraData();
        // A null source link leaves the new row's link unset. A cached target is reused so that a
        // shared ActionData yields one row, not one per reference.
        if (actionExtraDataObj != null) {
            ActionData cachedActionExtraData = (ActionData) cache.get(actionExtraDataObj);
            if (cachedActionExtraData != null) {
                realmObject.setActionExtraData(cachedActionExtraData);
            } else {
                realmObject.setActionExtraData(ActionDataRealmProxy.copyOrUpdate(realm, actionExtraDataObj, update, cache));
            }
        }
        realmObject.setIconUrlActive(newObject.getIconUrlActive() != null ? newObject.getIconUrlActive() : "");
        realmObject.setIconUrl(newObject.getIconUrl() != null ? newObject.getIconUrl() : "");
        realmObject.setBackgroundUrl(newObject.getBackgroundUrl() != null ? newObject.getBackgroundUrl() : "");
        realmObject.setExpiredData(newObject.getExpiredData());
        return realmObject;
    }

    /**
     * Overwrites every field of an existing row with the values of newObject. Unlike copy, it adds
     * nothing to cache.
     */
    static MenuItem update(Realm realm, MenuItem realmObject, MenuItem newObject, Map<RealmObject, RealmObjectProxy> cache) {
        realmObject.setId(newObject.getId());
        realmObject.setLabel(newObject.getLabel() != null ? newObject.getLabel() : "");
        realmObject.setDescription(newObject.getDescription() != null ? newObject.getDescription() : "");
        realmObject.setAction(newObject.getAction() != null ? newObject.getAction() : "");
        ActionData actionExtraDataObj = newObject.getActionExtraData();
        if (actionExtraDataObj != null) {
            ActionData cachedActionExtraData = (ActionData) cache.get(actionExtraDataObj);
            if (cachedActionExtraData != null) {
                realmObject.setActionExtraData(cachedActionExtraData);
            } else {
                // Copies of the linked ActionData are always made with update set to true,
                // whatever the caller passed to copy.
                realmObject.setActionExtraData(ActionDataRealmProxy.copyOrUpdate(realm, actionExtraDataObj, true, cache));
            }
        } else {
            // Unlike copy, a null source link actively clears an existing link on the target row.
            realmObject.setActionExtraData(null);
        }
        realmObject.setIconUrlActive(newObject.getIconUrlActive() != null ? newObject.getIconUrlActive() : "");
        realmObject.setIconUrl(newObject.getIconUrl() != null ? newObject.getIconUrl() : "");
        realmObject.setBackgroundUrl(newObject.getBackgroundUrl() != null ? newObject.getBackgroundUrl() : "");
        realmObject.setExpiredData(newObject.getExpiredData());
        return realmObject;
    }

    @Override
    public String toString() {
        // A row that is no longer valid is not read at all; the fixed text is returned instead.
        if (!isValid()) { return "Invalid object"; }
        StringBuilder stringBuilder = new StringBuilder("MenuItem = [");
        stringBuilder.append("{id:");
        stringBuilder.append(getId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{label:");
        stringBuilder.append(getLabel());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{description:");
        stringBuilder.append(getDescription());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{action:");
        stringBuilder.append(getAction());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{actionExtraData:");
        // Only the presence of the link is shown, never the nested fields. A row with id 3 and no
        // link prints "{id:3},...,{actionExtraData:null},...".
        stringBuilder.append(getActionExtraData() != null ? "ActionData" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{iconUrlActive:");
        stringBuilder.append(getIconUrlActive());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{iconUrl:");
        stringBuilder.append(getIconUrl());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{backgroundUrl:");
        stringBuilder.append(getBackgroundUrl());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{expiredData:");
        stringBuilder.append(getExpiredData());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public int hashCode() {
        // Built from the same three values that equals compares (realm path, table name and row
        // index), so equal proxies give equal hashes. Null path or table name contribute 0.
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit index into 32 bits by XOR of its halves. For example, index 5
        // contributes 5, and index 2^32 contributes 1.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only another MenuItemRealmProxy can be equal; a plain MenuItem with identical field
        // values is not.
        if (o == null || getClass() != o.getClass()) return false;
        MenuItemRealmProxy aMenuItem = (MenuItemRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aMenuItem.realm.getPath();
        // Null-tolerant comparison: two null paths match, and a null path never matches a non-null
        // one.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aMenuItem.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Two proxies are equal only when they point at the same row of the same table in realms
        // with the same path; field values are never compared.
        if (row.getIndex() != aMenuItem.row.getIndex()) return false;

        return true;
    }

}
