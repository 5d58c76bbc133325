/*
 * Contract that opens JournalFiltersActivity, passing an optional Bundle under RESULT_KEY.
 */
package com.almenix.mightycall.ui.contracts

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.activity.result.contract.ActivityResultContract

import com.almenix.mightycall.ui.filters.JournalFiltersActivity

class JournalFiltersActivityContract : ActivityResultContract<Bundle?, Boolean>() {
    override fun createIntent(context: Context, input: Bundle?): Intent {
        return Intent(context, JournalFiltersActivity::class.java).putExtra(
            RESULT_KEY,
            input
        )
    }

    /**
     * The result code and intent are ignored, so every return from the screen reports true, a
     * cancel included.
     */
    override fun parseResult(resultCode: Int, intent: Intent?): Boolean {
        return true
    }

    companion object {
        const val RESULT_KEY = "JournalFiltersActivityContractKey"
    }
}
