/*
 * Builds the portrait in-call screen as a single full-size column. PartiesUI sits at the top, the
 * optional quality indicator sits in the middle, and a bottom group stacks TUI above the hangup
 * button. The indicator comes from CallStateManager's StateFlow. An indicator click reports
 * whether the level is at least 3. A hangup press is forwarded to the view model as KEY_HANGUP.
 * The parameters and behaviour match ConversationLandscape, only arranged vertically.
 */
package com.almenix.mightycall.ui.dialpad.conversation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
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
fun ConversationPortrait(
    paddingValues: PaddingValues,
    activity: AppCompatActivity?,
    model: DialpadViewModel?,
    size: KeypadSize,
    onIndicatorClick: (Boolean) -> Unit
) {
    
    // SpaceBetween splits the leftover height evenly between the direct children, with parties
    // first and the bottom group last.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(paddingValues),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        PartiesUI()
        // Each emitted indicator value recomposes this column.
        val indicator by CallStateManager.indicator.collectAsState()
        // A null indicator removes both the spacer and the indicator, leaving two children, so the
        // bottom group moves straight to the bottom.
        indicator?.let {
            // This Spacer is its own child under SpaceBetween, so its 8dp is added on top of the
            // evenly shared gaps.
            Spacer(Modifier.height(8.dp))
            QualityIndicator(
                level = it.level,
                showText = it.forceUpdate,
                onClick = { onIndicatorClick(it.level >= 3) }
            )
        }

        // Bottom section (push TUI & Hangup together)
        Column(
            modifier = Modifier.fillMaxWidth(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Inside the Top-arranged group, TUI stays directly above the hangup button with no
            // flexible gap between them.
            TUI(activity,model,size)
            // When model is null the safe call drops the key.
            HangupCallButton(size) { key ->
                model?.processKey(key, null)
            }
        }
    }
}
