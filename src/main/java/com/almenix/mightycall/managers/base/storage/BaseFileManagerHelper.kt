/*
 * Declares the storage contract that concrete helpers implement: listing and saving AppFile
 * entries by AppFileType, and writing, reading, deleting and measuring raw byte data in one of the
 * three Source locations. Every operation is a suspend function, so callers must run inside a
 * coroutine.
 */
package com.almenix.mightycall.managers.base.storage

import android.content.Context
import android.net.Uri
import com.almenix.mightycall.preferences.storage.AppFile
import com.almenix.mightycall.preferences.storage.AppFileType

abstract class BaseFileManagerHelper {
    /**
     * Selects the storage location that saveData, clearAllData, removeData, getData and
     * getDirectorySize act on.
     */
    enum class Source {
        CACHE, INTERNAL, EXTERNAL
    }
    abstract suspend fun getFilesFromInternalStorage(context: Context,
                                                     appFileType: AppFileType,
                                                     clearCashIfNeed: Boolean,
                                                     rootUri: Uri? = null): ArrayList<AppFile>

    abstract suspend fun saveFilesToInternalStorage(context: Context, appFileType: AppFileType, fetchedAppFile: AppFile): Boolean

    /**
     * Unlike the other operations, saveData returns nothing; its outcome reaches the caller only
     * through onFinish, whose String may be null.
     */
    abstract suspend fun saveData(context: Context,
                                  byteArrayOutputStream: ByteArray,
                                  fileName: String,
                                  source: Source,
                                  onFinish: (String?) -> Unit)

    abstract suspend fun clearAllData(context: Context, source: Source): Boolean

    abstract suspend fun removeData(fileName: String, source: Source): Boolean

    /**
     * Null when the source holds no such data.
     */
    abstract suspend fun getData(context: Context, fileName: String, source: Source): ByteArray?

    abstract suspend fun getDirectorySize(context: Context, source: Source): Long

}
