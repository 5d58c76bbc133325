/*
 * Contract that launches JournalRequestActivity the same way as JournalRequestActivityContract,
 * using that contract's JSON and bundle keys. It also adds a true boolean under MINIMAL_KEY. Its
 * parsing is the same as that contract's, so results the activity writes with the shared keys are
 * read identically by both launchers.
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

class JournalRequestMinimalContract: ActivityResultContract<JournalItem?, JournalItem?>() {
    override fun createIntent(context: Context, input: JournalItem?): Intent {
        val json = Gson().toJson(input)
        val bundle = Bundle()
        bundle.putString(JournalRequestActivityContract.JOURNAL_ITEM_KEY, json)
        return Intent(context, JournalRequestActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP
            putExtra(JournalRequestActivityContract.RESULT_KEY, bundle)
            // This extra is the only part of the launched intent that differs from
            // JournalRequestActivityContract.
            putExtra(MINIMAL_KEY,true)
        }
    }

    override fun parseResult(resultCode: Int, intent: Intent?): JournalItem? {
        return if (resultCode != Activity.RESULT_OK)
            null
        else {
            val extra = intent?.getBundleExtra(JournalRequestActivityContract.RESULT_KEY)
            val json = extra?.getString(JournalRequestActivityContract.JOURNAL_ITEM_KEY)
            // Missing or empty JSON gives null without calling Gson; a non-OK code has already
            // returned null above.
            if (json.isNullOrEmpty())
                null
            else
                Gson().fromJson(json, JournalItem::class.java)
        }
    }

    companion object{
        const val MINIMAL_KEY = "ActivityResultMinimalKey"
    }
}
