/*
 * Keeps per-id StorageItem records in the default Realm. Every write method runs inside its own
 * transaction, cancels it on any exception and reports failure through a Boolean, except
 * performClearing, which only logs. Lookups go through getItem, so a missing id yields false, an
 * empty path or NOT_EXIST rather than an exception.
 */
package com.almenix.mightycall.preferences.storage.helpers

import com.almenix.mightycall.managers.base.storage.BaseDatabaseHelper
import com.almenix.mightycall.preferences.storage.StorageItem
import com.almenix.mightycall.util.Log
import io.realm.Realm
import java.util.Date

class DatabaseHelper: BaseDatabaseHelper() {

    /**
     * Opened lazily on first use; as a Realm instance it must be used on the thread that opened
     * it.
     */
    private val realm: Realm by lazy { Realm.getDefaultInstance() }

    private fun hasItems(): Boolean {
        return realm.where(StorageItem::class.java).findAll().isNotEmpty()
    }

    override fun performClearing() {
        // Only records whose localPath is exactly empty are removed; the query runs before the
        // transaction and its live results are deleted inside it.
        val results = realm.where(StorageItem::class.java).equalTo("localPath", "").findAll()
        try {
            realm.beginTransaction()
            results.deleteAllFromRealm()
            realm.commitTransaction()
        } catch (e: Exception) {
            if (realm.isInTransaction) {
                realm.cancelTransaction()
            }
            Log.d("DatabaseHelper", "performClearing failed")
        }
    }

    override fun getItemLocalPath(id: String): String {
        val item = getItem(id)
        // Returns an empty string both when the id is unknown and when the stored path is null.
        return if (item != null) item.getLocalPath() ?: "" else ""
    }

    override fun getItemStatus(id: String): StorageItem.ItemStatus {
        val item = getItem(id)
        return if (item != null) item.getStatus() else StorageItem.ItemStatus.NOT_EXIST
    }

    override fun getSumOfProperty(property: String): Int {
        // The property must name a numeric field; the sum is truncated by toInt, so 2.9 becomes 2.
        return realm.where(StorageItem::class.java).sum(property).toInt()
    }

    override fun updateItemWith(id: String, localPath: String, status: StorageItem.ItemStatus, size: Int): Boolean {
        val storageItem = getItem(id)
        if (storageItem != null) {
            try {
                // Setters on a managed object need an open write transaction, so all three fields
                // change together or, on failure, none do.
                realm.beginTransaction()
                storageItem.setLocalPath(localPath)
                storageItem.setStatus(status)
                storageItem.setSize(size)
                realm.commitTransaction()
            } catch (e: Exception) {
                if (realm.isInTransaction) {
                    realm.cancelTransaction()
                }
                return false
            }
            return true
        }
        return false
    }

    override fun removeAllItems(): Boolean {
        val results = realm.where(StorageItem::class.java).findAll()
        try {
            realm.beginTransaction()
            results.deleteAllFromRealm()
            realm.commitTransaction()
        } catch (e: Exception) {
            if (realm.isInTransaction) {
                realm.cancelTransaction()
            }
            return false
        }
        return true
    }

    override fun removeItemWith(id: String): Boolean {
        val storageItem = getItem(id)
        if (storageItem != null) {
            try {
                realm.beginTransaction()
                storageItem.deleteFromRealm()
                realm.commitTransaction()
            } catch (e: Exception) {
                if (realm.isInTransaction) {
                    realm.cancelTransaction()
                }
                return false
            }
            return true
        }
        return false
    }

    override fun createItem(id: String): Boolean {
        // The creation time is set to now; the id is not checked for an existing record here.
        val storageItem = StorageItem(id, Date())
        try {
            realm.beginTransaction()
            realm.insert(storageItem)
            realm.commitTransaction()
        } catch (e: Exception) {
            if (realm.isInTransaction) {
                realm.cancelTransaction()
            }
            return false
        }
        return true
    }

    private fun getItem(id: String): StorageItem? {
        return realm.where(StorageItem::class.java).equalTo("id", id).findFirst()
    }

}
