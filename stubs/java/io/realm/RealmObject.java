// Stand-in for Realm (not served by any registry): the base of every stored model.
package io.realm;

import io.realm.internal.Row;

/**
 * A model made with new holds its values in its own fields. One read from or copied into a Realm
 * is an instance of its proxy, whose accessors go to row.
 */
public abstract class RealmObject {

    protected Realm realm;
    protected Row row;

    /**
     * False for an object never stored, once its Realm is closed, and once its row is removed.
     */
    public boolean isValid() {
        return realm != null && !realm.isClosed() && row.isAttached();
    }
}
