package com.almenix.mightycall.ui.components.incomingcall

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.almenix.mightycall.R
import com.almenix.mightycall.integrations.IntegrationConstants
import com.almenix.mightycall.integrations.IntegrationInfo
import com.almenix.mightycall.ui.theme.callWaitingCompHeader
import com.almenix.mightycall.ui.theme.callWaitingCompName
import com.almenix.mightycall.ui.theme.callWaitingCompPhone

@Composable
internal fun TextHeader() {
    // The 32dp side padding matches the name and phone rows.
    Text(
        text = stringResource(id = R.string.incoming_call_header),
        modifier = Modifier
            .semantics(mergeDescendants = false) {
                testTag = "incoming_call_header"
            }
            .padding(start = 32.dp, top = 16.dp, end = 32.dp),
        style = callWaitingCompHeader
    )
}


/**
 * When integrations is null, only the name is shown.
 */
@Composable
internal fun TextName(name: String, integrations: IntegrationInfo?) {
    Row(
        modifier = Modifier
            .semantics(mergeDescendants = false) {
                // mergeDescendants = false keeps each tagged node separate so tests can find it on
                // its own.
                testTag = "incoming_call_name_container"
            }
            .padding(start = 32.dp, top = 8.dp, end = 32.dp)
            .fillMaxWidth(1f),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The name takes most of the row and is cut to one line with an ellipsis
        Row(
            modifier = Modifier.weight(10f, fill = false),
            verticalAlignment = Alignment.CenterVertically,
        ) {

            Text(
                text = name,
                modifier = Modifier.semantics(mergeDescendants = false) {
                    testTag = "incoming_call_name"
                },
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = callWaitingCompName
            )
        }

        // One small icon for each integration that has an image
        if (integrations != null) {

            // Icons appear in the iteration order of the integrations map's keys.
            for (integrationName in integrations.integrations.keys) {
                // Integrations with no small image are skipped and add nothing to the row.
                val resourceId = IntegrationConstants.getIntegrationImageSmall(integrationName)
                if (resourceId != null) {
                    // Each icon gets weight 1 against the name's 10; with two icons the name may
                    // take at most 10/12 of the row width, and fill = false lets it use less.
                    Row(
                        modifier = Modifier.weight(1f, fill = false),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Color.Unspecified keeps the image's own colors instead of tinting it.
                        Icon(
                            painter = painterResource(id = resourceId),
                            contentDescription = integrationName,
                            modifier = Modifier
                                .semantics(mergeDescendants = false) {
                                    // One tag per integration key, e.g. "integration" followed by
                                    // that key.
                                    testTag = "integration$integrationName"
                                }
                                .padding(start = 4.dp, top = 2.dp)
                                .width(24.dp)
                                .height(24.dp),
                            tint = Color.Unspecified
                        )
                    }
                }
            }

        }
    }

}

@Composable
internal fun TextPhone(phone: String) {

    Text(
        text = phone,
        modifier = Modifier
            .semantics(mergeDescendants = false) {
                testTag = "incoming_call_phone"
            }
            .padding(start = 32.dp, top = 4.dp, end = 32.dp),
        style = callWaitingCompPhone
    )
}
