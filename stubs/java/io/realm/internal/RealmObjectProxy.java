// Stand-in for Realm (not served by any registry): marks a row-backed model class.
package io.realm.internal;

public interface RealmObjectProxy {
}
