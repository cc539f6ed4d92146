// Stand-in for Realm (not served by any registry): opens the in-memory store of a path and drives the model proxies.
package io.realm;

import android.content.Context;

import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.io.Closeable;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * One instance per thread and path, counted: every getInstance needs its close. Each model class
 * is handled by io.realm.&lt;Model&gt;RealmProxy, whose initTable and validateTable run the first
 * time the model is used on a store.
 */
public final class Realm implements Closeable {

    public interface Transaction {
        void execute(Realm realm);
    }

    private static final Map<String, ImplicitTransaction> STORES = new HashMap<String, ImplicitTransaction>();
    private static final ThreadLocal<Map<String, Realm>> OPEN = ThreadLocal.withInitial(HashMap::new);

    private final ImplicitTransaction transaction;
    private int references;
    // The rows as they were at beginTransaction, while a transaction is open.
    private Map<Table, List<Object[]>> rowsAtBegin;

    private Realm(ImplicitTransaction transaction) {
        this.transaction = transaction;
    }

    public static Realm getInstance(Context context) {
        String path = path(context);
        Map<String, Realm> open = OPEN.get();
        Realm realm = open.get(path);
        if (realm == null) {
            synchronized (STORES) {
                ImplicitTransaction store = STORES.get(path);
                if (store == null) {
                    store = new ImplicitTransaction(path);
                    STORES.put(path, store);
                }
                realm = new Realm(store);
            }
            open.put(path, realm);
        }
        realm.references++;
        return realm;
    }

    /**
     * Drops the store of the path; the next getInstance starts an empty one.
     */
    public static void deleteRealmFile(Context context) {
        synchronized (STORES) {
            STORES.remove(path(context));
        }
    }

    private static String path(Context context) {
        return new File(context.getFilesDir(), "default.realm").getAbsolutePath();
    }

    public String getPath() {
        return transaction.getPath();
    }

    @Override
    public void close() {
        references--;
        if (references == 0) {
            OPEN.get().remove(getPath(), this);
        }
    }

    boolean isClosed() {
        return references <= 0;
    }

    void checkIfValid() {
        if (isClosed()) {
            throw new IllegalStateException("This Realm instance has already been closed");
        }
    }

    public void beginTransaction() {
        checkIfValid();
        rowsAtBegin = transaction.snapshot();
    }

    public void commitTransaction() {
        checkIfValid();
        rowsAtBegin = null;
    }

    public void cancelTransaction() {
        checkIfValid();
        transaction.restore(rowsAtBegin);
        rowsAtBegin = null;
    }

    /**
     * Commits when execute returns; cancels and rethrows when it throws.
     */
    public void executeTransaction(Transaction block) {
        beginTransaction();
        try {
            block.execute(this);
            commitTransaction();
        } catch (RuntimeException e) {
            cancelTransaction();
            throw e;
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkIfValid();
        return new RealmQuery<E>(this, clazz);
    }

    public <E extends RealmObject> void clear(Class<E> clazz) {
        checkIfValid();
        getTable(clazz).clear();
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        checkIfValid();
        return get(clazz, getTable(clazz).addEmptyRow());
    }

    /**
     * A row with this primary key must not exist yet.
     */
    <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKey) {
        checkIfValid();
        Table table = getTable(clazz);
        synchronized (table) {
            if (table.findFirstString(table.getPrimaryKey(), (String) primaryKey) != -1) {
                throw new IllegalArgumentException("Primary key value already exists: " + primaryKey);
            }
            long index = table.addEmptyRow();
            table.setValue(index, table.getPrimaryKey(), primaryKey);
            return get(clazz, index);
        }
    }

    /**
     * Copies a model made with new, and the models it links, into new rows.
     */
    public <E extends RealmObject> E copyToRealm(E object) {
        return copyOrUpdate(object, false);
    }

    /**
     * As copyToRealm, but a row with the same primary key is updated instead of added.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        return copyOrUpdate(object, true);
    }

    @SuppressWarnings("unchecked")
    private <E extends RealmObject> E copyOrUpdate(E object, boolean update) {
        checkIfValid();
        Class<?> model = object instanceof RealmObjectProxy ? object.getClass().getSuperclass() : object.getClass();
        return (E) callProxy(model, "copyOrUpdate", new Class<?>[]{Realm.class, model, boolean.class, Map.class},
                this, object, update, new HashMap<RealmObject, RealmObjectProxy>());
    }

    /**
     * Sets the fields the JSON holds on the row with its primary key, or on a new row.
     */
    public <E extends RealmObject> E createOrUpdateObjectFromJson(Class<E> clazz, JSONObject json) {
        checkIfValid();
        return clazz.cast(callProxy(clazz, "createOrUpdateUsingJsonObject",
                new Class<?>[]{Realm.class, JSONObject.class, boolean.class}, this, json, true));
    }

    /**
     * The table of the model, made and checked by its proxy the first time the store is asked for
     * it.
     */
    Table getTable(Class<? extends RealmObject> clazz) {
        synchronized (transaction) {
            if (!transaction.validated.contains(clazz)) {
                callProxy(clazz, "initTable", new Class<?>[]{ImplicitTransaction.class}, transaction);
                callProxy(clazz, "validateTable", new Class<?>[]{ImplicitTransaction.class}, transaction);
                transaction.validated.add(clazz);
            }
            return transaction.getTable((String) callProxy(clazz, "getTableName", new Class<?>[0]));
        }
    }

    /**
     * The model object of a row: an instance of the model's proxy on that row.
     */
    <E extends RealmObject> E get(Class<E> clazz, long rowIndex) {
        checkIfValid();
        Table table = getTable(clazz);
        try {
            E object = clazz.cast(proxyClass(clazz).getDeclaredConstructor().newInstance());
            object.realm = this;
            object.row = table.getUncheckedRow(rowIndex);
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No proxy for " + clazz.getName(), e);
        }
    }

    private static Class<?> proxyClass(Class<?> model) throws ClassNotFoundException {
        return Class.forName("io.realm." + model.getSimpleName() + "RealmProxy");
    }

    private static Object callProxy(Class<?> model, String method, Class<?>[] types, Object... args) {
        try {
            return proxyClass(model).getMethod(method, types).invoke(null, args);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new IllegalArgumentException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No proxy method " + method + " for " + model.getName(), e);
        }
    }
}
