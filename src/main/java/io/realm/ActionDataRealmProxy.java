/*
 * Maps ActionData onto the class_ActionData table, whose rows hold two string columns and a link
 * to a class_EmailData row. initTable creates the table, and creates the EmailData table first if
 * needed so the link has a target. validateTable checks an existing table and stores the column
 * indices in static fields that every accessor uses, so it has to run before any accessor. The
 * JSON and copy methods each create a new row and fill it through the setters, handing the nested
 * email object to the matching EmailDataRealmProxy method.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.dortelio.entity.ActionData;
import com.dortelio.entity.EmailData;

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

/**
 * Row-backed ActionData. Each accessor reads or writes one column of its row in class_ActionData,
 * using the column indices that validateTable stores.
 */
public class ActionDataRealmProxy extends ActionData implements RealmObjectProxy {

    @Override
    public String getLabel() {
        // Checks the realm before reading the row; the column index is static and shared by all
        // instances.
        realm.checkIfValid();
        return row.getString(INDEX_LABEL);
    }

    @Override
    public void setLabel(String value) {
        realm.checkIfValid();
        row.setString(INDEX_LABEL, value);
    }

    @Override
    public String getData() {
        realm.checkIfValid();
        return row.getString(INDEX_DATA);
    }

    @Override
    public void setData(String value) {
        realm.checkIfValid();
        row.setString(INDEX_DATA, value);
    }

    @Override
    public EmailData getEmailData() {
        // A null link reads as null; otherwise realm.get wraps the linked row index as an
        // EmailData.
        if (row.isNullLink(INDEX_EMAILDATA)) {
            return null;
        }
        return realm.get(EmailData.class, row.getLink(INDEX_EMAILDATA));
    }

    @Override
    public void setEmailData(EmailData value) {
        if (value == null) {
            row.nullifyLink(INDEX_EMAILDATA);
            return;
        }
        // The link keeps only the row index of value, so value must be backed by a row of the
        // EmailData table.
        row.setLink(INDEX_EMAILDATA, value.row.getIndex());
    }

    /**
     * Column positions in class_ActionData, set by validateTable; each holds 0, the Java default,
     * until it runs.
     */
    private static long INDEX_LABEL;
    private static long INDEX_DATA;
    private static long INDEX_EMAILDATA;

    /**
     * Builds the table only when it is absent and returns an existing one without checking it; new
     * columns are added in the order label, data, emailData.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if(!transaction.hasTable("class_ActionData")) {
            Table table = transaction.getTable("class_ActionData");
            table.addColumn(ColumnType.STRING, "label");
            table.addColumn(ColumnType.STRING, "data");
            // The link column needs its target table, so class_EmailData is created here if it
            // does not exist yet.
            if(!transaction.hasTable("class_EmailData")) {
                EmailDataRealmProxy.initTable(transaction);
            }
            table.addColumnLink(ColumnType.LINK, "emailData", transaction.getTable("class_EmailData"));
            table.setPrimaryKey("");
            return table;
        }
        return transaction.getTable("class_ActionData");
    }

    public static void validateTable(ImplicitTransaction transaction) {
        if(!transaction.hasTable("class_ActionData")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The ActionData class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_ActionData");
        // Requiring exactly three columns lets the loop below read every column by position 0 to
        // 2, so none is left out of columnTypes.
        if(table.getColumnCount() != 3) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 3 but was " + table.getColumnCount());
        }
        Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
        for(long i = 0; i < 3; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // Each name in FIELD_NAMES must resolve to a column; an index of -1 means the name was not
        // found and becomes a migration error.
        columnIndices = new HashMap<String, Long>();
        for(String fieldName : getFieldNames()) {
            long index = table.getColumnIndex(fieldName);
            if(index == -1) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Field '" + fieldName + "' not found for type ActionData");
            }
            columnIndices.put(fieldName, index);
        }
        // The statics are assigned before the type checks below, so they hold this table's
        // positions even if one of those checks throws.
        INDEX_LABEL = table.getColumnIndex("label");
        INDEX_DATA = table.getColumnIndex("data");
        INDEX_EMAILDATA = table.getColumnIndex("emailData");

        if (!columnTypes.containsKey("label")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'label'");
        } else if (columnTypes.get("label") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'label'");
        }
        if (!columnTypes.containsKey("data")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'data'");
        } else if (columnTypes.get("data") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'data'");
        }
        if (!columnTypes.containsKey("emailData")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'emailData'");
        } else if (columnTypes.get("emailData") != ColumnType.LINK) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'EmailData' for field 'emailData'");
        }
        // The link target is compared by schema with this transaction's class_EmailData table, so
        // a link to a table with a different layout is rejected.
        if (!transaction.hasTable("class_EmailData")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing class 'class_EmailData' for field 'emailData'");
        }
        Table emailDataTable = transaction.getTable("class_EmailData");
        if (!table.getLinkTarget(INDEX_EMAILDATA).hasSameSchema(emailDataTable)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid RealmObject for field 'emailData': '" + table.getLinkTarget(INDEX_EMAILDATA).getName() + "' expected - was '" + emailDataTable.getName() + "'");
        }
    }

    public static String getTableName() {
        return "class_ActionData";
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    public static Map<String,Long> getColumnIndices() {
        return columnIndices;
    }

    /**
     * Field order matches the column order initTable creates; the list is unmodifiable, so
     * getFieldNames can hand out the shared instance.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("label");
        fieldNames.add("data");
        fieldNames.add("emailData");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Field name to column index, rebuilt by each validateTable call; null before the first one.
     */
    private static Map<String,Long> columnIndices;

    /**
     * Creates a new row on every call; the update flag is only passed on to the nested EmailData.
     */
    public static ActionData createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update) throws JSONException {
        // Missing or null keys leave the new row's columns untouched. Example:
        // {"label":"x","emailData":null} sets only label and creates no EmailData row.
        ActionData obj = realm.createObject(ActionData.class);
        if (!json.isNull("label")) {
            obj.setLabel(json.getString("label"));
        }
        if (!json.isNull("data")) {
            obj.setData(json.getString("data"));
        }
        if (!json.isNull("emailData")) {
            EmailData emailDataObj = EmailDataRealmProxy.createOrUpdateUsingJsonObject(realm, json.getJSONObject("emailData"), update);
            obj.setEmailData(emailDataObj);
        }
        return obj;
    }

    /**
     * Reads one JSON object, with reader positioned at its start. Unknown names and null values go
     * to skipValue, which consumes the value so the next nextName lands on a name; emailData is
     * read by EmailDataRealmProxy, which consumes the nested object up to its end.
     */
    public static ActionData createUsingJsonStream(Realm realm, JsonReader reader) throws IOException {
        ActionData obj = realm.createObject(ActionData.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("label") && reader.peek() != JsonToken.NULL) {
                obj.setLabel(reader.nextString());
            } else if (name.equals("data") && reader.peek() != JsonToken.NULL) {
                obj.setData(reader.nextString());
            } else if (name.equals("emailData") && reader.peek() != JsonToken.NULL) {
                EmailData emailDataObj = EmailDataRealmProxy.createUsingJsonStream(realm, reader);
                obj.setEmailData(emailDataObj);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return obj;
    }

    /**
     * An object already held by a realm with the same path is returned unchanged; an unmanaged
     * one, or one from another realm, is copied into this realm.
     */
    public static ActionData copyOrUpdate(Realm realm, ActionData object, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        return copy(realm, object, update, cache);
    }

    public static ActionData copy(Realm realm, ActionData newObject, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        ActionData realmObject = realm.createObject(ActionData.class);
        // The source is cached before its fields are copied, so later steps of the same copy that
        // meet this object can reuse the new row.
        cache.put(newObject, (RealmObjectProxy) realmObject);
        // A null string is written as an empty string.
        realmObject.setLabel(newObject.getLabel() != null ? newObject.getLabel() : "");
        realmObject.setData(newObject.getData() != null ? newObject.getData() : "");
        EmailData emailDataObj = newObject.getEmailData();
        if (emailDataObj != null) {
            // An EmailData already copied earlier in this pass, for example one shared by two
            // ActionData objects, is linked to its existing copy instead of being copied again.
            EmailData cachedEmailData = (EmailData) cache.get(emailDataObj);
            if (cachedEmailData != null) {
                realmObject.setEmailData(cachedEmailData);
            } else {
                realmObject.setEmailData(EmailDataRealmProxy.copyOrUpdate(realm, emailDataObj, update, cache));
            }
        }
        return realmObject;
    }
}
