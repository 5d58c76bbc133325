/*
 * Contract that opens TeamActivity with an optional Bundle under RESULT_KEY and returns the string
 * the activity sends back under the same key.
 */
package com.almenix.mightycall.ui.contracts

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity

import com.almenix.mightycall.ui.filters.TeamActivity

class TeamActivityContract : ActivityResultContract<Bundle?, String?>() {

    override fun createIntent(context: Context, input: Bundle?): Intent {
        return Intent(context, TeamActivity::class.java).putExtra(
            RESULT_KEY,
            input
        )
    }

    override fun parseResult(resultCode: Int, intent: Intent?): String? {
        // The extra is read before the result code is checked, but only RESULT_OK returns it; any
        // other code gives null even when the string is present.
        val result = intent?.getStringExtra(RESULT_KEY)

        return when (resultCode) {
            AppCompatActivity.RESULT_OK -> result
            else -> null
        }
    }

    companion object {
        const val RESULT_KEY = "TeamActivityContractKey"
        const val FILTER_TYPE_KEY = "Filter_Type"
        const val VM_BOX_KEY = "VM_BOX"
    }
}
