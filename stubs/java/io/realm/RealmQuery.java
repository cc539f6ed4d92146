// Stand-in for Realm (not served by any registry): a query over the rows of one model's table.
package io.realm;

import io.realm.internal.Table;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Starts with every row of the table; each condition keeps the rows that meet it.
 */
public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;
    private final Table table;
    private final List<Long> rows;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        this.table = realm.getTable(clazz);
        this.rows = table.getRowIndices();
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return keep(fieldName, value, false);
    }

    /**
     * Case-sensitive, like equalTo.
     */
    public RealmQuery<E> contains(String fieldName, String value) {
        return keep(fieldName, value, true);
    }

    private RealmQuery<E> keep(String fieldName, String value, boolean partial) {
        long column = table.getColumnIndex(fieldName);
        for (Iterator<Long> it = rows.iterator(); it.hasNext(); ) {
            Object stored = table.getValue(it.next(), column);
            boolean match = partial ? stored != null && ((String) stored).contains(value) : Objects.equals(stored, value);
            if (!match) {
                it.remove();
            }
        }
        return this;
    }

    /**
     * null when no row matches.
     */
    public E findFirst() {
        return rows.isEmpty() ? null : realm.get(clazz, rows.get(0));
    }

    public RealmResults<E> findAll() {
        return new RealmResults<E>(realm, clazz, rows);
    }
}
