/*
 * Activity result contract that opens the contact-creation screen class chosen by Router and reads
 * back one optional string. The input string goes under RESULT_KEY, together with a true flag
 * under FROM_NEW_THREAD_KEY.
 */
package com.almenix.mightycall.ui.contracts

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.activity.result.contract.ActivityResultContract

import com.almenix.mightycall.routing.Router

class CreateContactContract: ActivityResultContract<String?, String?>() {
    companion object {
        const val RESULT_KEY = "CreateContactContract.Key"
        const val FROM_NEW_THREAD_KEY = "CreateContactContract.FROM_NEW_THREAD"
    }

    override fun createIntent(context: Context, input: String?): Intent {
        val bundle = Bundle()
        val intent = Intent(context, Router.getContactsAddClass())
        bundle.apply {
            putString(RESULT_KEY, input)
            putBoolean(FROM_NEW_THREAD_KEY, true)
        }
        return intent.apply {
            flags = Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP
            putExtras(bundle)
        }
    }

    override fun parseResult(resultCode: Int, intent: Intent?): String? {
        // A non-OK result code or a missing intent gives null; otherwise the result is the string
        // under RESULT_KEY, which is also null when that extra is absent.
        return if (resultCode != Activity.RESULT_OK || intent == null)
            null
        else
            intent.getStringExtra(RESULT_KEY)
    }
}
