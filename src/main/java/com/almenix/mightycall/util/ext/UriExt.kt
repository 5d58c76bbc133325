package com.almenix.mightycall.util.ext

import android.content.ContentResolver
import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import com.almenix.mightycall.constants.FileConstants
import com.almenix.mightycall.preferences.storage.AppFileType
import java.io.File
import java.util.Locale

/**
 * The mime type the resolver reports for a content URI, else the one of the file extension.
 */
fun Uri.mimeType(contentResolver: ContentResolver): String? {
    if (scheme == ContentResolver.SCHEME_CONTENT) {
        contentResolver.getType(this)?.let { return it }
    }
    val extension = MimeTypeMap.getFileExtensionFromUrl(toString())?.lowercase(Locale.US)
    return extension?.let { MimeTypeMap.getSingleton().getMimeTypeFromExtension(it) }
}

/**
 * Lower case, without the dot: from the mime type for a content URI, else from the path.
 */
fun Uri.extension(contentResolver: ContentResolver): String? {
    if (scheme == ContentResolver.SCHEME_CONTENT) {
        contentResolver.getType(this)?.let { type ->
            MimeTypeMap.getSingleton().getExtensionFromMimeType(type)?.let { return it.lowercase(Locale.US) }
        }
    }
    val name = lastPathSegment ?: return null
    return name.substringAfterLast('.', "").lowercase(Locale.US).ifEmpty { null }
}

/**
 * The display name for a content URI, else the last path segment.
 */
fun Uri.fileName(contentResolver: ContentResolver): String {
    if (scheme == ContentResolver.SCHEME_CONTENT) {
        contentResolver.query(this, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                cursor.getString(0)?.let { return it }
            }
        }
    }
    return lastPathSegment ?: ""
}

fun Uri.fileNameWithoutExtension(contentResolver: ContentResolver): String =
    fileName(contentResolver).substringBeforeLast('.')

/**
 * Bytes; 0 when the size is unknown.
 */
fun Uri.fileSize(contentResolver: ContentResolver): Long {
    if (scheme == ContentResolver.SCHEME_CONTENT) {
        contentResolver.query(this, arrayOf(OpenableColumns.SIZE), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst() && !cursor.isNull(0)) return cursor.getLong(0)
        }
        return 0L
    }
    return path?.let { File(it).length() } ?: 0L
}

fun Uri.isImage(contentResolver: ContentResolver): Boolean =
    mimeType(contentResolver)?.startsWith("image/") == true ||
            FileConstants.IMAGE_EXTENSIONS.contains(extension(contentResolver))

fun Uri.isDocument(contentResolver: ContentResolver): Boolean =
    FileConstants.DOC_EXTENSIONS.contains(extension(contentResolver))

fun Uri.fileType(contentResolver: ContentResolver): AppFileType = when {
    isImage(contentResolver) -> AppFileType.IMAGE
    isDocument(contentResolver) -> AppFileType.DOC
    else -> AppFileType.OTHER
}

fun File.getMimeType(): String? =
    MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.lowercase(Locale.US))

/**
 * Deletes the file, or the directory with everything in it.
 */
fun File.deleteDirectory(): Boolean = deleteRecursively()
