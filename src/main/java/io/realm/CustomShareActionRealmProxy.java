/*
 * Maps CustomShareAction onto the class_CustomShareAction table, which holds a single string
 * column, packageName. initTable creates the table when absent; validateTable checks an existing
 * one and stores the column index in a static field that both accessors read, so it must run
 * before they are used.
 */
package io.realm;

import com.dortelio.entity.CustomShareAction;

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

/**
 * Row-backed CustomShareAction. Each accessor reads or writes one column of its row in
 * class_CustomShareAction, using the column indices that validateTable stores.
 */
public class CustomShareActionRealmProxy extends CustomShareAction implements RealmObjectProxy {

    @Override
    public String getPackageName() {
        // Checks the realm before reading; the column index is static and shared by every
        // instance.
        realm.checkIfValid();
        return row.getString(INDEX_PACKAGENAME);
    }

    @Override
    public void setPackageName(String value) {
        realm.checkIfValid();
        row.setString(INDEX_PACKAGENAME, value);
    }

    /**
     * Set by validateTable; 0, the Java default, until then.
     */
    private static long INDEX_PACKAGENAME;

    /**
     * Returns an existing table unchecked; only a new table gets the packageName column.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if(!transaction.hasTable("class_CustomShareAction")) {
            Table table = transaction.getTable("class_CustomShareAction");
            table.addColumn(ColumnType.STRING, "packageName");
            table.setPrimaryKey("");
            return table;
        }
        return transaction.getTable("class_CustomShareAction");
    }

    public static void validateTable(ImplicitTransaction transaction) {
        if(!transaction.hasTable("class_CustomShareAction")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The CustomShareAction class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_CustomShareAction");
        // Exactly one column is required, so the loop below, which reads only column 0, sees the
        // whole table.
        if(table.getColumnCount() != 1) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 1 but was " + table.getColumnCount());
        }
        Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
        for(long i = 0; i < 1; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // A packageName that getColumnIndex cannot find is reported here, before the type check
        // below runs.
        columnIndices = new HashMap<String, Long>();
        for(String fieldName : getFieldNames()) {
            long index = table.getColumnIndex(fieldName);
            if(index == -1) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Field '" + fieldName + "' not found for type CustomShareAction");
            }
            columnIndices.put(fieldName, index);
        }
        INDEX_PACKAGENAME = table.getColumnIndex("packageName");

        // With one column whose name was already found, this can only fail when that column is not
        // a string.
        if (!columnTypes.containsKey("packageName")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'packageName'");
        } else if (columnTypes.get("packageName") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'packageName'");
        }
    }

    public static String getTableName() {
        return "class_CustomShareAction";
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    public static Map<String,Long> getColumnIndices() {
        return columnIndices;
    }

    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("packageName");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Field name to column index, rebuilt by each validateTable call; null before the first.
     */
    private static Map<String,Long> columnIndices;
}
