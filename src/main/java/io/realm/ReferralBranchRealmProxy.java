/*
 * Maps ReferralBranch onto the class_ReferralBranch table with three string columns: offerId,
 * channel and token. initTable creates the table when missing, and validateTable checks an
 * existing one and stores each column position in a static field that the accessors read, so
 * validation must run before any getter or setter.
 */
package io.realm;

import com.dortelio.entity.ReferralBranch;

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
 * Row-backed ReferralBranch. Each accessor reads or writes one column of its row in
 * class_ReferralBranch, using the column indices that validateTable stores.
 */
public class ReferralBranchRealmProxy extends ReferralBranch implements RealmObjectProxy {

    @Override
    public String getOfferId() {
        // Checks the realm, then reads through the static column index shared by all instances.
        realm.checkIfValid();
        return row.getString(INDEX_OFFERID);
    }

    @Override
    public void setOfferId(String value) {
        realm.checkIfValid();
        row.setString(INDEX_OFFERID, value);
    }

    @Override
    public String getChannel() {
        realm.checkIfValid();
        return row.getString(INDEX_CHANNEL);
    }

    @Override
    public void setChannel(String value) {
        realm.checkIfValid();
        row.setString(INDEX_CHANNEL, value);
    }

    @Override
    public String getToken() {
        realm.checkIfValid();
        return row.getString(INDEX_TOKEN);
    }

    @Override
    public void setToken(String value) {
        realm.checkIfValid();
        row.setString(INDEX_TOKEN, value);
    }

    /**
     * Set by validateTable; until it runs each is 0, the Java default for a static long.
     */
    private static long INDEX_OFFERID;
    private static long INDEX_CHANNEL;
    private static long INDEX_TOKEN;

    /**
     * Only a missing table is built; an existing one is returned without checking its columns,
     * which validateTable does.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if(!transaction.hasTable("class_ReferralBranch")) {
            Table table = transaction.getTable("class_ReferralBranch");
            table.addColumn(ColumnType.STRING, "offerId");
            table.addColumn(ColumnType.STRING, "channel");
            table.addColumn(ColumnType.STRING, "token");
            table.setPrimaryKey("");
            return table;
        }
        return transaction.getTable("class_ReferralBranch");
    }

    public static void validateTable(ImplicitTransaction transaction) {
        if(!transaction.hasTable("class_ReferralBranch")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The ReferralBranch class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_ReferralBranch");
        // Exactly three columns are needed, so the loop below reads positions 0 to 2 and sees
        // every column.
        if(table.getColumnCount() != 3) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 3 but was " + table.getColumnCount());
        }
        Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
        for(long i = 0; i < 3; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // A field name that getColumnIndex cannot find stops validation here with a migration
        // error, before any type check.
        columnIndices = new HashMap<String, Long>();
        for(String fieldName : getFieldNames()) {
            long index = table.getColumnIndex(fieldName);
            if(index == -1) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Field '" + fieldName + "' not found for type ReferralBranch");
            }
            columnIndices.put(fieldName, index);
        }
        // Assigned before the type checks, so they hold this table's positions even if a check
        // below throws.
        INDEX_OFFERID = table.getColumnIndex("offerId");
        INDEX_CHANNEL = table.getColumnIndex("channel");
        INDEX_TOKEN = table.getColumnIndex("token");

        // Each field must exist and be a string; a column of another type under the same name
        // fails the second branch.
        if (!columnTypes.containsKey("offerId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'offerId'");
        } else if (columnTypes.get("offerId") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'offerId'");
        }
        if (!columnTypes.containsKey("channel")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'channel'");
        } else if (columnTypes.get("channel") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'channel'");
        }
        if (!columnTypes.containsKey("token")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'token'");
        } else if (columnTypes.get("token") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'token'");
        }
    }

    public static String getTableName() {
        return "class_ReferralBranch";
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    public static Map<String,Long> getColumnIndices() {
        return columnIndices;
    }

    /**
     * Field names in the order initTable adds the columns; unmodifiable, so the shared list can be
     * returned as it is.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("offerId");
        fieldNames.add("channel");
        fieldNames.add("token");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Field name to column index; null until validateTable builds it.
     */
    private static Map<String,Long> columnIndices;
}
