/*
 * Draws the four check results as a rounded card with one icon-and-title row per check.
 */
package com.almenix.mightycall.ui.settings.diagnostics

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.almenix.mightycall.ui.theme.mightyGray06
import com.almenix.mightycall.ui.theme.mightySnow

/**
 * One row a check, each with the spinner, ok or alert icon of ExtraChecksIcon.
 */
@Composable
fun ExtraChecksUI(checks: ExtraChecks) {
    Column(
        Modifier
            .fillMaxWidth()
            .background(mightySnow, RoundedCornerShape(10.dp))
            .padding(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // The row order is fixed and matches the order in which performTest fills the fields.
        ExtraCheckRow("Private API", checks.privateApi)
        ExtraCheckRow("Public API", checks.publicApi)
        ExtraCheckRow("Configuration", checks.configs)
        ExtraCheckRow("Telephony", checks.telephony)
    }
}

@Composable
private fun ExtraCheckRow(title: String, success: Boolean?) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        ExtraChecksIcon(success)
        // mightyGray06 is read during composition, so the title takes the theme that is current at
        // that moment.
        Text(text = title, style = MaterialTheme.typography.body2.copy(color = mightyGray06))
    }
}
