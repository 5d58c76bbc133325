/*
 * Keeps each screen's fixed composable content in a val, so every piece is a single lambda
 * instance that can be reused. Each nested object groups the pieces for one activity: scaffolds
 * called with null, a save icon, and the title, message and body of the storage settings dialog.
 */
package com.almenix.mightycall.ui.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Done
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.almenix.mightycall.R
import com.almenix.mightycall.ui.theme.dialog_message
import com.almenix.mightycall.ui.theme.dialog_title

// Shared composable content for the settings screens
object ComposableSingletons {
    object DialingSettingsActivityKt {
        internal val lambda_1: @Composable () -> Unit = {
            DialingSettingsScaffold(null)
        }
    }

    object ProfileActivityKt {
        /**
         * A check-mark icon whose accessibility label is the save string, tinted with the theme's
         * primary color.
         */
        internal val lambda_1: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Filled.Done,
                contentDescription = stringResource(R.string.action_save),
                tint = MaterialTheme.colorScheme.primary
            )
        }

        internal val lambda_2: @Composable () -> Unit = {
            ProfileSettingsScaffold(null)
        }
    }

    object StorageActivityKt {
        /**
         * The title and message lambdas supply the storage settings dialog's text, styled with
         * dialog_title and dialog_message from the theme.
         */
        internal val lambda_1: @Composable () -> Unit = {
            Text(
                text = stringResource(R.string.storage_settings_title),
                style = dialog_title
            )
        }

        internal val lambda_2: @Composable () -> Unit = {
            Text(
                text = stringResource(R.string.storage_description),
                style = dialog_message
            )
        }

        /**
         * Each time this lambda composes, it constructs a new StorageActivityViewModel and passes
         * it to ComposeStorageSettings.
         */
        internal val lambda_3: @Composable () -> Unit = {
            ComposeStorageSettings(StorageActivityViewModel())
        }
    }
}
