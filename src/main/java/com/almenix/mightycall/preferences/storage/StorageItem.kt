/*
 * Realm-persisted record of an item's id, size, local path, creation date and load status. The
 * status is stored as an Int and exposed as ItemStatus.
 */
package com.almenix.mightycall.preferences.storage

import io.realm.RealmObject
import java.util.Date

open class StorageItem : RealmObject {
    private var id: String? = null
    private var size: Int = 0
    private var localPath: String? = null
    private var status: Int = 0
    private var created: Date? = null
    val date: Date?
        get() = created

    /**
     * Realm needs a no-argument constructor; this one delegates below, leaving id and date null
     * and setting localPath to an empty string.
     */
    constructor() : this(null, null)

    constructor(id: String? = null, date: Date? = null) {
        this.id = id
        this.created = date
        localPath = ""
    }



    fun getLocalPath(): String? = localPath

    fun getSize(): Int = size

    fun setLocalPath(path: String) {
        this.localPath = path
    }

    fun setSize(size: Int) {
        this.size = size
    }

    /**
     * An unrecognised stored int reads back as NOT_EXIST rather than null; for example, 7 gives
     * NOT_EXIST.
     */
    fun getStatus(): ItemStatus {
        return ItemStatus.fromInt(status) ?: ItemStatus.NOT_EXIST
    }

    fun setStatus(newStatus: ItemStatus) {
        this.status = newStatus.value
    }

    enum class ItemStatus(val value: Int) {
        NOT_EXIST(0),
        FAILED(1),
        LOADED(2),
        LOADING(3);

        companion object {
            fun fromInt(value: Int): ItemStatus? {
                values().forEach {
                    if (it.value == value) return it
                }
                return null
            }

        }
    }
}
