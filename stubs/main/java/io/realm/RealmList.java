// In-memory stand-in for Realm's API (used because Realm's native engine can't run on a JVM): list field of a stored class.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
    /** Set once the owning object is stored; objects added afterwards are stored too. */
    transient RealmStore realmStore;

    public RealmList() {
    }

    @Override
    public boolean add(E element) {
        super.add(element);
        manage(element);
        return true;
    }

    @Override
    public void add(int index, E element) {
        super.add(index, element);
        manage(element);
    }

    private void manage(E element) {
        if (realmStore != null && element instanceof RealmObject) {
            realmStore.register((RealmObject) element);
        }
    }
}
