/*
 * Builds the storage settings screen in Compose. A scaffold with a top bar wraps a scrollable
 * column holding a clickable cache-size row and a helper text. The back action in the top bar and
 * the cache row's click both go to StorageActivityViewModel. ClearDataDialog is not placed by this
 * screen, so its caller supplies show and both handlers.
 */
package com.almenix.mightycall.ui.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.AlertDialog
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.almenix.mightycall.R
import com.almenix.mightycall.ui.compose.components.appbars.TopBar
import com.almenix.mightycall.ui.theme.DialogButton
import com.almenix.mightycall.ui.theme.MainTheme
import com.almenix.mightycall.ui.theme.dialog_confirm_button
import com.almenix.mightycall.ui.theme.dialog_dismiss_button
import com.almenix.mightycall.ui.theme.subtitle1_grey
import com.almenix.mightycall.ui.theme.subtitle2_normal

@Composable
fun ComposeStorageSettings(model: StorageActivityViewModel) {
    // The top bar's back action calls setBackPressed(true), which sets the model's backPressed
    // LiveData. padding(it) keeps the content clear of the top bar.
    Scaffold(

        topBar = { TopBar(
            stringResource(R.string.pref_storage_title_storage),
            { model.setBackPressed(true)} ) },
        content = { Column(
            modifier = Modifier
                .padding(it)
                .fillMaxSize()
        ) { Container(model) } },

        )

}

@Composable
private fun Container(
    model: StorageActivityViewModel
) {

    // The scroll state is remembered, so the scroll position lasts across recompositions.
    val scrollState = rememberScrollState()

    Column(
        modifier = Modifier
            .verticalScroll(scrollState)
            .padding(16.dp)
            .fillMaxSize()
    )
    {
        // Reading model.cacheSize here recomposes this row when onDialogConfirm sets a new size
        // after clearing.
        CacheRow(model::onOpenDialogClicked, model.cacheSize)

        InfoRow()
    }

}

@Composable
private fun CacheRow(onClick: () -> Unit, size: String) {
    Row(
        modifier = Modifier
            .clickable(onClick = onClick)
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween
    ) {

        Text(
            text = stringResource(R.string.pref_storage_summary_cache),
            style = MaterialTheme.typography.subtitle1
        )
        // The size string is uppercased as it is. With no storage manager it holds "null", so the
        // row shows "NULL".
        Text(
            text = size.uppercase(),
            style = subtitle2_normal
        )
    }
}

@Composable
private fun InfoRow() {
    Text(
        text = stringResource(id = R.string.pref_storage_helper_text),
        modifier = Modifier.padding(top = 22.dp),
        style = subtitle1_grey
    )
}

@Composable
fun ClearDataDialog(
    show: Boolean,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit
) {
    // When show is false, nothing is emitted. A tap outside the dialog and the cancel button both
    // call onDismiss.
    if (show) {
        AlertDialog(
            onDismissRequest = onDismiss,
            confirmButton = { DialogButton(R.string.button_label_OK, dialog_confirm_button, onConfirm) },
            dismissButton = { DialogButton(R.string.button_label_cancel, dialog_dismiss_button, onDismiss) },
            title = { Text(stringResource(R.string.pref_storage_dialog_title)) },
            text = { Text(stringResource(R.string.pref_storage_dialog_message)) },
            )

    }
}

@Composable
@Preview
fun PreviewStorageSettings() {
    // The preview shows only the theme with empty content.
    MainTheme {
    }
}
