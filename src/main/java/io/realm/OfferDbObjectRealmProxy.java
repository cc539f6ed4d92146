/*
 * Maps the OfferDbObject entity onto a Realm table named "class_OfferDbObject", so every property
 * read and write goes to a table row rather than to Java fields. initTable creates the
 * fourteen-column table with a search-indexed string primary key "id". validateTable checks an
 * existing table against that same schema and fills the static column-index fields that every
 * accessor depends on, so it must run before any getter or setter is used. JSON objects, JSON
 * streams and detached instances reach the table through createOrUpdateUsingJsonObject,
 * createUsingJsonStream and copyOrUpdate, which either update a row found by primary key or create
 * a new row. equals and hashCode identify a proxy by realm path, table name and row index, not by
 * field values.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.dortelio.entity.OfferDbObject;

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
 * Proxy subclass whose accessors override the entity's plain properties and go through the
 * inherited realm and row references, which the static factory methods below fill in.
 */
public class OfferDbObjectRealmProxy extends OfferDbObject
    implements RealmObjectProxy {

    /**
     * Column positions within the table, shared by every proxy instance because they are static;
     * they stay at zero until validateTable assigns them from the actual table, and each accessor
     * passes one of them to the row.
     */
    private static long INDEX_BACKGROUNDURL;
    private static long INDEX_BRANDNAME;
    private static long INDEX_BRANDTAGLINE;
    private static long INDEX_CODE;
    private static long INDEX_DESCRIPTION;
    private static long INDEX_DISCOUNT;
    private static long INDEX_DISTANCE;
    private static long INDEX_EXPIRATIONDATE;
    private static long INDEX_ID;
    private static long INDEX_ISJUSTCREATED;
    private static long INDEX_LOGOBIGURL;
    private static long INDEX_LOGOSMALLURL;
    private static long INDEX_PRODUCTTYPE;
    private static long INDEX_SHOWLIKETIP;
    /**
     * Name-to-column-index map rebuilt by each validateTable call; it is null until that call has
     * run, and getColumnIndices hands out this same map.
     */
    private static Map<String, Long> columnIndices;
    private static final List<String> FIELD_NAMES;
    static {
        // Field names listed in the same order as the columns initTable adds; validateTable walks
        // this list to confirm that each column exists.
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("id");
        fieldNames.add("brandName");
        fieldNames.add("brandTagline");
        fieldNames.add("description");
        fieldNames.add("logoSmallUrl");
        fieldNames.add("logoBigUrl");
        fieldNames.add("backgroundUrl");
        fieldNames.add("distance");
        fieldNames.add("expirationDate");
        fieldNames.add("code");
        fieldNames.add("isJustCreated");
        fieldNames.add("productType");
        fieldNames.add("discount");
        fieldNames.add("showLikeTip");
        // Wrapped as unmodifiable so that callers of getFieldNames cannot add or remove names from
        // the shared static list.
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Each accessor first calls realm.checkIfValid() and only then reads or writes the row cell at
     * the column index that validateTable cached, so no value is touched through an unusable
     * realm.
     */
    @Override
    public String getId() {
        realm.checkIfValid();
        return row.getString(INDEX_ID);
    }

    @Override
    public void setId(String value) {
        realm.checkIfValid();
        row.setString(INDEX_ID, value);
    }

    @Override
    public String getBrandName() {
        realm.checkIfValid();
        return row.getString(INDEX_BRANDNAME);
    }

    @Override
    public void setBrandName(String value) {
        realm.checkIfValid();
        row.setString(INDEX_BRANDNAME, value);
    }

    @Override
    public String getBrandTagline() {
        realm.checkIfValid();
        return row.getString(INDEX_BRANDTAGLINE);
    }

    @Override
    public void setBrandTagline(String value) {
        realm.checkIfValid();
        row.setString(INDEX_BRANDTAGLINE, value);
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
    public String getLogoSmallUrl() {
        realm.checkIfValid();
        return row.getString(INDEX_LOGOSMALLURL);
    }

    @Override
    public void setLogoSmallUrl(String value) {
        realm.checkIfValid();
        row.setString(INDEX_LOGOSMALLURL, value);
    }

    @Override
    public String getLogoBigUrl() {
        realm.checkIfValid();
        return row.getString(INDEX_LOGOBIGURL);
    }

    @Override
    public void setLogoBigUrl(String value) {
        realm.checkIfValid();
        row.setString(INDEX_LOGOBIGURL, value);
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

    /**
     * The column is INTEGER and is read as a long, so the cast narrows it to int; values written
     * through setDistance start as ints and read back unchanged.
     */
    @Override
    public int getDistance() {
        realm.checkIfValid();
        return (int) row.getLong(INDEX_DISTANCE);
    }

    /**
     * The int widens to long for the INTEGER column with no loss, for example -3 is stored as -3L.
     */
    @Override
    public void setDistance(int value) {
        realm.checkIfValid();
        row.setLong(INDEX_DISTANCE, value);
    }

    @Override
    public String getExpirationDate() {
        realm.checkIfValid();
        return row.getString(INDEX_EXPIRATIONDATE);
    }

    @Override
    public void setExpirationDate(String value) {
        realm.checkIfValid();
        row.setString(INDEX_EXPIRATIONDATE, value);
    }

    @Override
    public String getCode() {
        realm.checkIfValid();
        return row.getString(INDEX_CODE);
    }

    @Override
    public void setCode(String value) {
        realm.checkIfValid();
        row.setString(INDEX_CODE, value);
    }

    /**
     * Reads the BOOLEAN column; the getter name drops the "get" prefix, and its setter is
     * setJustCreated rather than setIsJustCreated.
     */
    @Override
    public boolean isJustCreated() {
        realm.checkIfValid();
        return row.getBoolean(INDEX_ISJUSTCREATED);
    }

    @Override
    public void setJustCreated(boolean value) {
        realm.checkIfValid();
        row.setBoolean(INDEX_ISJUSTCREATED, value);
    }

    @Override
    public String getProductType() {
        realm.checkIfValid();
        return row.getString(INDEX_PRODUCTTYPE);
    }

    @Override
    public void setProductType(String value) {
        realm.checkIfValid();
        row.setString(INDEX_PRODUCTTYPE, value);
    }

    /**
     * Same long-to-int narrowing as getDistance, applied to the discount column.
     */
    @Override
    public int getDiscount() {
        realm.checkIfValid();
        return (int) row.getLong(INDEX_DISCOUNT);
    }

    @Override
    public void setDiscount(int value) {
        realm.checkIfValid();
        row.setLong(INDEX_DISCOUNT, value);
    }

    @Override
    public boolean isShowLikeTip() {
        realm.checkIfValid();
        return row.getBoolean(INDEX_SHOWLIKETIP);
    }

    @Override
    public void setShowLikeTip(boolean value) {
        realm.checkIfValid();
        row.setBoolean(INDEX_SHOWLIKETIP, value);
    }

    /**
     * Creates and returns the table with all fourteen columns when hasTable reports it absent;
     * getTable is used here to obtain the new table before the columns are added to it.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_OfferDbObject")) {
            Table table = transaction.getTable("class_OfferDbObject");
            table.addColumn(ColumnType.STRING, "id");
            table.addColumn(ColumnType.STRING, "brandName");
            table.addColumn(ColumnType.STRING, "brandTagline");
            table.addColumn(ColumnType.STRING, "description");
            table.addColumn(ColumnType.STRING, "logoSmallUrl");
            table.addColumn(ColumnType.STRING, "logoBigUrl");
            table.addColumn(ColumnType.STRING, "backgroundUrl");
            table.addColumn(ColumnType.INTEGER, "distance");
            table.addColumn(ColumnType.STRING, "expirationDate");
            table.addColumn(ColumnType.STRING, "code");
            table.addColumn(ColumnType.BOOLEAN, "isJustCreated");
            table.addColumn(ColumnType.STRING, "productType");
            table.addColumn(ColumnType.INTEGER, "discount");
            table.addColumn(ColumnType.BOOLEAN, "showLikeTip");
            // The search index on id is added before id becomes the primary key, and validateTable
            // later requires both, so removing either line makes validation fail on a freshly
            // created table.
            table.addSearchIndex(table.getColumnIndex("id"));
            table.setPrimaryKey("id");
            return table;
        }
        // An existing table is returned as it is, without any column check; comparing it with the
        // expected schema is validateTable's job.
        return transaction.getTable("class_OfferDbObject");
    }

    /**
     * Checks run in a fixed order: the table exists, it has exactly 14 columns, each expected name
     * resolves to a column, the indices are cached, and then each field's type is compared. The
     * first mismatch throws RealmMigrationNeededException carrying the realm path.
     */
    public static void validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_OfferDbObject")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The OfferDbObject class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_OfferDbObject");
        // Any column count other than 14 fails, whether columns are missing or extra, before any
        // column is looked up.
        if (table.getColumnCount() != 14) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 14 but was " + table.getColumnCount());
        }
        Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
        // Reading columns 0 to 13 by position is within range only because the count check above
        // has already confirmed 14 columns.
        for (long i = 0; i < 14; i++) {
          columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // A fresh map replaces the old one on each call; getColumnIndex returning -1 means the
        // name has no column, and that stops validation with the field's name in the message.
        columnIndices = new HashMap<String, Long>();
        for (String fieldName : getFieldNames()) {
            long index = table.getColumnIndex(fieldName);
            if (index == -1) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Field '" + fieldName + "' not found for type OfferDbObject");
            }
            columnIndices.put(fieldName, index);
        }
        // The static indices are assigned before the type checks below, so if a later check
        // throws, these fields already hold positions from the table that failed validation.
        INDEX_ID = table.getColumnIndex("id");
        INDEX_BRANDNAME = table.getColumnIndex("brandName");
        INDEX_BRANDTAGLINE = table.getColumnIndex("brandTagline");
        INDEX_DESCRIPTION = table.getColumnIndex("description");
        INDEX_LOGOSMALLURL = table.getColumnIndex("logoSmallUrl");
        INDEX_LOGOBIGURL = table.getColumnIndex("logoBigUrl");
        INDEX_BACKGROUNDURL = table.getColumnIndex("backgroundUrl");
        INDEX_DISTANCE = table.getColumnIndex("distance");
        INDEX_EXPIRATIONDATE = table.getColumnIndex("expirationDate");
        INDEX_CODE = table.getColumnIndex("code");
        INDEX_ISJUSTCREATED = table.getColumnIndex("isJustCreated");
        INDEX_PRODUCTTYPE = table.getColumnIndex("productType");
        INDEX_DISCOUNT = table.getColumnIndex("discount");
        INDEX_SHOWLIKETIP = table.getColumnIndex("showLikeTip");

        // Each field is checked for presence in the name-to-type map and then for an exact column
        // type: String fields need STRING, int fields INTEGER and boolean fields BOOLEAN.
        if (!columnTypes.containsKey("id")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'id'");
        }
        if (columnTypes.get("id") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'id'");
        }
        // The table's primary key must be the id column, and id must also carry a search index,
        // matching what initTable sets up.
        if (table.getPrimaryKey() != table.getColumnIndex("id")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Primary key not defined for field 'id'");
        }
        if (!table.hasSearchIndex(table.getColumnIndex("id"))) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Index not defined for field 'id'");
        }
        if (!columnTypes.containsKey("brandName")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'brandName'");
        }
        if (columnTypes.get("brandName") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'brandName'");
        }
        if (!columnTypes.containsKey("brandTagline")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'brandTagline'");
        }
        if (columnTypes.get("brandTagline") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'brandTagline'");
        }
        if (!columnTypes.containsKey("description")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'description'");
        }
        if (columnTypes.get("description") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'description'");
        }
        if (!columnTypes.containsKey("logoSmallUrl")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'logoSmallUrl'");
        }
        if (columnTypes.get("logoSmallUrl") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'logoSmallUrl'");
        }
        if (!columnTypes.containsKey("logoBigUrl")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'logoBigUrl'");
        }
        if (columnTypes.get("logoBigUrl") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'logoBigUrl'");
        }
        if (!columnTypes.containsKey("backgroundUrl")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'backgroundUrl'");
        }
        if (columnTypes.get("backgroundUrl") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'backgroundUrl'");
        }
        if (!columnTypes.containsKey("distance")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'distance'");
        }
        // The int property distance must live in an INTEGER column; a STRING or BOOLEAN column
        // here raises the migration exception.
        if (columnTypes.get("distance") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'distance'");
        }
        if (!columnTypes.containsKey("expirationDate")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'expirationDate'");
        }
        if (columnTypes.get("expirationDate") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'expirationDate'");
        }
        if (!columnTypes.containsKey("code")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'code'");
        }
        if (columnTypes.get("code") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'code'");
        }
        if (!columnTypes.containsKey("isJustCreated")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'isJustCreated'");
        }
        if (columnTypes.get("isJustCreated") != ColumnType.BOOLEAN) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'isJustCreated'");
        }
        if (!columnTypes.containsKey("productType")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'productType'");
        }
        if (columnTypes.get("productType") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'productType'");
        }
        if (!columnTypes.containsKey("discount")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'discount'");
        }
        if (columnTypes.get("discount") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'discount'");
        }
        if (!columnTypes.containsKey("showLikeTip")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'showLikeTip'");
        }
        if (columnTypes.get("showLikeTip") != ColumnType.BOOLEAN) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'showLikeTip'");
        }
    }

    /**
     * Returns the same table name that initTable and validateTable pass to the transaction.
     */
    public static String getTableName() {
        return "class_OfferDbObject";
    }

    /**
     * Returns the shared unmodifiable list in column order.
     */
    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Returns the map that validateTable built, or null if validateTable has not run yet.
     */
    public static Map<String, Long> getColumnIndices() {
        return columnIndices;
    }

    /**
     * With update true and a non-null "id", the row is looked up through the primary key column; a
     * match is wrapped in a new proxy bound to that row, and otherwise a new object is created.
     * After that, only keys whose values are not null are written, and since JSONObject.isNull
     * also returns true for absent keys, missing keys leave the stored values alone. For example,
     * update true with {"id":"a7","discount":15} and an existing row "a7" changes only discount to
     * 15.
     */
    public static OfferDbObject createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        OfferDbObject obj = null;
        if (update) {
            Table table = realm.getTable(OfferDbObject.class);
            final long pkColumnIndex = table.getPrimaryKey();
            if (!json.isNull("id")) {
                // findFirstString returns -1 when no row has this id, and that leaves obj null so
                // that a new object is created below.
                long rowIndex = table.findFirstString(pkColumnIndex, json.getString("id"));
                if (rowIndex != -1) {
                    obj = new OfferDbObjectRealmProxy();
                    obj.realm = realm;
                    obj.row = table.getUncheckedRow(rowIndex);
                }
            }
        }
        // This point is reached with obj null when update is false, when "id" is null or absent,
        // or when no row matched.
        if (obj == null) {
            obj = realm.createObject(OfferDbObject.class);
        }
        // The id is written even for a row found by that id, which rewrites the same value.
        if (!json.isNull("id")) {
            obj.setId(json.getString("id"));
        }
        if (!json.isNull("brandName")) {
            obj.setBrandName(json.getString("brandName"));
        }
        if (!json.isNull("brandTagline")) {
            obj.setBrandTagline(json.getString("brandTagline"));
        }
        if (!json.isNull("description")) {
            obj.setDescription(json.getString("description"));
        }
        if (!json.isNull("logoSmallUrl")) {
            obj.setLogoSmallUrl(json.getString("logoSmallUrl"));
        }
        if (!json.isNull("logoBigUrl")) {
            obj.setLogoBigUrl(json.getString("logoBigUrl"));
        }
        if (!json.isNull("backgroundUrl")) {
            obj.setBackgroundUrl(json.getString("backgroundUrl"));
        }
        if (!json.isNull("distance")) {
            // getInt throws JSONException when the value cannot be read as an int, and the setters
            // already applied before it keep their new values.
            obj.setDistance(json.getInt("distance"));
        }
        if (!json.isNull("expirationDate")) {
            obj.setExpirationDate(json.getString("expirationDate"));
        }
        if (!json.isNull("code")) {
            obj.setCode(json.getString("code"));
        }
        if (!json.isNull("isJustCreated")) {
            obj.setJustCreated(json.getBoolean("isJustCreated"));
        }
        if (!json.isNull("productType")) {
            obj.setProductType(json.getString("productType"));
        }
        if (!json.isNull("discount")) {
            obj.setDiscount(json.getInt("discount"));
        }
        if (!json.isNull("showLikeTip")) {
            obj.setShowLikeTip(json.getBoolean("showLikeTip"));
        }
        return obj;
    }

    /**
     * Always creates a new object and never looks up an existing row by key. It reads exactly one
     * JSON object from the reader, setting each known field whose token is not null.
     */
    public static OfferDbObject createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        OfferDbObject obj = realm.createObject(OfferDbObject.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // A known name whose value is JSON null fails the peek test and falls through to
            // skipValue, so {"distance":null} leaves distance at whatever value the new object
            // started with.
            if (name.equals("id") && reader.peek() != JsonToken.NULL) {
                obj.setId(reader.nextString());
            } else if (name.equals("brandName") && reader.peek() != JsonToken.NULL) {
                obj.setBrandName(reader.nextString());
            } else if (name.equals("brandTagline") && reader.peek() != JsonToken.NULL) {
                obj.setBrandTagline(reader.nextString());
            } else if (name.equals("description") && reader.peek() != JsonToken.NULL) {
                obj.setDescription(reader.nextString());
            } else if (name.equals("logoSmallUrl") && reader.peek() != JsonToken.NULL) {
                obj.setLogoSmallUrl(reader.nextString());
            } else if (name.equals("logoBigUrl") && reader.peek() != JsonToken.NULL) {
                obj.setLogoBigUrl(reader.nextString());
            } else if (name.equals("backgroundUrl") && reader.peek() != JsonToken.NULL) {
                obj.setBackgroundUrl(reader.nextString());
            } else if (name.equals("distance") && reader.peek() != JsonToken.NULL) {
                obj.setDistance(reader.nextInt());
            } else if (name.equals("expirationDate") && reader.peek() != JsonToken.NULL) {
                obj.setExpirationDate(reader.nextString());
            } else if (name.equals("code") && reader.peek() != JsonToken.NULL) {
                obj.setCode(reader.nextString());
            } else if (name.equals("isJustCreated") && reader.peek() != JsonToken.NULL) {
                obj.setJustCreated(reader.nextBoolean());
            } else if (name.equals("productType") && reader.peek() != JsonToken.NULL) {
                obj.setProductType(reader.nextString());
            } else if (name.equals("discount") && reader.peek() != JsonToken.NULL) {
                obj.setDiscount(reader.nextInt());
            } else if (name.equals("showLikeTip") && reader.peek() != JsonToken.NULL) {
                obj.setShowLikeTip(reader.nextBoolean());
            } else {
                // Unknown names and null values must still be consumed; otherwise the reader would
                // be left on the unread value and the next nextName call would fail.
                reader.skipValue();
            }
        }
        // endObject closes the object that beginObject opened, leaving the reader positioned after
        // it for the caller.
        reader.endObject();
        return obj;
    }

    /**
     * An object that already belongs to a realm with the same path is returned unchanged.
     * Otherwise, with update true, a non-null id is required and is used to find the matching row:
     * a match is overwritten through update, and no match falls back to copy. The cache records
     * which managed proxy each source object became.
     */
    public static OfferDbObject copyOrUpdate(Realm realm, OfferDbObject object, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        OfferDbObject realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(OfferDbObject.class);
            final long pkColumnIndex = table.getPrimaryKey();
            // A null id is rejected here only on the update path; the copy path below accepts
            // whatever id the object has.
            if (object.getId() == null) {
                throw new IllegalArgumentException("Primary key value must not be null.");
            }
            long rowIndex = table.findFirstString(pkColumnIndex, object.getId());
            if (rowIndex != -1) {
                realmObject = new OfferDbObjectRealmProxy();
                realmObject.realm = realm;
                realmObject.row = table.getUncheckedRow(rowIndex);
                // The source object is registered against the proxy that already exists before
                // update writes into it.
                cache.put(object, (RealmObjectProxy) realmObject);
            } else {
                // No row has this id, so the object is inserted as a new row through copy instead
                // of being updated.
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
     * Creates the row with the source's id as primary key and records it in the cache before
     * writing any field. Null strings are stored as "", so a source with brandName null reads back
     * as "" and not null.
     */
    public static OfferDbObject copy(Realm realm, OfferDbObject newObject, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        OfferDbObject realmObject = realm.createObject(OfferDbObject.class, newObject.getId());
        cache.put(newObject, (RealmObjectProxy) realmObject);
        // The id is written again after creation with the same null-to-"" rule that the other
        // string fields use.
        realmObject.setId(newObject.getId() != null ? newObject.getId() : "");
        realmObject.setBrandName(newObject.getBrandName() != null ? newObject.getBrandName() : "");
        realmObject.setBrandTagline(newObject.getBrandTagline() != null ? newObject.getBrandTagline() : "");
        realmObject.setDescription(newObject.getDescription() != null ? newObject.getDescription() : "");
        realmObject.setLogoSmallUrl(newObject.getLogoSmallUrl() != null ? newObject.getLogoSmallUrl() : "");
        realmObject.setLogoBigUrl(newObject.getLogoBigUrl() != null ? newObject.getLogoBigUrl() : "");
        realmObject.setBackgroundUrl(newObject.getBackgroundUrl() != null ? newObject.getBackgroundUrl() : "");
        // Primitive fields cannot be null and are copied straight across.
        realmObject.setDistance(newObject.getDistance());
        realmObject.setExpirationDate(newObject.getExpirationDate() != null ? newObject.getExpirationDate() : "");
        realmObject.setCode(newObject.getCode() != null ? newObject.getCode() : "");
        realmObject.setJustCreated(newObject.isJustCreated());
        realmObject.setProductType(newObject.getProductType() != null ? newObject.getProductType() : "");
        realmObject.setDiscount(newObject.getDiscount());
        realmObject.setShowLikeTip(newObject.isShowLikeTip());
        return realmObject;
    }

    /**
     * Overwrites every column except id, which already matches because the row was found by that
     * id. Unlike the JSON path, nothing is skipped: a null brandName in newObject replaces the
     * stored value with "".
     */
    static OfferDbObject update(Realm realm, OfferDbObject realmObject, OfferDbObject newObject, Map<RealmObject, RealmObjectProxy> cache) {
        realmObject.setBrandName(newObject.getBrandName() != null ? newObject.getBrandName() : "");
        realmObject.setBrandTagline(newObject.getBrandTagline() != null ? newObject.getBrandTagline() : "");
        realmObject.setDescription(newObject.getDescription() != null ? newObject.getDescription() : "");
        realmObject.setLogoSmallUrl(newObject.getLogoSmallUrl() != null ? newObject.getLogoSmallUrl() : "");
        realmObject.setLogoBigUrl(newObject.getLogoBigUrl() != null ? newObject.getLogoBigUrl() : "");
        realmObject.setBackgroundUrl(newObject.getBackgroundUrl() != null ? newObject.getBackgroundUrl() : "");
        realmObject.setDistance(newObject.getDistance());
        realmObject.setExpirationDate(newObject.getExpirationDate() != null ? newObject.getExpirationDate() : "");
        realmObject.setCode(newObject.getCode() != null ? newObject.getCode() : "");
        realmObject.setJustCreated(newObject.isJustCreated());
        realmObject.setProductType(newObject.getProductType() != null ? newObject.getProductType() : "");
        realmObject.setDiscount(newObject.getDiscount());
        realmObject.setShowLikeTip(newObject.isShowLikeTip());
        return realmObject;
    }

    /**
     * Returns "Invalid object" when the proxy is no longer valid; otherwise it lists each field in
     * column order as {name:value} joined by commas, for example "OfferDbObject =
     * [{id:a7},{brandName:...},...]". Null strings appear as "null", as StringBuilder prints them.
     */
    @Override
    public String toString() {
        if (!isValid()) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("OfferDbObject = [");
        stringBuilder.append("{id:");
        stringBuilder.append(getId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{brandName:");
        stringBuilder.append(getBrandName());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{brandTagline:");
        stringBuilder.append(getBrandTagline());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{description:");
        stringBuilder.append(getDescription());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{logoSmallUrl:");
        stringBuilder.append(getLogoSmallUrl());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{logoBigUrl:");
        stringBuilder.append(getLogoBigUrl());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{backgroundUrl:");
        stringBuilder.append(getBackgroundUrl());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{distance:");
        stringBuilder.append(getDistance());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{expirationDate:");
        stringBuilder.append(getExpirationDate());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{code:");
        stringBuilder.append(getCode());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{isJustCreated:");
        stringBuilder.append(isJustCreated());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{productType:");
        stringBuilder.append(getProductType());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{discount:");
        stringBuilder.append(getDiscount());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{showLikeTip:");
        stringBuilder.append(isShowLikeTip());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Combines realm path, table name and row index with the 17/31 scheme, so proxies over the
     * same row hash alike and agree with equals. The long index is folded by XOR-ing its high half
     * into its low half: row 5 gives (int)(5 ^ 0) = 5.
     */
    @Override
    public int hashCode() {
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal only if they have the same class, the same realm path, the same table
     * name and the same row index; field values are never compared, so two rows holding identical
     * data are not equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OfferDbObjectRealmProxy aOfferDbObject = (OfferDbObjectRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aOfferDbObject.realm.getPath();
        // A null path on one side counts as equal only if the other path is also null, and the
        // table-name test below follows the same rule.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aOfferDbObject.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Row position is compared last, after path and table name have matched.
        if (row.getIndex() != aOfferDbObject.row.getIndex()) return false;

        return true;
    }

}
