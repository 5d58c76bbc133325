/*
 * Hosts the storage settings screen in Compose, with a clear-data dialog whose visibility follows
 * the view model's showDialog flow and whose dismiss and confirm actions call back into the view
 * model. The view model can also close the screen by posting true to backPressed.
 */
package com.almenix.mightycall.ui.settings

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import com.almenix.mightycall.R
import com.almenix.mightycall.ui.theme.MainTheme

class StorageActivity : AppCompatActivity() {

    private val viewModel: StorageActivityViewModel by viewModels()

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        finish()
        // Runs after finish, so the exit uses the push-right animations instead of the default
        // transition.
        overridePendingTransition(R.anim.anim_push_right_in, R.anim.anim_push_right_out)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        delegate.applyDayNight()

        setContent {
            val showDialogState = viewModel.showDialog.collectAsState()

            MainTheme {
                Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colors.background) {
                    ComposeStorageSettings(viewModel)

                    ClearDataDialog(
                        showDialogState.value,
                        viewModel::onDialogDismiss,
                        viewModel::onDialogConfirm
                    )
                }
            }
        }

        // Observed with the activity as lifecycle owner, so values arrive only while it is
        // started; a false value does nothing, and true closes the screen through the animated
        // back path.
        viewModel.backPressed.observe(this) { backPressed ->
            if (backPressed) {
                onBackPressed()
            }
        }
    }
}
