// In-memory stand-in for Realm's API (used because Realm's native engine can't run on a JVM): sort order.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
