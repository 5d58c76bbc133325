// In-memory stand-in for Realm's API (used because Realm's native engine can't run on a JVM): an open Realm on one configuration's store.
package io.realm;

import android.content.Context;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Every instance of one configuration shares its store; queries return the stored instances, so
 * changes made to them inside a transaction are what later queries see.
 */
public class Realm implements Closeable {
    private static RealmConfiguration defaultConfiguration;

    private final RealmStore store;
    private boolean closed;

    private Realm(RealmStore store) {
        this.store = store;
    }

    /** Starts with an empty default configuration; nothing outlives the process. */
    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static synchronized Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return new Realm(defaultConfiguration.store);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz, null);
    }

    public void beginTransaction() {
        checkOpen();
        store.begin(this);
    }

    public void commitTransaction() {
        checkOpen();
        store.end(this, true);
    }

    public void cancelTransaction() {
        checkOpen();
        store.end(this, false);
    }

    public boolean isInTransaction() {
        checkOpen();
        return store.isWriter(this);
    }

    public void insert(RealmObject object) {
        checkOpen();
        store.insert(object);
    }

    /** Needs a @PrimaryKey field: a stored object with the same key is updated, else this one is stored. */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkOpen();
        return store.copyOrUpdate(object);
    }

    /** Unmanaged copies, which later changes to the stored objects do not reach. */
    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        checkOpen();
        List<E> copies = new ArrayList<>();
        Map<Object, Object> copied = new IdentityHashMap<>();
        for (E object : objects) {
            copies.add(RealmStore.copyOf(object, copied));
        }
        return copies;
    }

    public void delete(Class<? extends RealmObject> clazz) {
        checkOpen();
        store.deleteAll(clazz);
    }

    /** A write transaction still open is cancelled, as Realm does. */
    @Override
    public void close() {
        if (!closed && store.isWriter(this)) {
            store.end(this, false);
        }
        closed = true;
    }

    @SuppressWarnings("unchecked")
    <E extends RealmObject> List<E> rows(Class<E> clazz) {
        return (List<E>) (List<?>) store.rows(clazz);
    }

    RealmStore store() {
        checkOpen();
        return store;
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }
}
