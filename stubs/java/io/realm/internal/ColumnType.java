// Stand-in for Realm (not served by any registry): the kinds of column a table holds.
package io.realm.internal;

/**
 * Values are held as Long, Boolean, String, Double, and for LINK the row index in the target
 * table (null when empty).
 */
public enum ColumnType {
    INTEGER,
    BOOLEAN,
    STRING,
    DOUBLE,
    LINK
}
