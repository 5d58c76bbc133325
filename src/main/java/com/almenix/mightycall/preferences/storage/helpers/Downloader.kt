/*
 * Wraps the callback-based repository download in a suspend function that yields a pair of file
 * bytes and error text, with exactly one of the two set.
 */
package com.almenix.mightycall.preferences.storage.helpers

import com.almenix.mightycall.util.AppLogger
import com.almenix.mightycall.managers.base.storage.BaseDownloader
import com.almenix.mightycall.network.repositories.CommonRepository
import com.almenix.mightycall.util.Log
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class Downloader: BaseDownloader() {

    override suspend fun fetchFile(url: String): Pair<ByteArray?, String?> = suspendCoroutine { cont ->
        if (url.isBlank()) {
            Log.d("Downloader", "url is blank")
            cont.resume(Pair(null, "url is blank"))
            return@suspendCoroutine
        }
        // A new repository is created per call; the suspended caller resumes from whichever
        // callback fires.
        CommonRepository().downloadFile(url,
            { data ->
                if (data != null) {
                    Log.d("Downloader", "Download completed -> success")
                    cont.resume(Pair(data, null))
                } else {
                    Log.d("Downloader", "Download completed -> fail, data == null")
                    cont.resume(Pair(null, "Download completed -> fail, data == null"))
                }
            },
            { e->
                e?.printStackTrace()
                AppLogger.logMessage("Download error: ", e?.localizedMessage, "Downloader")
                // With a null exception the text reads "Download error: null".
                cont.resume(Pair(null, "Download error: " + e?.localizedMessage))
            })
    }
}
