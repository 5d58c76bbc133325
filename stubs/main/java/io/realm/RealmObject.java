// In-memory stand-in for Realm's API (used because Realm's native engine can't run on a JVM): base of stored classes.
package io.realm;

import java.util.Collections;

public abstract class RealmObject {
    /** The store holding this object, null while it is unmanaged. Transient, so Gson skips it. */
    transient RealmStore realmStore;

    public final void deleteFromRealm() {
        if (realmStore == null) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        realmStore.delete(Collections.<RealmObject>singletonList(this));
    }
}
