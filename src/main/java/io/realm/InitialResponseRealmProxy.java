/*
 * Maps the InitialResponse entity onto the Realm table "class_InitialResponse", where each getter
 * and setter reads or writes one column of the proxy's current row using static column indices.
 * initTable creates the table with nine columns and a string primary key "url" that also has a
 * search index. validateTable checks an existing table and fills the index fields and the
 * columnIndices map; it must run before any accessor, because the static index fields stay 0 until
 * it does. JSON import, from a JSONObject or a streaming JsonReader, and copyOrUpdate all write
 * through the setters, and copyOrUpdate finds an existing row by url to decide between updating it
 * and copying into a new row. equals and hashCode identify a proxy by Realm path, table name and
 * row index, not by field values.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.dortelio.entity.InitialResponse;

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

public class InitialResponseRealmProxy extends InitialResponse
    implements RealmObjectProxy {

    /**
     * Column positions of each field in the table. They are assigned only in validateTable, and
     * every accessor passes them straight to row, so a wrong value reads or writes the wrong
     * column.
     */
    private static long INDEX_URL;
    private static long INDEX_ISBINDINGSET;
    private static long INDEX_SSID;
    private static long INDEX_SHARINGURL;
    private static long INDEX_SHARINGPREVIEWURL;
    private static long INDEX_SHARINGSUCCESSURL;
    private static long INDEX_LISTURL;
    private static long INDEX_HASLIKEDSHOP;
    private static long INDEX_VIPCOUNT;

    /**
     * Maps field name to column index. It is null until validateTable runs, and each validateTable
     * call replaces it with a new map, which getColumnIndices then hands out as is.
     */
    private static Map<String, Long> columnIndices;
    private final static List<String> FIELD_NAMES;
    static {
        // The order here matches the order in which initTable adds the columns, so in a freshly
        // created table the names map to indices 0 through 8. validateTable looks up every name in
        // this list.
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("url");
        fieldNames.add("isBindingSet");
        fieldNames.add("ssid");
        fieldNames.add("sharingUrl");
        fieldNames.add("sharingPreviewUrl");
        fieldNames.add("sharingSuccessUrl");
        fieldNames.add("listUrl");
        fieldNames.add("hasLikedShop");
        fieldNames.add("vipCount");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }


    /**
     * Each accessor calls realm.checkIfValid before touching row, so it fails if the Realm can no
     * longer be used. realm and row are the instance's own fields, set by createObject or by the
     * lookups below.
     */
    @Override
    public String getUrl() {
        realm.checkIfValid();
        return row.getString(INDEX_URL);
    }

    @Override
    public void setUrl(String value) {
        realm.checkIfValid();
        row.setString(INDEX_URL, value);
    }

    @Override
    public boolean isBindingSet() {
        realm.checkIfValid();
        return row.getBoolean(INDEX_ISBINDINGSET);
    }

    @Override
    public void setIsBindingSet(boolean value) {
        realm.checkIfValid();
        row.setBoolean(INDEX_ISBINDINGSET, value);
    }

    @Override
    public String getSsid() {
        realm.checkIfValid();
        return row.getString(INDEX_SSID);
    }

    @Override
    public void setSsid(String value) {
        realm.checkIfValid();
        row.setString(INDEX_SSID, value);
    }

    @Override
    public String getSharingUrl() {
        realm.checkIfValid();
        return row.getString(INDEX_SHARINGURL);
    }

    @Override
    public void setSharingUrl(String value) {
        realm.checkIfValid();
        row.setString(INDEX_SHARINGURL, value);
    }

    @Override
    public String getSharingPreviewUrl() {
        realm.checkIfValid();
        return row.getString(INDEX_SHARINGPREVIEWURL);
    }

    @Override
    public void setSharingPreviewUrl(String value) {
        realm.checkIfValid();
        row.setString(INDEX_SHARINGPREVIEWURL, value);
    }

    @Override
    public String getSharingSuccessUrl() {
        realm.checkIfValid();
        return row.getString(INDEX_SHARINGSUCCESSURL);
    }

    @Override
    public void setSharingSuccessUrl(String value) {
        realm.checkIfValid();
        row.setString(INDEX_SHARINGSUCCESSURL, value);
    }

    @Override
    public String getListUrl() {
        realm.checkIfValid();
        return row.getString(INDEX_LISTURL);
    }

    @Override
    public void setListUrl(String value) {
        realm.checkIfValid();
        row.setString(INDEX_LISTURL, value);
    }

    @Override
    public boolean isHasLikedShop() {
        realm.checkIfValid();
        return row.getBoolean(INDEX_HASLIKEDSHOP);
    }

    @Override
    public void setHasLikedShop(boolean value) {
        realm.checkIfValid();
        row.setBoolean(INDEX_HASLIKEDSHOP, value);
    }

    /**
     * The column holds a long, and the cast keeps only its low 32 bits. For example, a stored
     * 4294967297 (2^32 + 1) is read back as 1.
     */
    @Override
    public int getVipCount() {
        realm.checkIfValid();
        return (int) row.getLong(INDEX_VIPCOUNT);
    }

    /**
     * The int widens to long, so every int value round-trips through getVipCount unchanged.
     */
    @Override
    public void setVipCount(int value) {
        realm.checkIfValid();
        row.setLong(INDEX_VIPCOUNT, value);
    }


    /**
     * Builds the schema only when the table is absent. An existing table is returned without any
     * checks; validateTable performs those. The column types chosen here are the ones the
     * accessors rely on: STRING for getString, BOOLEAN for getBoolean and INTEGER for getLong.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_InitialResponse")) {
            Table table = transaction.getTable("class_InitialResponse");
            table.addColumn(ColumnType.STRING, "url");
            table.addColumn(ColumnType.BOOLEAN, "isBindingSet");
            table.addColumn(ColumnType.STRING, "ssid");
            table.addColumn(ColumnType.STRING, "sharingUrl");
            table.addColumn(ColumnType.STRING, "sharingPreviewUrl");
            table.addColumn(ColumnType.STRING, "sharingSuccessUrl");
            table.addColumn(ColumnType.STRING, "listUrl");
            table.addColumn(ColumnType.BOOLEAN, "hasLikedShop");
            table.addColumn(ColumnType.INTEGER, "vipCount");
            // The search index and the primary key on url are both required by validateTable,
            // which rejects a table that lacks either.
            table.addSearchIndex(table.getColumnIndex("url"));
            table.setPrimaryKey("url");
            return table;
        }
        return transaction.getTable("class_InitialResponse");
    }

    /**
     * Throws RealmMigrationNeededException at the first mismatch, with the Realm path in the
     * message. The checks run in this order: the table exists, the column count, every field name,
     * then the type of each field plus the key and index on url.
     */
    public static void validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_InitialResponse")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The InitialResponse class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_InitialResponse");
        // The count must match exactly, so extra columns fail too. A table with 10 columns fails
        // with "expected 9 but was 10".
        final long columnCount = 9;
        if (table.getColumnCount() != columnCount) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected " + columnCount + " but was " + table.getColumnCount());
        }
        // Records every existing column's name and type so the per-field type checks below can
        // work by name rather than by position.
        Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
        for (long i = 0; i < columnCount; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        columnIndices = new HashMap<String, Long>();
        for (String fieldName : getFieldNames()) {
            // getColumnIndex returns -1 for a name the table does not have, which is treated here
            // as a missing field.
            long index = table.getColumnIndex(fieldName);
            if (index == -1) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Field '" + fieldName + "' not found for type InitialResponse");
            }
            columnIndices.put(fieldName, index);
        }

        // These lookups run only after the loop above has confirmed that every name exists, so
        // none of these fields can be set to -1.
        INDEX_URL = table.getColumnIndex("url");
        INDEX_ISBINDINGSET = table.getColumnIndex("isBindingSet");
        INDEX_SSID = table.getColumnIndex("ssid");
        INDEX_SHARINGURL = table.getColumnIndex("sharingUrl");
        INDEX_SHARINGPREVIEWURL = table.getColumnIndex("sharingPreviewUrl");
        INDEX_SHARINGSUCCESSURL = table.getColumnIndex("sharingSuccessUrl");
        INDEX_LISTURL = table.getColumnIndex("listUrl");
        INDEX_HASLIKEDSHOP = table.getColumnIndex("hasLikedShop");
        INDEX_VIPCOUNT = table.getColumnIndex("vipCount");

        if (!columnTypes.containsKey("url")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'url'");
        }
        if (columnTypes.get("url") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'url'");
        }
        // The primary key must be the url column itself. A key on any other column, or no key at
        // all, gives a different index and fails here.
        if (table.getPrimaryKey() != table.getColumnIndex("url")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Primary key not defined for field 'url'");
        }
        if (!table.hasSearchIndex(table.getColumnIndex("url"))) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Index not defined for field 'url'");
        }
        if (!columnTypes.containsKey("isBindingSet")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'isBindingSet'");
        }
        if (columnTypes.get("isBindingSet") != ColumnType.BOOLEAN) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'isBindingSet'");
        }
        if (!columnTypes.containsKey("ssid")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'ssid'");
        }
        if (columnTypes.get("ssid") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'ssid'");
        }
        if (!columnTypes.containsKey("sharingUrl")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'sharingUrl'");
        }
        if (columnTypes.get("sharingUrl") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'sharingUrl'");
        }
        if (!columnTypes.containsKey("sharingPreviewUrl")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'sharingPreviewUrl'");
        }
        if (columnTypes.get("sharingPreviewUrl") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'sharingPreviewUrl'");
        }
        if (!columnTypes.containsKey("sharingSuccessUrl")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'sharingSuccessUrl'");
        }
        if (columnTypes.get("sharingSuccessUrl") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'sharingSuccessUrl'");
        }
        if (!columnTypes.containsKey("listUrl")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'listUrl'");
        }
        if (columnTypes.get("listUrl") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'listUrl'");
        }
        if (!columnTypes.containsKey("hasLikedShop")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'hasLikedShop'");
        }
        if (columnTypes.get("hasLikedShop") != ColumnType.BOOLEAN) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'hasLikedShop'");
        }
        if (!columnTypes.containsKey("vipCount")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'vipCount'");
        }
        if (columnTypes.get("vipCount") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'vipCount'");
        }
    }

    public static String getTableName() {
        return "class_InitialResponse";
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    public static Map<String, Long> getColumnIndices() {
        return columnIndices;
    }

    /**
     * With update true and a non-null url, the method looks for a row whose primary key equals
     * that url. If a row is found, it wraps that row directly; otherwise it falls through to
     * creating a new row. With update false, a new row is always created, even if the url is
     * already stored. Fields are then written one by one from the JSON, so keys that are absent
     * leave the stored value as it was.
     */
    public static InitialResponse createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        InitialResponse obj = null;
        if (update) {
            Table table = realm.getTable(InitialResponse.class);
            long pkColumnIndex = table.getPrimaryKey();
            if (!json.isNull("url")) {
                // findFirstString returns -1 when no row holds this url. Only a match produces an
                // object here.
                long rowIndex = table.findFirstString(pkColumnIndex, json.getString("url"));
                if (rowIndex != -1) {
                    obj = new InitialResponseRealmProxy();
                    obj.realm = realm;
                    obj.row = table.getUncheckedRow(rowIndex);
                }
            }
        }
        if (obj == null) {
            // This is reached when update is false, when url is missing or null, or when no row
            // matched. The row is created without a key value, and the url is written by setUrl
            // just below.
            obj = realm.createObject(InitialResponse.class);
        }
        // Missing and null keys are both skipped.
        if (!json.isNull("url")) {
            obj.setUrl(json.getString("url"));
        }
        if (!json.isNull("isBindingSet")) {
            obj.setIsBindingSet(json.getBoolean("isBindingSet"));
        }
        if (!json.isNull("ssid")) {
            obj.setSsid(json.getString("ssid"));
        }
        if (!json.isNull("sharingUrl")) {
            obj.setSharingUrl(json.getString("sharingUrl"));
        }
        if (!json.isNull("sharingPreviewUrl")) {
            obj.setSharingPreviewUrl(json.getString("sharingPreviewUrl"));
        }
        if (!json.isNull("sharingSuccessUrl")) {
            obj.setSharingSuccessUrl(json.getString("sharingSuccessUrl"));
        }
        if (!json.isNull("listUrl")) {
            obj.setListUrl(json.getString("listUrl"));
        }
        if (!json.isNull("hasLikedShop")) {
            obj.setHasLikedShop(json.getBoolean("hasLikedShop"));
        }
        if (!json.isNull("vipCount")) {
            obj.setVipCount(json.getInt("vipCount"));
        }
        return obj;
    }

    /**
     * Always creates a new row, with no primary-key lookup, whatever the stream contains. The
     * reader must be positioned at the start of an object. A known key with a null value fails its
     * condition and falls to skipValue, as does any unknown key, so both leave the stored value
     * untouched.
     */
    public static InitialResponse createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        InitialResponse obj = realm.createObject(InitialResponse.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("url") && reader.peek() != JsonToken.NULL) {
                obj.setUrl(reader.nextString());
            } else if (name.equals("isBindingSet") && reader.peek() != JsonToken.NULL) {
                obj.setIsBindingSet(reader.nextBoolean());
            } else if (name.equals("ssid") && reader.peek() != JsonToken.NULL) {
                obj.setSsid(reader.nextString());
            } else if (name.equals("sharingUrl") && reader.peek() != JsonToken.NULL) {
                obj.setSharingUrl(reader.nextString());
            } else if (name.equals("sharingPreviewUrl") && reader.peek() != JsonToken.NULL) {
                obj.setSharingPreviewUrl(reader.nextString());
            } else if (name.equals("sharingSuccessUrl") && reader.peek() != JsonToken.NULL) {
                obj.setSharingSuccessUrl(reader.nextString());
            } else if (name.equals("listUrl") && reader.peek() != JsonToken.NULL) {
                obj.setListUrl(reader.nextString());
            } else if (name.equals("hasLikedShop") && reader.peek() != JsonToken.NULL) {
                obj.setHasLikedShop(reader.nextBoolean());
            } else if (name.equals("vipCount") && reader.peek() != JsonToken.NULL) {
                obj.setVipCount(reader.nextInt());
            } else {
                // Consumes the value, including nested objects or arrays, so the next nextName
                // call lines up with the next key.
                reader.skipValue();
            }
        }
        reader.endObject();
        return obj;
    }

    /**
     * Returns the object itself when it already belongs to a Realm with the same path, so nothing
     * is copied. With update true, the url must be non-null and is looked up as the primary key. A
     * match is updated in place; if no row matches, canUpdate is cleared and a new row is copied
     * instead. The cache maps each source object to the managed proxy made for it.
     */
    public static InitialResponse copyOrUpdate(Realm realm, InitialResponse object, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        InitialResponse realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(InitialResponse.class);
            long pkColumnIndex = table.getPrimaryKey();
            // Checked before the lookup, so a null key fails with IllegalArgumentException instead
            // of being searched for.
            if (object.getUrl() == null) {
                throw new IllegalArgumentException("Primary key value must not be null.");
            }
            long rowIndex = table.findFirstString(pkColumnIndex, object.getUrl());
            if (rowIndex != -1) {
                realmObject = new InitialResponseRealmProxy();
                realmObject.realm = realm;
                realmObject.row = table.getUncheckedRow(rowIndex);
                // The object is registered in the cache before its fields are written. copy does
                // the same.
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

    /**
     * Creates the row with newObject's url as its primary key value and then copies every field.
     * Null strings are written as "". Booleans and vipCount are copied as they are. The update
     * flag is passed in, but this method does not read it.
     */
    public static InitialResponse copy(Realm realm, InitialResponse newObject, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        InitialResponse realmObject = realm.createObject(InitialResponse.class, newObject.getUrl());
        cache.put(newObject, (RealmObjectProxy) realmObject);
        // Null strings are stored as empty strings.
        realmObject.setUrl(newObject.getUrl() != null ? newObject.getUrl() : "");
        realmObject.setIsBindingSet(newObject.isBindingSet());
        realmObject.setSsid(newObject.getSsid() != null ? newObject.getSsid() : "");
        realmObject.setSharingUrl(newObject.getSharingUrl() != null ? newObject.getSharingUrl() : "");
        realmObject.setSharingPreviewUrl(newObject.getSharingPreviewUrl() != null ? newObject.getSharingPreviewUrl() : "");
        realmObject.setSharingSuccessUrl(newObject.getSharingSuccessUrl() != null ? newObject.getSharingSuccessUrl() : "");
        realmObject.setListUrl(newObject.getListUrl() != null ? newObject.getListUrl() : "");
        realmObject.setHasLikedShop(newObject.isHasLikedShop());
        realmObject.setVipCount(newObject.getVipCount());
        return realmObject;
    }

    /**
     * Writes every field except url. The row was found by that url, so the primary key stays the
     * same. As in copy, null strings from newObject are stored as "".
     */
    static InitialResponse update(Realm realm, InitialResponse realmObject, InitialResponse newObject, Map<RealmObject, RealmObjectProxy> cache) {
        realmObject.setIsBindingSet(newObject.isBindingSet());
        realmObject.setSsid(newObject.getSsid() != null ? newObject.getSsid() : "");
        realmObject.setSharingUrl(newObject.getSharingUrl() != null ? newObject.getSharingUrl() : "");
        realmObject.setSharingPreviewUrl(newObject.getSharingPreviewUrl() != null ? newObject.getSharingPreviewUrl() : "");
        realmObject.setSharingSuccessUrl(newObject.getSharingSuccessUrl() != null ? newObject.getSharingSuccessUrl() : "");
        realmObject.setListUrl(newObject.getListUrl() != null ? newObject.getListUrl() : "");
        realmObject.setHasLikedShop(newObject.isHasLikedShop());
        realmObject.setVipCount(newObject.getVipCount());
        return realmObject;
    }

    /**
     * Returns "Invalid object" when isValid is false, and otherwise lists every field in
     * FIELD_NAMES order. For example, a row with url "a", both flags false, sharing and list URLs
     * of "x" and vipCount 3 gives "InitialResponse =
     * [{url:a},{isBindingSet:false},{ssid:x},{sharingUrl:x},{sharingPreviewUrl:x},{sharingSuccessUrl:x},{listUrl:x},{hasLikedShop:false},{vipCount:3}]".
     */
    @Override
    public String toString() {
        if (!isValid()) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("InitialResponse = [");
        stringBuilder.append("{url:");
        stringBuilder.append(getUrl());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{isBindingSet:");
        stringBuilder.append(isBindingSet());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{ssid:");
        stringBuilder.append(getSsid());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{sharingUrl:");
        stringBuilder.append(getSharingUrl());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{sharingPreviewUrl:");
        stringBuilder.append(getSharingPreviewUrl());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{sharingSuccessUrl:");
        stringBuilder.append(getSharingSuccessUrl());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{listUrl:");
        stringBuilder.append(getListUrl());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{hasLikedShop:");
        stringBuilder.append(isHasLikedShop());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{vipCount:");
        stringBuilder.append(getVipCount());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Combines the same three values that equals compares, so two proxies on the same row of the
     * same Realm file get the same hash even though they are separate instances.
     */
    @Override
    public int hashCode() {
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit index into 32 bits by XOR-ing its high and low halves. Index 5
        // contributes 5, while index 2^32 contributes 0 ^ 1 = 1.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Equality means the same row in the same table of the same Realm path, regardless of field
     * contents. Because of the getClass check, a proxy is never equal to a plain InitialResponse
     * that holds the same values.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        InitialResponseRealmProxy aInitialResponse = (InitialResponseRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aInitialResponse.realm.getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aInitialResponse.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (row.getIndex() != aInitialResponse.row.getIndex()) return false;

        return true;
    }

}
