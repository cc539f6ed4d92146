// Stand-in for Realm (not served by any registry): the rows a query found, read as model objects.
package io.realm;

import io.realm.internal.Table;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<Long> rows;

    RealmResults(Realm realm, Class<E> clazz, List<Long> rows) {
        this.realm = realm;
        this.clazz = clazz;
        this.rows = rows;
    }

    @Override
    public E get(int location) {
        return realm.get(clazz, rows.get(location));
    }

    @Override
    public int size() {
        return rows.size();
    }

    /**
     * Removes these rows from the Realm, not only from the results.
     */
    @Override
    public void clear() {
        realm.checkIfValid();
        Table table = realm.getTable(clazz);
        for (long row : rows) {
            table.remove(row);
        }
        rows.clear();
    }
}
