/*
 * Caches files fetched by url on the device and keeps one database row per url that records its
 * status, local path and size. Each url is reduced to an id by extractId. getFileStatus reads that
 * id's status, and the status picks the branch taken in storeData, getFile, getFiles and
 * getLocalPath. getFile creates or resets the row, fetches bytes through the downloader and saves
 * them through the file manager. It then marks the row LOADED or FAILED, and later steps read the
 * local path back from the database. The class also lists and reads attachments, checks picked
 * files against a size limit and reports the summed stored size as text.
 */
package com.almenix.mightycall.preferences.storage

import android.content.Context
import android.net.Uri
import androidx.core.net.toUri
import com.almenix.mightycall.managers.base.storage.BaseDatabaseHelper
import com.almenix.mightycall.managers.base.storage.BaseDownloader
import com.almenix.mightycall.managers.base.storage.BaseFileManagerHelper
import com.almenix.mightycall.managers.base.storage.BaseFileManagerHelper.Source
import com.almenix.mightycall.preferences.storage.StorageItem.ItemStatus
import com.almenix.mightycall.ui.components.filepicker.FilePickerHelper
import com.almenix.mightycall.util.Log
import com.almenix.mightycall.util.ext.fileSize
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * All three collaborators are nullable and reached with safe calls. A missing one turns writes
 * into no-ops and reads into defaults such as NOT_EXIST, an empty path or null.
 */
class StorageManager(
    private val context: Context,
    private val fileManager: BaseFileManagerHelper?,
    private val fileDownloader: BaseDownloader?,
    private var database: BaseDatabaseHelper?
) {

    init {
        // Runs once per instance, before any other method of this class can reach the database.
        database?.performClearing()
    }

    //region Actions
    suspend fun storeData(data: ByteArray, url: String, source: Source) {
        // A blank url is only logged, so nothing is stored and no row is created.
        if(url.isBlank()) {
            Log.d("StorageManager", "storeData(): url is blank!")
            return
        }
        val id = extractId(url)
        val status = getFileStatus(url)
        Log.d("StorageManager", "storeData(): status=$status, source=${source.name}")
        // Only a url with no row is stored. A FAILED, LOADING or LOADED row is left untouched and
        // only logged, so a url that already has a row is not written again.
        when(status) {
            ItemStatus.NOT_EXIST -> {
                val result = database?.createItem(id)
                // Only an explicit false counts as failure; with no database the result is null
                // and saving goes on. The half-made row is removed so the url reads as NOT_EXIST
                // again.
                if(result == false) {
                    Log.d("StorageManager", "getFileStatus: database.addItem -> error.")
                    when(database?.removeItemWith(id)) {
                        false -> {
                            Log.d("StorageManager", "getFileStatus: database.removeItemWith -> error")
                        }
                        else -> {}
                    }
                    return
                }
                Log.d("StorageManager", "saveData()")
                // The row is only marked LOADED once the callback gets a non-blank path. A null or
                // blank path removes the row instead.
                fileManager?.saveData(context, data, url, source) { localPath ->
                    if(localPath == null) {
                        database?.removeItemWith(id)
                        return@saveData
                    }
                    localPath.run {
                        if(isNotBlank()) {
                            // The size recorded is the byte count of the data passed in, which
                            // getStorageSize later sums.
                            val res = database?.updateItemWith(id, this, ItemStatus.LOADED, data.size)
                            if(res != true) {
                                Log.d("StorageManager", "storeDate() update result=false id=$id into $this")
                            }
                        } else {
                            when(database?.removeItemWith(id)) {
                                false -> {
                                    Log.d("StorageManager", "getFileStatus: database.removeItemWith -> error")
                                }
                                else -> {}
                            }
                        }
                    }
                }
            } // .NOT_EXIST
            ItemStatus.FAILED -> Log.d("StorageManager", "storeData(): failed - id: $id")
            ItemStatus.LOADING -> Log.d("StorageManager", "storeData(): loading - id: $id")
            ItemStatus.LOADED -> Log.d("StorageManager", "storeData(): loaded - id: $id")
        } // .when
    }

    suspend fun clear(source: Source) {
        when {
            // Storage is cleared first, and the database only when that succeeds. A storage
            // failure therefore leaves the rows in place.
            fileManager?.clearAllData(context, source) == true -> {
                when(database?.removeAllItems()) {
                    true -> Log.d("StorageManager", "Clear: Success")
                    else -> Log.d("StorageManager", "Clear: Fail: database error")
                }
            }
            else -> Log.d("StorageManager", "Clear: Fail: storage error")
        }
    }

    suspend fun removeFile(url: String?, source: Source, callback: (Boolean?) -> Unit) {
        if(url.isNullOrBlank()) {
            callback.invoke(false)
            return
        }
        val id = extractId(url)
        // The path is read before the row is removed, because afterwards the database no longer
        // has it.
        val localPath = database?.getItemLocalPath(id) ?: ""
        val result = database?.removeItemWith(id)
        // A null result (no database) is treated like success.
        when(result) {
            false -> {
                Log.d("StorageManager", "getFileStatus: database.removeItemWith -> error")
                callback.invoke(result)
                return
            }
            else -> {}
        }
        when {
            // The callback gets false when no path was recorded, even though the row was removed.
            // Only an actual file removal reports true.
            localPath.isBlank() -> callback.invoke(false)
            fileManager == null -> callback.invoke(false)
            else -> {
                val removed = fileManager.removeData(localPath, source) == true
                callback.invoke(removed)
            }
        }
    }

    private suspend fun downloadFile(url: String?, source: Source, callback: (ByteArray?, String?) -> Unit) {
        if(url.isNullOrBlank()) {
            callback.invoke(null, "url is blank")
            return
        }

        val id = extractId(url)

        // With no downloader both parts are null, which falls into the failure branch below with a
        // null message.
        val (data, message) = fileDownloader?.fetchFile(url) ?: Pair(null, null)

        if(data == null || data.isEmpty()) {
            // The row is kept but marked FAILED with no path and size 0, so the next getFile
            // removes it and retries.
            database?.updateItemWith(id, "", ItemStatus.FAILED, 0)
            callback.invoke(null, message)

            return
        }
        var localPath = ""

        // localPath is read right after saveData returns, so a path counts only if the callback
        // has run by then.
        fileManager?.saveData(context, data, url, source) { savedPath ->
            if(savedPath != null) localPath = savedPath
        }
        when {
            localPath.isNotBlank() -> {
                database?.updateItemWith(id, localPath, ItemStatus.LOADED, data.size)
                callback.invoke(data, null)
            }
            else -> {
                database?.updateItemWith(id, "", ItemStatus.FAILED, 0)
                callback.invoke(null, message)
            }
        }
    }

    suspend fun getFile(url: String?, source: Source, callback: (AppFile?, String?) -> Unit) {

        if(url.isNullOrBlank()) {
            callback.invoke(null, "")
            return
        }

        val id = extractId(url)

        // Shared by the FAILED and LOADED retry branches. After a successful download it builds
        // the AppFile from the path just stored in the database, and reports null when none was
        // stored.
        val onDownloaded = { data: ByteArray?, message: String? ->
            if(data != null) {
                val localPath = database?.getItemLocalPath(id)
                when {
                    localPath.isNullOrBlank() -> callback.invoke(null, message)
                    else -> {
                        val uri = localPath.toUri()
                        val file = AppFile.create(uri, data)
                        callback.invoke(file, message)
                    }
                }
            } else {
                callback.invoke(null, message)
            }
        }

        val status = getFileStatus(url)
        Log.d("StorageManager", "getFile(): status=$status")
        when (status) {
            ItemStatus.NOT_EXIST -> {
                // The row is created before downloading so downloadFile has an id to update. A
                // null result (no database) still goes on to download.
                when(database?.createItem(id)) {
                    false -> {
                        Log.d("StorageManager", "getFileStatus: database.addItem -> error.")
                        when(database?.removeItemWith(id)) {
                            false -> { Log.d("StorageManager", "getFileStatus: database.removeItemWith -> error") }
                            else -> {}
                        }
                        // Failures in this method report an empty message rather than a reason.
                        callback.invoke(null, "")
                        return
                    }
                    else -> {}
                }
                Log.d("StorageManager", "getFile() start download")
                // Same steps as onDownloaded, with extra logging of the message, size and path.
                downloadFile(url, source) { data, message ->
                    if(data != null) {
                        val localPath = database?.getItemLocalPath(id) ?: ""
                        Log.d("StorageManager", "getFile() download done with message='$message' and data size=${data.size} localPath=$localPath")
                        when {
                            localPath.isBlank() -> callback.invoke(null, message)
                            else -> {
                                val uri = localPath.toUri()
                                val file = AppFile.create(uri, data)
                                callback.invoke(file, message)
                            }
                        }
                    } else {
                        Log.d("StorageManager", "getFile() empty data")
                        callback.invoke(null, message)
                    }
                }
            } // .NOT_EXIST
            // A failed row is dropped and the url is downloaded again.
            ItemStatus.FAILED -> {
                when(database?.removeItemWith(id)) {
                    false -> {
                        Log.d("StorageManager", "getFileStatus: database.removeItemWith -> error")
                        callback.invoke(null, "")
                        return
                    }
                    else -> {}
                }
                downloadFile(url, source, onDownloaded)
            }
            ItemStatus.LOADING -> {
                // No download is started while the row is marked in progress; the caller gets null
                // and this message.
                callback.invoke(null, "is loading")
            }// .LOADING
            ItemStatus.LOADED -> {
                val localPath = database?.getItemLocalPath(id) ?: ""
                if(localPath.isNotBlank()) {
                    // A LOADED row whose file can no longer be read is removed, and the file is
                    // downloaded again.
                    val data = fileManager?.getData(context, localPath, source)
                    when {
                        data != null -> {
                            val uri = localPath.toUri()
                            val file = AppFile.create(uri, data)
                            callback.invoke(file, "")
                            return
                        }
                        else -> {}
                    }
                    when(database?.removeItemWith(id)) {
                        false -> {
                            Log.d("StorageManager", "getFileStatus: database.removeItemWith -> error")
                            callback.invoke(null, "")
                            return
                        }
                        else -> {}
                    }
                    downloadFile(url, source, onDownloaded)
                }
            }
        }
    }

    suspend fun getFiles(urls: ArrayList<String>, source: Source, callback: (ArrayList<AppFile>) -> Unit) {
        val files = arrayListOf<AppFile>()

        // Only urls whose row is LOADED and whose file reads back non-null are returned, in input
        // order; the others are skipped without notice. The callback runs once, with an empty list
        // when nothing is found.
        urls.forEach {
            val id = extractId(it)
            when(getFileStatus(it)) {
                ItemStatus.LOADED -> {
                    val localPath = database?.getItemLocalPath(id) ?: ""
                    if(localPath.isNotBlank()) {
                        val data = fileManager?.getData(context, localPath, source)
                        when {
                            data != null -> {
                                val file = AppFile.create(localPath.toUri(), data)
                                files.add(file)
                            }
                            else -> {}
                        }
                    }
                }
                else -> {}
            }
        }

        callback.invoke(files)
    }
//endregion

//region Getters
    suspend fun getAttachmentsWithData(attachments: ArrayList<AppFile>): ArrayList<AppFile> {
        val files = arrayListOf<AppFile>()
        for(file in attachments) {
            val uri = file.uri
            // The uri string is passed as the path and read from INTERNAL. A null or empty result
            // drops that attachment, so the returned list can be shorter than the input.
            val data = fileManager?.getData(context, uri.toString(), Source.INTERNAL) ?: ByteArray(0)
            if(data.isNotEmpty()) {
                val loadedFile = AppFile.create(file.uri, data, file.type, file.name)
                files.add(loadedFile)
            }
        }
        return files
    }

    suspend fun getAttachmentsWithoutData(contentUri: Uri, pathUri: AppFileType): ArrayList<AppFile>? {
        // Returns null when there is no file manager. All three listing methods here pass false as
        // the flag.
        return fileManager?.getFilesFromInternalStorage(context, pathUri,false, contentUri)
    }

    /**
     * Uses the context passed in, not the one held by the manager.
     */
    suspend fun getDocAttachmentsWithoutData(context: Context, contentUri: Uri): ArrayList<AppFile>? {
        return fileManager?.getFilesFromInternalStorage(context, AppFileType.DOC,false, contentUri)
    }

    suspend fun getImageAttachmentsWithoutData(context: Context): ArrayList<AppFile>? {
        return fileManager?.getFilesFromInternalStorage(context, AppFileType.IMAGE, false)
    }

    suspend fun saveImagesToGallery(context: Context, file: AppFile): Boolean {
        // A null result from a missing file manager counts as false.
        return fileManager?.saveFilesToInternalStorage(context, AppFileType.IMAGE, file) == true
    }

    fun getLocalPath(url: String): String {
        val status = getFileStatus(url)
        // Any status other than LOADED gives an empty string, so a path is only returned for
        // finished downloads.
        return when(status) {
            ItemStatus.LOADED -> database?.getItemLocalPath(extractId(url)) ?: ""
            else -> ""
        }
    }
    //endregion

//region Load status
    fun getFileStatus(url: String): ItemStatus {
        val id = extractId(url)
        // A missing database and a missing row both read as NOT_EXIST, which makes storeData and
        // getFile create a row.
        return database?.getItemStatus(id) ?: ItemStatus.NOT_EXIST
    }
//endregion

//region Check size
    fun isTheFileSizeExceeded(context: Context, fileHelper: FilePickerHelper, file: AppFile): Boolean {
        // In-memory bytes take priority. The uri's size is used only when data is empty.
        val size: Long = if(file.data.isNotEmpty()) {
            file.data.size.toLong()
        } else {
            file.uri.fileSize(
                context.contentResolver
            )
        }
        val isTxt = fileHelper.isTxtFile(file.uri, context.contentResolver)
        return isTheDataSizeExceeded(context, fileHelper, size, isTxt)
    }

    fun isTheFilesSizeExceeded(context: Context, fileHelper: FilePickerHelper, files: ArrayList<AppFile>): Boolean {
        var size = 0L
        for (f in files) {
            val fileSize: Long = if (f.data.isNotEmpty()) {
                f.data.size.toLong()
            } else {
                f.uri.fileSize(
                    context.contentResolver,
                )
            }
            size += fileSize
        }
        // The summed size is checked with isTxt false, so a batch is always measured against the
        // non-text limit.
        return isTheDataSizeExceeded(context, fileHelper, size,false)
    }

    private fun isTheDataSizeExceeded(context: Context, fileHelper: FilePickerHelper, dataSize: Long, isTxt: Boolean): Boolean {
        val maxSizeInKb = fileHelper.getMaxSizeInKb(isTxt)

        return when {
            // The limit is in kilobytes and the size is in bytes. With maxSizeInKb 500 the bound
            // is 512000, so 512000 bytes passes, while 512001 fails and shows the too-large
            // message.
            dataSize > 1024 * maxSizeInKb -> {
                fileHelper.showFileTooLarge(context, isTxt, maxSizeInKb)
                true
            }
            else -> {
                false
            }
        }

    }
//endregion

    enum class SizeAtom constructor(val value: Int) {
            /**
             * value is the number of divisions by 1024 done in getStorageSize.
             */
            B(0), KB(1), MB(2), GB(3);
            companion object {
                /**
                 * Returns null for any value outside 0..3.
                 */
                fun fromInt(value: Int): SizeAtom? { for(atom in values()) if(atom.value == value) return atom
                    return null }
            }
        }

    fun getStorageSize(): String {
        // The check runs in a separate coroutine and only logs; it does not change the value
        // returned here.
        checkStorageSize()
        var dbSize = database?.getSumOfProperty("size") ?: 0
        var atom = 0
        // Divides by 1024 while the quotient stays above zero, truncating each time. For example,
        // 3500000 becomes 3417 with atom 1, then 3 with atom 2, then stops, giving "3 MB". A total
        // under 1024, including 0, stays in B.
        while (dbSize > 0) {
            val r = dbSize / 1024
            if (r == 0) break
            dbSize = r
            atom++
        }

        return "$dbSize ${SizeAtom.fromInt(atom)}"
    }

    private fun checkStorageSize() {
        // A new main-dispatcher scope is created on each call, and launch returns at once. Only
        // the cache directory is compared with the database sum.
        CoroutineScope(Dispatchers.Main).launch {
            val dbsize = database?.getSumOfProperty("size") ?: 0
            val smsize = fileManager?.getDirectorySize(context, BaseFileManagerHelper.Source.CACHE) ?: 0
            Log.d("StorageManager", "dbsize: $dbsize, smsize: $smsize")
            // A mismatch is only logged; neither side is corrected.
            if(dbsize.toLong() != smsize) Log.d("StorageManager", "The size of the files from the database and the storage does not match - dbsize: $dbsize, smsize: $smsize")
        }
    }

    // Builds the storage id from the url, shortening an overlong mmsattachmentid parameter
    private fun extractId(url: String): String {
        val uri = url.toUri()
        val queryNames = uri.queryParameterNames

        // The query is cleared and each name from queryParameterNames is appended once with its
        // first value, so repeated parameters collapse to one.
        val clearedUri = uri.buildUpon().clearQuery()
        for (name in queryNames) {
            var p = uri.getQueryParameter(name)
            if ("mmsattachmentid" == name) {
                p = uri.getQueryParameter(name)?.run {
                    // A value longer than 30 characters is cut to its first 29. For 30 or fewer
                    // characters the block yields null and the elvis keeps the original value. A
                    // 40-character id therefore becomes 29 characters, and two ids that share
                    // those 29 map to the same row.
                    if(length > 30) substring(0, 29) else null
                } ?: p
            }
            clearedUri.appendQueryParameter(name, p)
        }

        return clearedUri.build().toString()
    }

}
