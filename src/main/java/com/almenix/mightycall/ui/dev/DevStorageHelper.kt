/*
 * Exercises the storage manager against one fixed file URL and reports each outcome as a crouton
 * message. checkStatus shows the file status directly. getFile requests the file from the cache
 * source and reports either success or the error.
 */
package com.almenix.mightycall.ui.dev

import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.managers.base.storage.BaseFileManagerHelper
import com.almenix.mightycall.notifications.NotificationInternalHelper
import com.almenix.mightycall.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DevStorageHelper {
    private val url = "https://storage.example/Panel/Files/IntsigLog.txt?mmsattachmentid=ATTACHMENT_ID_PLACEHOLDER&id=ACCOUNT_ID_PLACEHOLDER"

    fun checkStatus() {
        val status = MightyCallApplication.getInstance().storageManager.getFileStatus(url)
        NotificationInternalHelper.showCroutonInfo(MightyCallApplication.getInstance(), "Result: $status")
    }

    fun getFile() {
        // The Main dispatcher passed to launch overrides the scope's IO dispatcher, so the request
        // and the callback's UI messages start on the main thread.
        CoroutineScope(Dispatchers.IO).launch(Dispatchers.Main) {
            val storageManager = MightyCallApplication.getInstance().storageManager
            storageManager.getFile(url, BaseFileManagerHelper.Source.CACHE) { file, error ->
                Log.d("DevStorageHelper", "storageManager.getFile data loaded = " + (file != null))
                // A null file counts as failure, and the error is shown as is.
                if (file == null) {
                    NotificationInternalHelper.showCroutonFail(MightyCallApplication.getInstance(), "Error $error")
                } else {
                    NotificationInternalHelper.showCroutonSuccess(MightyCallApplication.getInstance(), "Success")
                }
            }
        }
    }
}
