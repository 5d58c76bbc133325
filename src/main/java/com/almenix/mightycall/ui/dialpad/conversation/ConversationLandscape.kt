/*
 * Builds the landscape in-call screen as a row of two equal-width columns placed inside the
 * supplied padding. The left column holds PartiesUI at the top and the hangup button at the
 * bottom. The right column centres the quality indicator, when one exists, above TUI. A hangup
 * press reaches the view model as KEY_HANGUP through HangupCallButton. An indicator click reports
 * through onIndicatorClick whether the level is at least 3. The inputs and callbacks match
 * ConversationPortrait, so the caller can swap the two by orientation.
 */
package com.almenix.mightycall.ui.dialpad.conversation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.almenix.mightycall.managers.state.CallStateManager
import com.almenix.mightycall.ui.dialpad.DialpadViewModel
import com.almenix.mightycall.ui.dialpad.indicator.QualityIndicator
import com.almenix.mightycall.ui.dialpad.keypad.KeypadSize
import com.almenix.mightycall.ui.dialpad.parties.PartiesUI
import com.almenix.mightycall.ui.dialpad.tui.TUI
import androidx.appcompat.app.AppCompatActivity

@Composable
fun ConversationLandscape(
    paddingValues: PaddingValues,
    activity: AppCompatActivity?,
    model: DialpadViewModel?,
    size: KeypadSize,
    onIndicatorClick: (Boolean) -> Unit
) {
    
    // Padding comes before fillMaxSize, so the row fills only the space left inside paddingValues.
    Row(
        modifier = Modifier
            .padding(paddingValues)
            .fillMaxSize(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {

        // Left column (Parties + Hangup)
        Column(modifier = Modifier
            .weight(0.5f, fill = true)
            .fillMaxHeight(),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.CenterHorizontally) {
            // With SpaceBetween, this first child is pinned to the top of the left column.
            PartiesUI()
            // When model is null the safe call drops the key, so the button draws but does
            // nothing.
            HangupCallButton(size) { key ->
                model?.processKey(key, null)
            }
        }

        // Right column (Indicator + TUI)
        Column(modifier = Modifier
            .weight(0.5f, fill = true)
            .fillMaxHeight(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Reading the StateFlow through collectAsState recomposes this column whenever a new
            // indicator value is emitted.
            val indicator by CallStateManager.indicator.collectAsState()
            // A null indicator leaves out both the indicator and its spacer, so TUI alone is
            // centred.
            indicator?.let {
                // The click flag is level >= 3, so level 2 sends false and level 3 or 4 sends
                // true.
                QualityIndicator(
                    level = it.level,
                    showText = it.forceUpdate,
                    onClick = { onIndicatorClick(it.level >= 3) }
                )
                // The fixed 8dp gap sits between the indicator and TUI only while the indicator is
                // shown.
                Spacer(Modifier.height(8.dp))
            }
            // TUI receives the activity, model and size unchanged, nulls included.
            TUI(activity,model,size)
        }
    }
}
