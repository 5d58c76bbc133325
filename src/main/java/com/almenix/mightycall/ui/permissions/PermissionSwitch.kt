/*
 * Renders one row of a permissions list. The left side holds a title, an optional mandatory tag
 * and a description. The right side shows PermissionGranted() when permission is true; otherwise
 * it shows a switch that calls onToggle. A null or false permission both show the switch, so
 * callers can pass an unknown status. The switch holds no checked state of its own, so what it
 * shows changes only when a new permission value arrives on recomposition.
 */
package com.almenix.mightycall.ui.permissions

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.almenix.mightycall.R
import com.almenix.mightycall.ui.theme.mightySwitch

@Composable
fun PermissionSwitch(
    title: String,
    description: String,
    permission: Boolean?,
    mandatory: Boolean = false,
    onToggle: () -> Unit,
    ) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
        horizontalArrangement = Arrangement.End
    ) {
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                horizontalArrangement = Arrangement.Start
            ) {
                Text(
                    text = title,
                    style = MaterialTheme.typography.subtitle1
                )

                // mandatory defaults to false, so the tag appears only when a caller asks for it.
                if (mandatory) {
                    Text(
                        text = stringResource(id = R.string.mandatory),
                        modifier = Modifier.padding(start = 8.dp, top = 4.dp),
                        style = MaterialTheme.typography.subtitle1,
                        color = MaterialTheme.colors.secondaryVariant,
                        fontSize = 10.sp
                    )
                }
            }
            Text(
                text = description,
                style = MaterialTheme.typography.caption
            )
        }
        // Comparing to true treats null like false, so an unknown status still offers the switch.
        if (permission == true) {
            PermissionGranted()
        } else {
            // The switch always shows unchecked; turning it on only requests the permission
            val onCheckedChange: (Boolean) -> Unit = remember(onToggle) {
                {
                    // remember(onToggle) keeps one lambda per onToggle instance, and this check
                    // drops a false value, so only an on gesture calls onToggle.
                    if (it) {
                        onToggle()
                    }
                }
            }

            Switch(
                checked = false,
                onCheckedChange = onCheckedChange,
                colors = mightySwitch(),
            )
        }
    }
}
