/*
 * Holds a file's Uri, raw bytes, display name and AppFileType. When create is not given a name or
 * a type, it derives them from the Uri through the application's ContentResolver. equals and
 * hashCode compare the byte array by content, so two instances built from separate copies of the
 * same bytes are equal.
 */
package com.almenix.mightycall.preferences.storage

import android.net.Uri
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.util.ext.extension
import com.almenix.mightycall.util.ext.fileName
import com.almenix.mightycall.util.ext.fileType

data class AppFile(val uri: Uri, val data: ByteArray, val name: String, val type: AppFileType) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as AppFile

        if (uri != other.uri) return false
        if (!data.contentEquals(other.data)) return false
        if (name != other.name) return false
        return type == other.type
    }

    override fun hashCode(): Int {
        var result = uri.hashCode()
        result = 31 * result + data.contentHashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + type.hashCode()
        return result
    }

    companion object {
        fun create(
            uri: Uri,
            data: ByteArray,
            type: AppFileType? = null,
            name: String? = null
        ): AppFile {
            val finalName = name ?: getOriginalFileName(uri)
            // The type is resolved through the ContentResolver only when the caller passes none.
            val finalType = type ?: run {
                val contentResolver = MightyCallApplication.getInstance().contentResolver
                uri.fileType(contentResolver)
            }
            return AppFile(uri, data, finalName, finalType)
        }

        private fun getOriginalFileName(uri: Uri): String {
            // When the Uri string starts with this fixed prefix, the name is taken from the path
            // after its first slash, which is the whole path if it has no slash. The prefix is
            // then cut off and the resolver's extension is appended. For example, path
            // "00000report" with extension pdf gives "report.pdf".
            return if (uri.toString().startsWith("00000")) {
                val substringOriginalFileName = uri.path?.substringAfter("/")?.substringAfter("00000")
                val contentResolver = MightyCallApplication.getInstance().contentResolver
                "$substringOriginalFileName.${uri.extension(contentResolver)}"
            } else {
                val contentResolver = MightyCallApplication.getInstance().contentResolver
                uri.fileName(contentResolver)
            }
        }
    }
}
