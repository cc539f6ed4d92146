// Stand-in for Realm (not served by any registry): an in-memory table of typed columns and rows.
package io.realm.internal;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * A removed row stays in place as null, so row indices, and the links that hold them, never move
 * to another row.
 */
public class Table {

    private final String name;
    private final List<String> columnNames = new ArrayList<String>();
    private final List<ColumnType> columnTypes = new ArrayList<ColumnType>();
    private final List<Table> linkTargets = new ArrayList<Table>();
    private final Set<Long> searchIndexes = new HashSet<Long>();
    private long primaryKey = -1;
    private List<Object[]> rows = new ArrayList<Object[]>();

    Table(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public long addColumn(ColumnType type, String name) {
        return addColumnLink(type, name, null);
    }

    public synchronized long addColumnLink(ColumnType type, String name, Table target) {
        columnNames.add(name);
        columnTypes.add(type);
        linkTargets.add(target);
        return columnNames.size() - 1;
    }

    public synchronized long getColumnCount() {
        return columnNames.size();
    }

    public synchronized String getColumnName(long column) {
        return columnNames.get((int) column);
    }

    public synchronized ColumnType getColumnType(long column) {
        return columnTypes.get((int) column);
    }

    /**
     * -1 when the table has no column of this name.
     */
    public synchronized long getColumnIndex(String name) {
        return columnNames.indexOf(name);
    }

    public synchronized Table getLinkTarget(long column) {
        return linkTargets.get((int) column);
    }

    public synchronized boolean hasSameSchema(Table other) {
        return columnNames.equals(other.columnNames) && columnTypes.equals(other.columnTypes);
    }

    /**
     * An empty name, or one that is no column, leaves the table without a primary key.
     */
    public synchronized void setPrimaryKey(String column) {
        primaryKey = getColumnIndex(column);
    }

    /**
     * -1 when the table has no primary key.
     */
    public synchronized long getPrimaryKey() {
        return primaryKey;
    }

    public synchronized void addSearchIndex(long column) {
        searchIndexes.add(column);
    }

    public synchronized boolean hasSearchIndex(long column) {
        return searchIndexes.contains(column);
    }

    /**
     * The first row whose value in column equals value, or -1.
     */
    public synchronized long findFirstString(long column, String value) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i) != null && Objects.equals(rows.get(i)[(int) column], value)) {
                return i;
            }
        }
        return -1;
    }

    public Row getUncheckedRow(long index) {
        return new Row(this, index);
    }

    /**
     * The indices of the rows that were not removed, in the order they were added.
     */
    public synchronized List<Long> getRowIndices() {
        List<Long> indices = new ArrayList<Long>();
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i) != null) {
                indices.add((long) i);
            }
        }
        return indices;
    }

    /**
     * A new row holds "", 0, false, 0.0 and empty links.
     */
    public synchronized long addEmptyRow() {
        Object[] values = new Object[columnTypes.size()];
        for (int i = 0; i < values.length; i++) {
            switch (columnTypes.get(i)) {
                case INTEGER: values[i] = 0L; break;
                case BOOLEAN: values[i] = false; break;
                case STRING: values[i] = ""; break;
                case DOUBLE: values[i] = 0.0; break;
                default: values[i] = null;
            }
        }
        rows.add(values);
        return rows.size() - 1;
    }

    public synchronized void remove(long index) {
        rows.set((int) index, null);
    }

    public synchronized void clear() {
        for (int i = 0; i < rows.size(); i++) {
            rows.set(i, null);
        }
    }

    public synchronized boolean isAttached(long index) {
        return index >= 0 && index < rows.size() && rows.get((int) index) != null;
    }

    public synchronized Object getValue(long index, long column) {
        return values(index)[(int) column];
    }

    public synchronized void setValue(long index, long column, Object value) {
        values(index)[(int) column] = value;
    }

    private Object[] values(long index) {
        if (!isAttached(index)) {
            throw new IllegalStateException("Row " + index + " of " + name + " was removed");
        }
        return rows.get((int) index);
    }

    synchronized List<Object[]> copyRows() {
        List<Object[]> copy = new ArrayList<Object[]>();
        for (Object[] values : rows) {
            copy.add(values != null ? values.clone() : null);
        }
        return copy;
    }

    synchronized void setRows(List<Object[]> rows) {
        this.rows = rows;
    }
}
