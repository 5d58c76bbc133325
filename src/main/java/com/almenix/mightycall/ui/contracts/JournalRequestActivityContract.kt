/*
 * Contract that opens JournalRequestActivity with one journal item and receives a journal item
 * back. The item is Gson JSON under JOURNAL_ITEM_KEY in a Bundle stored under RESULT_KEY.
 * JournalRequestMinimalContract reuses both of these keys, so changing them changes that contract
 * as well.
 */
package com.almenix.mightycall.ui.contracts

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.activity.result.contract.ActivityResultContract

import com.google.gson.Gson
import com.almenix.mightycall.models.models.journal.JournalItem
import com.almenix.mightycall.ui.journal.JournalRequestActivity

class JournalRequestActivityContract: ActivityResultContract<JournalItem?, JournalItem?>() {
    override fun createIntent(context: Context, input: JournalItem?): Intent {
        val json = Gson().toJson(input)
        val bundle = Bundle()
        bundle.putString(JOURNAL_ITEM_KEY, json)
        return Intent(context, JournalRequestActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP
            putExtra(RESULT_KEY, bundle)
        }
    }

    override fun parseResult(resultCode: Int, intent: Intent?): JournalItem? {
        return if (resultCode != Activity.RESULT_OK)
            null
        else {
            val extra = intent?.getBundleExtra(RESULT_KEY)
            val json = extra?.getString(JOURNAL_ITEM_KEY)
            // A non-OK result, a missing intent, bundle or string, or an empty string each give
            // null before any parsing.
            if (json.isNullOrEmpty())
                null
            else
                Gson().fromJson(json, JournalItem::class.java)
        }
    }

    companion object {
        const val JOURNAL_ITEM_KEY = "JournalItem"
        const val RESULT_KEY = "ActivityResultContractKey"
    }
}
