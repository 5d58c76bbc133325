package com.almenix.mightycall.util.migrations

import io.realm.Realm
import io.realm.RealmConfiguration

/**
 * Sets the app's default Realm configuration. The stored classes are still at the first schema
 * version, 0, so there is no step to migrate.
 */
class RealmMigrations {
    companion object {
        private const val SCHEMA_VERSION = 0L

        fun migrate() {
            val configuration = RealmConfiguration.Builder()
                .schemaVersion(SCHEMA_VERSION)
                .build()
            Realm.setDefaultConfiguration(configuration)
        }
    }
}
