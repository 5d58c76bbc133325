/*
 * Contract that opens the system content picker for openable, local-only files and lets the user
 * pick several. When MIME types are given, the picker is limited to them. The result is built from
 * the intent's data URI and its ClipData, merged without duplicates. It is never null: an empty
 * list stands for a cancelled pick or for no URIs.
 */
package com.almenix.mightycall.ui.contracts

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity

import java.util.ArrayList

class GetFilteredContents: ActivityResultContract<Array<String>, List<Uri>>() {
    /**
     * Returning null means there is no synchronous shortcut, so every launch opens the picker.
     */
    override fun getSynchronousResult(
        context: Context,
        input: Array<String>
    ): ActivityResultContract.SynchronousResult<List<Uri>>? {
        return null
    }

    override fun createIntent(context: Context, input: Array<String>): Intent {
        return Intent().apply {
            // The wildcard type allows every file type, and EXTRA_MIME_TYPES narrows it only when
            // the array is non-empty; an empty array leaves every type selectable.
            type = "*/*"
            if (input.isNotEmpty())
                putExtra(Intent.EXTRA_MIME_TYPES, input)
            addCategory(Intent.CATEGORY_OPENABLE)
            putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
            putExtra(Intent.EXTRA_LOCAL_ONLY, true)
            action = Intent.ACTION_GET_CONTENT
        }
    }

    override fun parseResult(resultCode: Int, intent: Intent?): List<Uri> {
        val intent = when (resultCode) {
            AppCompatActivity.RESULT_OK -> intent
            else -> null
        }
        val res = intent?.getClipDataUris()
        return res ?: emptyList()
    }

    companion object {
        /**
         * The data URI is added first, then each non-null ClipData item URI in order. A URI found
         * in both places is kept once, at its first position; for example, data A with clips A and
         * B gives [A, B].
         */
        @SuppressLint("NewApi")
        internal fun Intent.getClipDataUris(): List<Uri> {
            // Use a LinkedHashSet to maintain any ordering that may be
            // present in the ClipData
            val resultSet = LinkedHashSet<Uri>()
            data?.let { data ->
                resultSet.add(data)
            }
            val clipData = clipData
            // With no ClipData and no data URI there is nothing to copy, so an empty list is
            // returned straight away.
            if (clipData == null && resultSet.isEmpty()) {
                return emptyList()
            } else if (clipData != null) {
                for (i in 0 until clipData.itemCount) {
                    val uri = clipData.getItemAt(i).uri
                    if (uri != null) {
                        resultSet.add(uri)
                    }
                }
            }
            return ArrayList(resultSet)
        }
    }
}
