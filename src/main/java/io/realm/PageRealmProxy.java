/*
 * Maps Page onto the class_Page table: four string columns, with location as the search-indexed
 * primary key. initTable creates that layout and validateTable checks it, including the key and
 * the index, and stores column positions in static fields that every accessor reads, so validation
 * must happen first. createOrUpdateUsingJsonObject uses the primary key to find an existing row
 * when asked to update, and otherwise creates a new one.
 */
package io.realm;

import com.dortelio.entity.Page;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnType;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Row-backed Page. Each accessor reads or writes one column of its row in class_Page, using the
 * column indices that validateTable stores.
 */
public class PageRealmProxy extends Page implements RealmObjectProxy {

    /**
     * Column positions set by validateTable and shared by all instances; each holds 0 until
     * validation runs.
     */
    private static long INDEX_LOCATION;
    private static long INDEX_LINK;
    private static long INDEX_TITLE;
    private static long INDEX_IMAGEURL;

    /**
     * Field name to column index, replaced on each validateTable call.
     */
    private static Map<String, Long> columnIndices;
    /**
     * Same order as the columns initTable adds.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("location");
        fieldNames.add("link");
        fieldNames.add("title");
        fieldNames.add("imageUrl");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    @Override
    public String getLocation() {
        realm.checkIfValid();
        return row.getString(INDEX_LOCATION);
    }

    @Override
    public void setLocation(String value) {
        realm.checkIfValid();
        // Location is the primary key column, so this rewrites the value that the update lookup in
        // createOrUpdateUsingJsonObject searches by.
        row.setString(INDEX_LOCATION, value);
    }

    @Override
    public String getLink() {
        realm.checkIfValid();
        return row.getString(INDEX_LINK);
    }

    @Override
    public void setLink(String value) {
        realm.checkIfValid();
        row.setString(INDEX_LINK, value);
    }

    @Override
    public String getTitle() {
        realm.checkIfValid();
        return row.getString(INDEX_TITLE);
    }

    @Override
    public void setTitle(String value) {
        realm.checkIfValid();
        row.setString(INDEX_TITLE, value);
    }

    @Override
    public String getImageUrl() {
        realm.checkIfValid();
        return row.getString(INDEX_IMAGEURL);
    }

    @Override
    public void setImageUrl(String value) {
        realm.checkIfValid();
        row.setString(INDEX_IMAGEURL, value);
    }

    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_Page")) {
            Table table = transaction.getTable("class_Page");
            table.addColumn(ColumnType.STRING, "location");
            table.addColumn(ColumnType.STRING, "link");
            table.addColumn(ColumnType.STRING, "title");
            table.addColumn(ColumnType.STRING, "imageUrl");
            // validateTable later rejects a table that lacks either this search index or location
            // as primary key.
            table.addSearchIndex(table.getColumnIndex("location"));
            table.setPrimaryKey("location");
            return table;
        }
        return transaction.getTable("class_Page");
    }

    public static void validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_Page")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The Page class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_Page");
        // Exactly four columns means the loop below, over positions 0 to 3, covers the whole
        // table.
        if (table.getColumnCount() != 4) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 4 but was " + table.getColumnCount());
        }
        Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
        for (long i = 0; i < 4; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        columnIndices = new HashMap<String, Long>();
        for (String fieldName : getFieldNames()) {
            long index = table.getColumnIndex(fieldName);
            if (index == -1) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Field '" + fieldName + "' not found for type Page");
            }
            columnIndices.put(fieldName, index);
        }
        // Stored before the checks below, so they are set even if one of those checks throws.
        INDEX_LOCATION = table.getColumnIndex("location");
        INDEX_LINK = table.getColumnIndex("link");
        INDEX_TITLE = table.getColumnIndex("title");
        INDEX_IMAGEURL = table.getColumnIndex("imageUrl");

        if (!columnTypes.containsKey("location")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'location'");
        }
        if (columnTypes.get("location") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'location'");
        }
        // The stored primary key position must equal the location column's position, so a table
        // keyed on another column fails.
        if (table.getPrimaryKey() != table.getColumnIndex("location")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Primary key not defined for field 'location'");
        }
        // The index has to be present as well; the key alone does not pass.
        if (!table.hasSearchIndex(table.getColumnIndex("location"))) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Index not defined for field 'location'");
        }
        if (!columnTypes.containsKey("link")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'link'");
        }
        if (columnTypes.get("link") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'link'");
        }
        if (!columnTypes.containsKey("title")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'title'");
        }
        if (columnTypes.get("title") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'title'");
        }
        if (!columnTypes.containsKey("imageUrl")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'imageUrl'");
        }
        if (columnTypes.get("imageUrl") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'imageUrl'");
        }
    }

    public static String getTableName() {
        return "class_Page";
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    public static Map<String, Long> getColumnIndices() {
        return columnIndices;
    }

    /**
     * With update set, the row whose location equals the JSON's is reused; otherwise a new row is
     * created. Missing and null keys leave their fields as they are.
     */
    public static Page createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        Page obj = null;
        if (update) {
            // The lookup needs a location from the JSON; with none, or a null one, no row is
            // searched and a new row follows.
            Table table = realm.getTable(Page.class);
            long pkColumnIndex = table.getPrimaryKey();
            if (!json.isNull("location")) {
                // findFirstString gives the first matching row index, or -1 when none matches.
                // Example: with a stored row whose location is "home", JSON
                // {"location":"home","title":"New"} yields that row with only title changed;
                // "away" gives -1 and a new row.
                long rowIndex = table.findFirstString(pkColumnIndex, json.getString("location"));
                if (rowIndex != -1) {
                    // The existing row is wrapped in a fresh proxy that shares this realm.
                    obj = new PageRealmProxy();
                    obj.realm = realm;
                    obj.row = table.getUncheckedRow(rowIndex);
                }
            }
        }
        // Reached without update, or when no row matched.
        if (obj == null) {
            obj = realm.createObject(Page.class);
        }
        // Missing or null keys leave a reused row's values as stored; for a new row the column
        // stays as created.
        if (!json.isNull("location")) {
            obj.setLocation(json.getString("location"));
        }
        if (!json.isNull("link")) {
            obj.setLink(json.getString("link"));
        }
        if (!json.isNull("title")) {
            obj.setTitle(json.getString("title"));
        }
        if (!json.isNull("imageUrl")) {
            obj.setImageUrl(json.getString("imageUrl"));
        }
        return obj;
    }
}
