// Stand-in for Realm (not served by any registry): the in-memory store of tables for one Realm path.
package io.realm.internal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One store per Realm path, shared by every thread that opens that path.
 */
public class ImplicitTransaction {

    private final String path;
    private final Map<String, Table> tables = new LinkedHashMap<String, Table>();

    /**
     * Model classes whose proxy has run initTable and validateTable against this store.
     */
    public final Set<Class<?>> validated = new HashSet<Class<?>>();

    public ImplicitTransaction(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public synchronized boolean hasTable(String name) {
        return tables.containsKey(name);
    }

    /**
     * Creates an empty table, without columns, when none has this name yet.
     */
    public synchronized Table getTable(String name) {
        Table table = tables.get(name);
        if (table == null) {
            table = new Table(name);
            tables.put(name, table);
        }
        return table;
    }

    /**
     * A copy of the rows of every table, for restore.
     */
    public synchronized Map<Table, List<Object[]>> snapshot() {
        Map<Table, List<Object[]>> rows = new HashMap<Table, List<Object[]>>();
        for (Table table : tables.values()) {
            rows.put(table, table.copyRows());
        }
        return rows;
    }

    /**
     * Puts back the rows of a snapshot. A table made after the snapshot is left empty.
     */
    public synchronized void restore(Map<Table, List<Object[]>> snapshot) {
        for (Table table : tables.values()) {
            List<Object[]> rows = snapshot.get(table);
            table.setRows(rows != null ? rows : new ArrayList<Object[]>());
        }
    }
}
