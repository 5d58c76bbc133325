// In-memory stand-in for Realm's API (used because Realm's native engine can't run on a JVM): the objects a query found.
package io.realm;

import java.util.AbstractList;
import java.util.List;

/** The stored objects that matched, in order; they are the stored instances, not copies. */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<E> rows;

    RealmResults(Realm realm, Class<E> clazz, List<E> rows) {
        this.realm = realm;
        this.clazz = clazz;
        this.rows = rows;
    }

    @Override
    public E get(int index) {
        return rows.get(index);
    }

    @Override
    public int size() {
        return rows.size();
    }

    /** A query over just these objects. */
    public RealmQuery<E> where() {
        return new RealmQuery<>(realm, clazz, rows);
    }

    public boolean deleteAllFromRealm() {
        if (rows.isEmpty()) {
            return false;
        }
        realm.store().delete(rows);
        rows.clear();
        return true;
    }
}
