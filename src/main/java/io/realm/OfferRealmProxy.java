/*
 * Backs the Offer entity with rows of a Realm table named "class_Offer", so every getter and
 * setter reads or writes a column of the underlying row instead of a Java field. initTable creates
 * the nineteen-column schema, and validateTable checks an existing schema and fills the static
 * column indices that all accessors share. Those indices must be set by validateTable before any
 * accessor runs. New or updated rows come from a JSONObject, a streaming JsonReader, or an
 * unmanaged Offer via copyOrUpdate, which picks copy or update by primary-key lookup. Identity in
 * equals and hashCode is the Realm path, table name and row index, not the field values.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.dortelio.entity.Offer;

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
 * Proxy subclass whose instances carry the realm and row fields it inherits from Offer; the
 * overridden accessors route every property through that row, so a proxy without a row cannot
 * serve any getter or setter.
 */
public class OfferRealmProxy extends Offer implements RealmObjectProxy {

    /**
     * Column positions in the Offer table, one per persisted field, shared by every proxy
     * instance; they stay at Java's default of 0 until validateTable assigns them from the table
     * by name.
     */
    private static long INDEX_ID;
    private static long INDEX_BRANDNAME;
    private static long INDEX_BRANDTAGLINE;
    private static long INDEX_DESCRIPTION;
    private static long INDEX_LOGOSMALLURL;
    private static long INDEX_LOGOBIGURL;
    private static long INDEX_BACKGROUNDURL;
    private static long INDEX_DISTANCE;
    private static long INDEX_EXPIRATIONDATE;
    private static long INDEX_CODE;
    private static long INDEX_FACILITYID;
    private static long INDEX_ISJUSTCREATED;
    private static long INDEX_PRODUCTTYPE;
    private static long INDEX_DISCOUNT;
    private static long INDEX_SHOWLIKETIP;
    private static long INDEX_LIKED;
    private static long INDEX_HATED;
    private static long INDEX_LATITUDE;
    private static long INDEX_LONGITUDE;
    /**
     * Name-to-column map built by validateTable from FIELD_NAMES; it is null until validateTable
     * has run once.
     */
    private static Map<String, Long> columnIndices;

    /**
     * The nineteen persisted field names in the same order initTable adds the columns, so a
     * freshly created table has "id" at column 0 and "longitude" at column 18; validateTable also
     * walks this list to look up each column.
     */
    private static final List<String> FIELD_NAMES;
    static {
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
        fieldNames.add("facilityId");
        fieldNames.add("isJustCreated");
        fieldNames.add("productType");
        fieldNames.add("discount");
        fieldNames.add("showLikeTip");
        fieldNames.add("liked");
        fieldNames.add("hated");
        fieldNames.add("latitude");
        fieldNames.add("longitude");
        // Wrapped as unmodifiable because getFieldNames hands this exact list to callers.
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Every accessor follows one pattern: check that the owning Realm is still usable, then read
     * or write the column whose index validateTable stored in the matching static field.
     */
    @Override
    public String getId() {
        // Runs before touching the row so a closed or otherwise unusable Realm fails here instead
        // of inside the native row access.
        realm.checkIfValid();
        return row.getString(INDEX_ID);
    }

    @Override
    public void setId(String value) {
        realm.checkIfValid();
        // Writes the primary-key column directly; createOrUpdateUsingJsonObject also calls this on
        // a row it just found by the same id, which rewrites the value it already holds.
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
     * The column is an INTEGER holding a long, so the cast narrows it; values written through
     * setDistance always fit, but a long such as 4294967297 read here would come back as 1 after
     * truncation.
     */
    @Override
    public int getDistance() {
        realm.checkIfValid();
        return (int) row.getLong(INDEX_DISTANCE);
    }

    @Override
    public void setDistance(int value) {
        realm.checkIfValid();
        // The int widens to long with no loss, matching the INTEGER column type that validateTable
        // insists on.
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

    @Override
    public String getFacilityId() {
        realm.checkIfValid();
        return row.getString(INDEX_FACILITYID);
    }

    @Override
    public void setFacilityId(String value) {
        realm.checkIfValid();
        row.setString(INDEX_FACILITYID, value);
    }

    /**
     * The column is named "isJustCreated" while the setter is setJustCreated, so JSON input and
     * the schema use the column name, not the setter name.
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

    @Override
    public int getDiscount() {
        realm.checkIfValid();
        // Same narrowing cast as getDistance: the INTEGER column stores a long and only the low 32
        // bits reach the caller.
        return (int) row.getLong(INDEX_DISCOUNT);
    }

    @Override
    public void setDiscount(int value) {
        realm.checkIfValid();
        row.setLong(INDEX_DISCOUNT, value);
    }

    /**
     * Boolean properties read the BOOLEAN columns directly with no conversion.
     */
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

    @Override
    public boolean isLiked() {
        realm.checkIfValid();
        return row.getBoolean(INDEX_LIKED);
    }

    @Override
    public void setLiked(boolean value) {
        realm.checkIfValid();
        row.setBoolean(INDEX_LIKED, value);
    }

    @Override
    public boolean isHated() {
        realm.checkIfValid();
        return row.getBoolean(INDEX_HATED);
    }

    @Override
    public void setHated(boolean value) {
        realm.checkIfValid();
        row.setBoolean(INDEX_HATED, value);
    }

    /**
     * Latitude and longitude are stored in DOUBLE columns, so the full double precision is kept on
     * both read and write.
     */
    @Override
    public double getLatitude() {
        realm.checkIfValid();
        return row.getDouble(INDEX_LATITUDE);
    }

    @Override
    public void setLatitude(double value) {
        realm.checkIfValid();
        row.setDouble(INDEX_LATITUDE, value);
    }

    @Override
    public double getLongitude() {
        realm.checkIfValid();
        return row.getDouble(INDEX_LONGITUDE);
    }

    @Override
    public void setLongitude(double value) {
        realm.checkIfValid();
        row.setDouble(INDEX_LONGITUDE, value);
    }

    /**
     * Returns the "class_Offer" table, building its schema only when hasTable reports it absent;
     * an existing table is returned untouched, whatever its columns, and checking it is left to
     * validateTable.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if(!transaction.hasTable("class_Offer")) {
            // Columns are added in the same order as FIELD_NAMES, so on a new table the column
            // index of each field equals its position in that list.
            Table table = transaction.getTable("class_Offer");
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
            table.addColumn(ColumnType.STRING, "facilityId");
            table.addColumn(ColumnType.BOOLEAN, "isJustCreated");
            table.addColumn(ColumnType.STRING, "productType");
            table.addColumn(ColumnType.INTEGER, "discount");
            table.addColumn(ColumnType.BOOLEAN, "showLikeTip");
            table.addColumn(ColumnType.BOOLEAN, "liked");
            table.addColumn(ColumnType.BOOLEAN, "hated");
            table.addColumn(ColumnType.DOUBLE, "latitude");
            table.addColumn(ColumnType.DOUBLE, "longitude");
            // The search index on "id" is added before the primary key is set, and validateTable
            // demands both, so a table made here passes those two checks.
            table.addSearchIndex(table.getColumnIndex("id"));
            table.setPrimaryKey("id");
            return table;
        }
        return transaction.getTable("class_Offer");
    }

    /**
     * Checks that an existing table matches the Offer class and records the column positions; it
     * throws RealmMigrationNeededException carrying the Realm file path on the first mismatch, and
     * it must run before any accessor because it is the only place the INDEX fields are assigned.
     */
    public static void validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_Offer")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The Offer class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_Offer");
        // The count is checked first, which lets the loop below read exactly columns 0 to 18
        // without going past the end; a table with 18 or 20 columns is rejected here before any
        // name is looked up.
        if (table.getColumnCount() != 19) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 19 but was " + table.getColumnCount());
        }
        // Snapshot of each existing column's name and type, used by the per-field type checks
        // further down.
        Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
        for (long i = 0; i < 19; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        columnIndices = new HashMap<String, Long>();
        // A column index of -1 means the table has no column with that name, so a renamed or
        // dropped field is reported by name here.
        for(String fieldName : getFieldNames()) {
            long index = table.getColumnIndex(fieldName);
            if (index == -1) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Field '" + fieldName + "' not found for type Offer");
            }
            columnIndices.put(fieldName, index);
        }

        // Assigned by name rather than by position, so the accessors keep working when an existing
        // table holds the same columns in a different order.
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
        INDEX_FACILITYID = table.getColumnIndex("facilityId");
        INDEX_ISJUSTCREATED = table.getColumnIndex("isJustCreated");
        INDEX_PRODUCTTYPE = table.getColumnIndex("productType");
        INDEX_DISCOUNT = table.getColumnIndex("discount");
        INDEX_SHOWLIKETIP = table.getColumnIndex("showLikeTip");
        INDEX_LIKED = table.getColumnIndex("liked");
        INDEX_HATED = table.getColumnIndex("hated");
        INDEX_LATITUDE = table.getColumnIndex("latitude");
        INDEX_LONGITUDE = table.getColumnIndex("longitude");

        // Each field is checked twice, presence and then type; the id field must additionally be
        // the table's primary key and carry a search index, matching what initTable sets up.
        if (!columnTypes.containsKey("id")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'id'");
        }
        if (columnTypes.get("id") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'id'");
        }
        // getPrimaryKey returns a column index, so this compares it with the position of "id"
        // rather than with a name.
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
        if (!columnTypes.containsKey("facilityId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'facilityId'");
        }
        if (columnTypes.get("facilityId") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'facilityId'");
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
        if (!columnTypes.containsKey("liked")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'liked'");
        }
        if (columnTypes.get("liked") != ColumnType.BOOLEAN) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'liked'");
        }
        if (!columnTypes.containsKey("hated")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'hated'");
        }
        if (columnTypes.get("hated") != ColumnType.BOOLEAN) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'hated'");
        }
        if (!columnTypes.containsKey("latitude")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'latitude'");
        }
        if (columnTypes.get("latitude") != ColumnType.DOUBLE) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'double' for field 'latitude'");
        }
        if (!columnTypes.containsKey("longitude")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'longitude'");
        }
        if (columnTypes.get("longitude") != ColumnType.DOUBLE) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'double' for field 'longitude'");
        }
    }

    /**
     * Table name used by initTable and validateTable, the persisted class name prefixed with
     * "class_".
     */
    public static String getTableName() {
        return "class_Offer";
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Returns the shared map itself, which is null if validateTable has not run yet.
     */
    public static Map<String,Long> getColumnIndices() {
        return columnIndices;
    }

    /**
     * Fills an Offer from a JSONObject; with update set and a non-null "id", an existing row with
     * that id is reused, otherwise a new row is created. Only keys present with a non-null value
     * are written, so on an updated row every absent or null field keeps its stored value, and on
     * a new row it keeps the column default.
     */
    public static Offer createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        Offer obj = null;
        if (update) {
            Table table = realm.getTable(Offer.class);
            long pkColumnIndex = table.getPrimaryKey();
            // isNull is true both for a missing "id" and for an explicit JSON null, and either
            // case falls through to creating a new object.
            if (!json.isNull("id")) {
                // findFirstString returns -1 when no row in the primary-key column holds this id,
                // which leaves obj null and leads to a new row below.
                long rowIndex = table.findFirstString(pkColumnIndex, json.getString("id"));
                if (rowIndex != -1L) {
                    // Wraps the found row in a fresh proxy by setting realm and row directly, so
                    // no new row is created.
                    obj = new OfferRealmProxy();
                    obj.realm = realm;
                    obj.row = table.getUncheckedRow(rowIndex);
                }
            }
        }
        if (obj == null) {
            // Reached when update is false, when the id is missing or null, or when no row has
            // that id.
            obj = realm.createObject(Offer.class);
        }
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
            // getInt and the other typed getters throw JSONException when the value cannot be
            // converted, which aborts the whole call partway through.
            obj.setDistance(json.getInt("distance"));
        }
        if (!json.isNull("expirationDate")) {
            obj.setExpirationDate(json.getString("expirationDate"));
        }
        if (!json.isNull("code")) {
            obj.setCode(json.getString("code"));
        }
        if (!json.isNull("facilityId")) {
            obj.setFacilityId(json.getString("facilityId"));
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
        if (!json.isNull("liked")) {
            obj.setLiked(json.getBoolean("liked"));
        }
        if (!json.isNull("hated")) {
            obj.setHated(json.getBoolean("hated"));
        }
        if (!json.isNull("latitude")) {
            obj.setLatitude(json.getDouble("latitude"));
        }
        if (!json.isNull("longitude")) {
            obj.setLongitude(json.getDouble("longitude"));
        }
        return obj;
    }

    /**
     * Streams one JSON object into a newly created Offer row; unlike createOrUpdateUsingJsonObject
     * it never looks up an existing row by id, and keys may arrive in any order.
     */
    public static Offer createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        Offer obj = realm.createObject(Offer.class);
        // Expects the reader to be positioned at the start of an object; beginObject and endObject
        // bracket the loop so the reader is left just past the closing brace.
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("id")) {
                // A JSON null is consumed with skipValue so the reader advances past it, leaving
                // that column at whatever value the new row already has.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    // nextString, nextInt, nextBoolean and nextDouble throw if the next token
                    // cannot be read as that type, which stops the parse with the row already
                    // created.
                    obj.setId(reader.nextString());
                }
            } else if (name.equals("brandName")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setBrandName(reader.nextString());
                }
            } else if (name.equals("brandTagline")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setBrandTagline(reader.nextString());
                }
            } else if (name.equals("description")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setDescription(reader.nextString());
                }
            } else if (name.equals("logoSmallUrl")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setLogoSmallUrl(reader.nextString());
                }
            } else if (name.equals("logoBigUrl")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setLogoBigUrl(reader.nextString());
                }
            } else if (name.equals("backgroundUrl")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setBackgroundUrl(reader.nextString());
                }
            } else if (name.equals("distance")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setDistance(reader.nextInt());
                }
            } else if (name.equals("expirationDate")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setExpirationDate(reader.nextString());
                }
            } else if (name.equals("code")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setCode(reader.nextString());
                }
            } else if (name.equals("facilityId")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setFacilityId(reader.nextString());
                }
            } else if (name.equals("isJustCreated")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setJustCreated(reader.nextBoolean());
                }
            } else if (name.equals("productType")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setProductType(reader.nextString());
                }
            } else if (name.equals("discount")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setDiscount(reader.nextInt());
                }
            } else if (name.equals("showLikeTip")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setShowLikeTip(reader.nextBoolean());
                }
            } else if (name.equals("liked")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setLiked(reader.nextBoolean());
                }
            } else if (name.equals("hated")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setHated(reader.nextBoolean());
                }
            } else if (name.equals("latitude")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setLatitude(reader.nextDouble());
                }
            } else if (name.equals("longitude")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setLongitude(reader.nextDouble());
                }
            } else {
                // Unknown keys are skipped, including any nested object or array value, so extra
                // fields in the input are ignored instead of failing.
                reader.skipValue();
            }
        }
        reader.endObject();
        return obj;
    }

    /**
     * Turns an Offer into one managed by this Realm; an object already tied to a Realm with the
     * same path is returned as is, and the cache records each source object against its managed
     * proxy.
     */
    public static Offer copyOrUpdate(Realm realm, Offer object, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        // Matching on the file path means an object from a different Realm file is still copied,
        // even though it is already managed.
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        Offer realmObject = null;
        // Starts as the caller's update flag and is cleared when no row with this id exists, so an
        // update request for a new id turns into a copy.
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(Offer.class);
            long pkColumnIndex = table.getPrimaryKey();
            // The null check runs only on the update path; a null id with update false goes to
            // copy, which passes null on to createObject.
            if (object.getId() == null) {
                throw new IllegalArgumentException("Primary key value must not be null.");
            }
            // Example: an unmanaged Offer with id "a1" finds the row whose primary-key column
            // holds "a1"; that row is wrapped, cached against the source object, and then
            // overwritten field by field by update.
            long rowIndex = table.findFirstString(pkColumnIndex, object.getId());
            if (rowIndex != -1L) {
                realmObject = new OfferRealmProxy();
                realmObject.realm = realm;
                realmObject.row = table.getUncheckedRow(rowIndex);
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
     * Creates a row keyed by the source id and writes every field into it; a null string in the
     * source is stored as the empty string, so a null brandName is stored as "".
     */
    public static Offer copy(Realm realm, Offer newObject, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        // The id is passed to createObject as the primary-key value, so the row is created already
        // holding this key.
        Offer realmObject = realm.createObject(Offer.class, newObject.getId());
        // The cache entry is added before any field is set, so it maps the source object to its
        // managed proxy from that point on.
        cache.put(newObject, (RealmObjectProxy) realmObject);
        realmObject.setId(newObject.getId()!= null? newObject.getId() : "");
        realmObject.setBrandName(newObject.getBrandName()!= null? newObject.getBrandName() : "");
        realmObject.setBrandTagline(newObject.getBrandTagline()!= null? newObject.getBrandTagline() : "");
        realmObject.setDescription(newObject.getDescription()!= null? newObject.getDescription() : "");
        realmObject.setLogoSmallUrl(newObject.getLogoSmallUrl()!= null? newObject.getLogoSmallUrl() : "");
        realmObject.setLogoBigUrl(newObject.getLogoBigUrl()!= null? newObject.getLogoBigUrl() : "");
        realmObject.setBackgroundUrl(newObject.getBackgroundUrl()!= null? newObject.getBackgroundUrl() : "");
        // Primitive fields are copied as they are, since they cannot be null.
        realmObject.setDistance(newObject.getDistance());
        realmObject.setExpirationDate(newObject.getExpirationDate()!= null? newObject.getExpirationDate() : "");
        realmObject.setCode(newObject.getCode()!= null? newObject.getCode() : "");
        realmObject.setFacilityId(newObject.getFacilityId()!= null? newObject.getFacilityId() : "");
        realmObject.setJustCreated(newObject.isJustCreated());
        realmObject.setProductType(newObject.getProductType()!= null? newObject.getProductType() : "");
        realmObject.setDiscount(newObject.getDiscount());
        realmObject.setShowLikeTip(newObject.isShowLikeTip());
        realmObject.setLiked(newObject.isLiked());
        realmObject.setHated(newObject.isHated());
        realmObject.setLatitude(newObject.getLatitude());
        realmObject.setLongitude(newObject.getLongitude());
        return realmObject;
    }

    /**
     * Overwrites every field except the id of a row found by primary key, because the lookup
     * already matched that id; as in copy, null strings become "".
     */
    static Offer update(Realm realm, Offer realmObject, Offer newObject, Map<RealmObject,RealmObjectProxy> cache) {
        // Every field is written whether or not it changed, so any value the source leaves null or
        // at default replaces what the row held.
        realmObject.setBrandName(newObject.getBrandName()!= null? newObject.getBrandName() : "");
        realmObject.setBrandTagline(newObject.getBrandTagline()!= null? newObject.getBrandTagline() : "");
        realmObject.setDescription(newObject.getDescription()!= null? newObject.getDescription() : "");
        realmObject.setLogoSmallUrl(newObject.getLogoSmallUrl()!= null? newObject.getLogoSmallUrl() : "");
        realmObject.setLogoBigUrl(newObject.getLogoBigUrl()!= null? newObject.getLogoBigUrl() : "");
        realmObject.setBackgroundUrl(newObject.getBackgroundUrl()!= null? newObject.getBackgroundUrl() : "");
        realmObject.setDistance(newObject.getDistance());
        realmObject.setExpirationDate(newObject.getExpirationDate()!= null? newObject.getExpirationDate() : "");
        realmObject.setCode(newObject.getCode()!= null? newObject.getCode() : "");
        realmObject.setFacilityId(newObject.getFacilityId()!= null? newObject.getFacilityId() : "");
        realmObject.setJustCreated(newObject.isJustCreated());
        realmObject.setProductType(newObject.getProductType()!= null? newObject.getProductType() : "");
        realmObject.setDiscount(newObject.getDiscount());
        realmObject.setShowLikeTip(newObject.isShowLikeTip());
        realmObject.setLiked(newObject.isLiked());
        realmObject.setHated(newObject.isHated());
        realmObject.setLatitude(newObject.getLatitude());
        realmObject.setLongitude(newObject.getLongitude());
        return realmObject;
    }

    /**
     * Returns "Invalid object" once the row is no longer valid, because reading the columns then
     * would fail; otherwise builds a line such as "Offer =
     * [{id:a1},{brandName:Acme},...,{longitude:2.5}]" in FIELD_NAMES order.
     */
    @Override
    public String toString() {
        if (!isValid()) { return "Invalid object"; }
        StringBuilder stringBuilder = new StringBuilder("Offer = [");
        stringBuilder.append("{id:");
        // Each segment is "{name:value}" with a comma between segments and none after the last,
        // and a null string prints as "null".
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
        stringBuilder.append("{facilityId:");
        stringBuilder.append(getFacilityId());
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
        stringBuilder.append(",");
        stringBuilder.append("{liked:");
        stringBuilder.append(isLiked());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{hated:");
        stringBuilder.append(isHated());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{latitude:");
        stringBuilder.append(getLatitude());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{longitude:");
        stringBuilder.append(getLongitude());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Hashes the same three values that equals compares: the Realm path, the table name and the
     * row index, so two proxies over the same row give the same hash whatever their field values.
     */
    @Override
    public int hashCode() {
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        // Standard 17 and 31 mixing: result starts at 17 and becomes 31 times the current result
        // plus the next part, with 0 standing in for a null path or table name.
        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit row index into an int by XORing its high and low halves; index 5
        // contributes 5, and index 4294967297 gives 4294967296 after the XOR, which becomes 0
        // after the cast.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal only when both are this exact class and point at the same row index of
     * the same table in the same Realm file; field values are never compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than instanceof means an Offer that is not a proxy is never equal to a
        // proxy, even with identical field values.
        if (o == null || getClass() != o.getClass()) return false;

        OfferRealmProxy aOffer = (OfferRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aOffer.realm.getPath();
        // Null-tolerant comparison: two null paths count as equal, and a null paired with a
        // non-null path does not.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aOffer.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Compared last, after path and table name, since equal row indices only mean the same
        // object when they are in the same table of the same file.
        if (row.getIndex() != aOffer.row.getIndex()) return false;

        return true;
    }

}
