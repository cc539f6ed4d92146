// Stand-in for Realm (not served by any registry): one row of a Table, read and written by column.
package io.realm.internal;

public class Row {

    private final Table table;
    private final long index;

    public Row(Table table, long index) {
        this.table = table;
        this.index = index;
    }

    public Table getTable() {
        return table;
    }

    public long getIndex() {
        return index;
    }

    /**
     * False once the row is removed, or undone by a cancelled transaction.
     */
    public boolean isAttached() {
        return table.isAttached(index);
    }

    public String getString(long column) {
        return (String) table.getValue(index, column);
    }

    public void setString(long column, String value) {
        table.setValue(index, column, value);
    }

    public long getLong(long column) {
        return (Long) table.getValue(index, column);
    }

    public void setLong(long column, long value) {
        table.setValue(index, column, value);
    }

    public boolean getBoolean(long column) {
        return (Boolean) table.getValue(index, column);
    }

    public void setBoolean(long column, boolean value) {
        table.setValue(index, column, value);
    }

    public double getDouble(long column) {
        return (Double) table.getValue(index, column);
    }

    public void setDouble(long column, double value) {
        table.setValue(index, column, value);
    }

    /**
     * A link to a row that was removed reads as empty.
     */
    public boolean isNullLink(long column) {
        Object target = table.getValue(index, column);
        return target == null || !table.getLinkTarget(column).isAttached((Long) target);
    }

    public long getLink(long column) {
        return (Long) table.getValue(index, column);
    }

    public void setLink(long column, long targetIndex) {
        table.setValue(index, column, targetIndex);
    }

    public void nullifyLink(long column) {
        table.setValue(index, column, null);
    }
}
