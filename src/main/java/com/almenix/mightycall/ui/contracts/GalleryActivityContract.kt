/*
 * Contract that launches GalleryActivity with a list of gallery items and receives an array of
 * items back. The items travel as Gson JSON stored under GALLERY_ITEM_KEY inside a Bundle, and
 * that Bundle is an extra under RESULT_KEY; the activity has to return its result with the same
 * nesting.
 */
package com.almenix.mightycall.ui.contracts

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.activity.result.contract.ActivityResultContract

import com.google.gson.Gson
import com.almenix.mightycall.ui.gallery.GalleryActivity
import com.almenix.mightycall.ui.gallery.GalleryItem

import java.util.ArrayList

class GalleryActivityContract : ActivityResultContract<ArrayList<GalleryItem>?, Array<GalleryItem>?>() {

    override fun createIntent(context: Context, input: ArrayList<GalleryItem>?): Intent {
        // Gson turns a null input into the text null rather than skipping it, so the bundle always
        // holds some string.
        val json = Gson().toJson(input)
        val bundle = Bundle()
        bundle.putString(GALLERY_ITEM_KEY, json)
        return Intent(context, GalleryActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP
            putExtra(RESULT_KEY, bundle)
        }
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Array<GalleryItem>? {
        return if (resultCode != Activity.RESULT_OK)
            null
        else {
            val extra = intent?.getBundleExtra(RESULT_KEY)
            val json = extra?.getString(GALLERY_ITEM_KEY)
            // A missing intent, a missing bundle, missing JSON or empty JSON each give null, and
            // Gson is never called in those cases.
            if (json.isNullOrEmpty())
                null
            else
                Gson().fromJson(json, Array<GalleryItem>::class.java)
        }
    }

    companion object {
        const val GALLERY_ITEM_KEY = "GalleryItem"
        const val RESULT_KEY = "GalleryActivityResultContractKey"
    }
}
