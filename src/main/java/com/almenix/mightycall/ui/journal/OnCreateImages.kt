/*
 * Turns picked URIs into image attachments. Each one is loaded with its data, any that fail the
 * size check are dropped, and the collected list goes to the model's addImages.
 */
package com.almenix.mightycall.ui.journal

import android.net.Uri
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.preferences.storage.AppFile

internal suspend fun addImageFiles(activity: JournalRequestActivity, uris: List<Uri>, temp: ArrayList<AppFile>) {
    for (uri in uris) {
        // A null lookup skips this URI. Otherwise only the first returned attachment is loaded
        // with data.
        activity.storageManager.getDocAttachmentsWithoutData(MightyCallApplication.getInstance().applicationContext, uri)?.get(0)
            ?.let { docAttachment ->
                val resultAttachment: AppFile = activity.storageManager.getAttachmentsWithData(arrayListOf(docAttachment))[0]
                if (!(activity.storageManager.isTheFileSizeExceeded(MightyCallApplication.getInstance().applicationContext, activity.filePickerHelper, resultAttachment))) {
                    temp.add(resultAttachment)
                }
            }
    }
    // temp belongs to the caller, so anything it already held is passed along too.
    activity.mmsModel.addImages(temp)
}
