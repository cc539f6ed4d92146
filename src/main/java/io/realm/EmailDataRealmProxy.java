/*
 * Maps EmailData onto the class_EmailData table with two string columns, subject and text.
 * initTable creates the table when missing, and validateTable checks an existing one and stores
 * the column indices that the accessors read from static fields, so validation must come first.
 * The JSON readers and copy each create a new row and fill it through the setters;
 * ActionDataRealmProxy calls them for its nested emailData value.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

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
 * Row-backed EmailData. Each accessor reads or writes one column of its row in class_EmailData,
 * using the column indices that validateTable stores.
 */
public class EmailDataRealmProxy extends EmailData implements RealmObjectProxy {

    @Override
    public String getSubject() {
        // Checks the realm before the row is read through the shared static column index.
        realm.checkIfValid();
        return row.getString(INDEX_SUBJECT);
    }

    @Override
    public void setSubject(String value) {
        realm.checkIfValid();
        row.setString(INDEX_SUBJECT, value);
    }

    @Override
    public String getText() {
        realm.checkIfValid();
        return row.getString(INDEX_TEXT);
    }

    @Override
    public void setText(String value) {
        realm.checkIfValid();
        row.setString(INDEX_TEXT, value);
    }

    /**
     * Positions of subject and text, set by validateTable and 0 until it runs.
     */
    private static long INDEX_SUBJECT;
    private static long INDEX_TEXT;

    /**
     * An existing table is returned as it is; only a new one gets its two columns.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if(!transaction.hasTable("class_EmailData")) {
            Table table = transaction.getTable("class_EmailData");
            table.addColumn(ColumnType.STRING, "subject");
            table.addColumn(ColumnType.STRING, "text");
            table.setPrimaryKey("");
            return table;
        }
        return transaction.getTable("class_EmailData");
    }

    public static void validateTable(ImplicitTransaction transaction) {
        if(!transaction.hasTable("class_EmailData")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The EmailData class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_EmailData");
        // A table with exactly two columns lets the loop below read positions 0 and 1 and know it
        // has every column.
        if(table.getColumnCount() != 2) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 2 but was " + table.getColumnCount());
        }
        Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
        for(long i = 0; i < 2; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // Each field name must resolve to a column, or the realm needs migration; the map is
        // replaced, not merged, on every call.
        columnIndices = new HashMap<String, Long>();
        for(String fieldName : getFieldNames()) {
            long index = table.getColumnIndex(fieldName);
            if(index == -1) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Field '" + fieldName + "' not found for type EmailData");
            }
            columnIndices.put(fieldName, index);
        }
        // Indices are stored before the type checks, so they point at this table even if a check
        // below throws.
        INDEX_SUBJECT = table.getColumnIndex("subject");
        INDEX_TEXT = table.getColumnIndex("text");

        if (!columnTypes.containsKey("subject")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'subject'");
        } else if (columnTypes.get("subject") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'subject'");
        }
        if (!columnTypes.containsKey("text")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'text'");
        } else if (columnTypes.get("text") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'text'");
        }
    }

    public static String getTableName() {
        return "class_EmailData";
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    public static Map<String,Long> getColumnIndices() {
        return columnIndices;
    }

    /**
     * Names in the order initTable adds the columns.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("subject");
        fieldNames.add("text");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    private static Map<String,Long> columnIndices;

    public static EmailData createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update) throws JSONException {
        // Always makes a new row; update is not read. A missing or null subject or text leaves
        // that column as the new row holds it.
        EmailData obj = realm.createObject(EmailData.class);
        if (!json.isNull("subject")) {
            obj.setSubject(json.getString("subject"));
        }
        if (!json.isNull("text")) {
            obj.setText(json.getString("text"));
        }
        return obj;
    }

    /**
     * Expects reader at the start of an object and leaves it just past the matching end; unknown
     * names and null values are skipped with skipValue so the loop stays on names.
     */
    public static EmailData createUsingJsonStream(Realm realm, JsonReader reader) throws IOException {
        EmailData obj = realm.createObject(EmailData.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("subject") && reader.peek() != JsonToken.NULL) {
                obj.setSubject(reader.nextString());
            } else if (name.equals("text") && reader.peek() != JsonToken.NULL) {
                obj.setText(reader.nextString());
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return obj;
    }

    public static EmailData copyOrUpdate(Realm realm, EmailData object, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        // Same-path objects are returned as they are; anything else, including an unmanaged object
        // whose realm is null, goes to copy.
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        return copy(realm, object, update, cache);
    }

    public static EmailData copy(Realm realm, EmailData newObject, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        EmailData realmObject = realm.createObject(EmailData.class);
        // Caching before the fields are set lets ActionDataRealmProxy.copy find this copy when the
        // same EmailData is linked again in one pass; null strings are stored as empty strings.
        cache.put(newObject, (RealmObjectProxy) realmObject);
        realmObject.setSubject(newObject.getSubject() != null ? newObject.getSubject() : "");
        realmObject.setText(newObject.getText() != null ? newObject.getText() : "");
        return realmObject;
    }
}
