package com.almenix.mightycall.ui.components.filepicker

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap
import com.almenix.mightycall.R
import com.almenix.mightycall.configuration.ConfigurationManager
import com.almenix.mightycall.notifications.NotificationInternalHelper
import com.almenix.mightycall.util.ext.extension
import com.almenix.mightycall.util.ext.mimeType

/**
 * The files a text may carry: the types the business number's kind allows and the size limits.
 */
class FilePickerHelper {

    fun isTxtFile(uri: Uri, contentResolver: ContentResolver): Boolean =
        uri.mimeType(contentResolver) == "text/plain" || uri.extension(contentResolver) == "txt"

    fun getMaxSizeInKb(isTxt: Boolean): Int = if (isTxt) MAX_TXT_SIZE_KB else MAX_FILE_SIZE_KB

    fun showFileTooLarge(context: Context, isTxt: Boolean, maxSizeInKb: Int) {
        val text = if (isTxt) R.string.file_picker_txt_too_large else R.string.file_picker_file_too_large
        NotificationInternalHelper.showCroutonFail(context, context.getString(text, maxSizeInKb))
    }

    /**
     * The MIME types of the extensions the configuration allows for toll-free or for local numbers.
     */
    fun getAllowedMimeTypes(isTollFree: Boolean): Array<String> {
        val extensions = if (isTollFree) ConfigurationManager.messageAllowFilesTollfree else ConfigurationManager.messageAllowFilesLocal
        return extensions.mapNotNull { MimeTypeMap.getSingleton().getMimeTypeFromExtension(it) }.distinct().toTypedArray()
    }

    companion object {
        const val MAX_FILE_SIZE_KB = 500
        const val MAX_TXT_SIZE_KB = 100
    }
}
