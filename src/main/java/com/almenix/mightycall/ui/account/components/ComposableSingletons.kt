/*
 * Holds two composable lambdas for a refill dialog: one draws the dialog title and one draws the
 * payment amount label. Because they are vals inside nested objects, each lambda is created once
 * and can be shared rather than rebuilt.
 */
package com.almenix.mightycall.ui.account.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.almenix.mightycall.R
import com.almenix.mightycall.ui.theme.dialog_title
import com.almenix.mightycall.ui.theme.refill_dialog_edit_text_hint

object ComposableSingletons {
    object RefillDialogKt {
        internal val lambda_1: @Composable () -> Unit = {
            Text(text = stringResource(id = R.string.account_refill_alert_dialog_title), style = dialog_title)
        }
        /**
         * Fills its parent's full width and uses the refill_dialog_edit_text_hint style.
         */
        internal val lambda_2: @Composable () -> Unit = {
            Text(
                text = stringResource(id = R.string.account_payment_amount_title),
                modifier = Modifier.fillMaxWidth(1F),
                style = refill_dialog_edit_text_hint
            )
        }
    }
}
