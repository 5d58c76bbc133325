/*
 * Shows the state of one check as a small status mark. While the result is null, it draws a 14dp
 * spinner in mightyBluePrimary. Once the result is known, it draws ic_circle_ok for true or
 * ic_circle_alert for false. It takes the nullable fields of ExtraChecks directly.
 */
package com.almenix.mightycall.ui.settings.diagnostics

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.almenix.mightycall.R
import com.almenix.mightycall.ui.theme.MainTheme
import com.almenix.mightycall.ui.theme.mightyBluePrimary

@Composable
fun ExtraChecksIcon(success: Boolean?) {
    if (success==null) {
        // This is the indeterminate form, which spins without a progress value because a null
        // result has no progress to show.
        CircularProgressIndicator(
            modifier = Modifier
                .width(14.dp)
                .height(14.dp),
            color = mightyBluePrimary,
            strokeWidth = 2.dp
        )
    } else {
        // With a null contentDescription, accessibility services do not announce the outcome.
        Image(
            painter = painterResource(
                id = if (success) {
                    R.drawable.ic_circle_ok
                } else {
                    R.drawable.ic_circle_alert
                }
            ),
            contentDescription = null)
    }
}

@Preview
@Composable
fun PreviewExtraChecksIcon() {
    MainTheme() {

    }
}
