/*
 * Renders the screen for a call with a single party: a large contact image, the party's name
 * beside its integrations view, and an elapsed-call-time text below. A coroutine tied to the given
 * line rewrites a remembered time string every second, and each write recomposes the time text
 * with the new value. The name falls back to "Unknown" when the line has no usable display name.
 */
package com.almenix.mightycall.ui.dialpad.parties

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.dp
import com.almenix.mightycall.sip.SIPLine
import com.almenix.mightycall.util.ext.toDuration
import kotlinx.coroutines.delay

@Composable
fun PartiesUISingle(line: SIPLine) {
    // Starts as "00:00" so text shows before the first tick; remember keeps the value across
    // recompositions.
    var time by remember { mutableStateOf("00:00") }

    // Refreshes the elapsed call time once per second
    LaunchedEffect(line){
        // The loop ends only when the effect is cancelled, which happens when this composable
        // leaves composition or a different line is passed in.
        while (true){
            val current = System.currentTimeMillis()
            // Integer division truncates to whole seconds, e.g. 125,900 ms elapsed gives 125.
            val diff = (current - line.timestamp)/1000
            time = diff.toDuration()
            delay(1000)
        }
    }


    Column(modifier = Modifier
        .semantics { testTag = "parties_single_container" }
        .fillMaxWidth()
        .padding(top = 32.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally) {
        PartiesLargeContactImage(uri = line.contactPhoto, overlayIcon = line.overlayIcon)
        // isNotBlank also treats whitespace-only names as missing.
        val nameToDisplay = if (line.displayName.isNotBlank()) line.displayName else "Unknown"
        Row(modifier = Modifier.padding(start = 8.dp, top = 8.dp, end = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically){
            // Both children are weighted, so the name gets 10/11 of the row width and the
            // integrations view 1/11; long names are ellipsized to one line.
            Row(modifier = Modifier.weight(10f), horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top){
                Text(text = nameToDisplay, style = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.Bold),
                    modifier = Modifier.semantics { testTag = "parties_single_name" },
                    overflow = TextOverflow.Ellipsis, maxLines = 1)
            }

            PartiesIntegrations(phone = line.fromPhone, isValidated = line.isValidated,
                parties = line.parties, modifier = Modifier.weight(1f).semantics { testTag = "parties_single_integrations" })
        }
        Text(modifier = Modifier
            .padding(top = 8.dp)
            .semantics { testTag = "parties_single_time" },
            text = time, style = MaterialTheme.typography.bodyLarge,
            overflow = TextOverflow.Ellipsis, maxLines = 1)
    }
}


/**
 * Previews the layout in both light and dark themes using the line from demoSipLine().
 */
@PreviewLightDark
@Composable
fun PartiesUISinglePreview() {
    PartiesUISingle(line = demoSipLine())

}
