/*
 * Shows the screen for adding or transferring a call, with a title picked from the dialpad state
 * and a top bar whose action returns the dialpad to IN_CALL through CallStateManager. With a view
 * model, it measures the space it gets and the device orientation, picks one of four
 * DialpadVariant layouts, and wraps that layout in a centered Column. Landscape uses
 * DialpadAddLandscape, and each portrait variant uses DialpadAddPortrait with a matching
 * KeypadSize. With no view model, as in the preview at the end, it builds a fixed demo screen from
 * sample parties, number entry, keypad and action pad.
 */
package com.almenix.mightycall.ui.dialpad.add

import android.content.res.Configuration
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.almenix.mightycall.R
import com.almenix.mightycall.managers.state.CallStateManager
import com.almenix.mightycall.ui.compose.components.appbars.TopBar
import com.almenix.mightycall.ui.dialpad.DialpadHelper
import com.almenix.mightycall.ui.dialpad.DialpadState
import com.almenix.mightycall.ui.dialpad.DialpadViewModel
import com.almenix.mightycall.ui.dialpad.keypad.ActionPad
import com.almenix.mightycall.ui.dialpad.keypad.Keypad
import com.almenix.mightycall.ui.dialpad.keypad.KeypadSize
import com.almenix.mightycall.ui.dialpad.main.DialpadVariant
import com.almenix.mightycall.ui.dialpad.numberentry.NumberEntry
import com.almenix.mightycall.ui.dialpad.parties.PartiesItemLine
import com.almenix.mightycall.ui.dialpad.parties.demoSipLine
import com.almenix.mightycall.ui.theme.mightyGray03

@Composable
fun DialpadAdd(
    activity: AppCompatActivity?,
    model: DialpadViewModel?,
) {
    // A new helper is built from the activity on every recomposition, and it is passed to
    // whichever layout is chosen below; activity may be null here.
    val helper = DialpadHelper(activity)
    // The title reads the state held by the model, not the CallStateManager flow collected further
    // down. A null model, callState or value falls back to DEFAULT, so the preview shows the phone
    // calls title. ADD_CALL and TRANSFER_CALL get their own titles, and every other state uses the
    // phone calls title.
    val title = when (model?.callState?.value?.dialpadState ?: DialpadState.DEFAULT) {
        DialpadState.ADD_CALL -> stringResource(R.string.title_add_call)
        DialpadState.TRANSFER_CALL -> stringResource(R.string.title_transfer)
        else -> stringResource(R.string.title_phone_calls)
    }

    // The top bar's second argument is a lambda that sets the dialpad state to IN_CALL and then
    // calls commit on the result of setDialpadState.
    Scaffold(
        topBar = {
            TopBar(
                title,
                { CallStateManager.setDialpadState(DialpadState.IN_CALL).commit() }
            )
        }
    ) { paddingValues ->
        BoxWithConstraints(
            modifier = Modifier
                .padding(paddingValues)
                .fillMaxSize()
        ) {
            // Only the LANDSCAPE and PORTRAIT_SMALL layouts pass scrollState to verticalScroll. The
            // PORTRAIT_LARGE and PORTRAIT_MEDIUM layouts never use it.
            val scrollState = rememberScrollState()
            // The real layouts need the model, which is passed on to the landscape and portrait
            // composables. A null model goes to the demo branch.
            if (model != null) {

                val callState by CallStateManager.callState.collectAsState()
                // Pick the layout from the orientation and the available size
                val dialpadVariant = when {
                    LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE -> {
                        val windowSizeClass = maxWidth
                        // In landscape, a maxWidth below 600.dp still uses the small portrait layout
                        // rather than LANDSCAPE. A maxWidth of exactly 600.dp gets LANDSCAPE.
                        if (windowSizeClass < 600.dp) DialpadVariant.PORTRAIT_SMALL
                        else DialpadVariant.LANDSCAPE
                    }

                    // The landscape check comes first, so these height cut-offs apply only when
                    // the orientation is not landscape. For example, a maxHeight of 549.dp gives
                    // PORTRAIT_SMALL, 560.dp gives PORTRAIT_MEDIUM, and 580.dp gives
                    // PORTRAIT_LARGE, because the bounds are strict.
                    maxHeight < 550.dp -> DialpadVariant.PORTRAIT_SMALL
                    maxHeight < 580.dp -> DialpadVariant.PORTRAIT_MEDIUM
                    else -> DialpadVariant.PORTRAIT_LARGE
                }

                // Each branch fills the box with a Column that is top-arranged and centered
                // horizontally. The branches differ only in scrolling, in which composable they
                // call, and in the keypad size. For example, a 500.dp-tall portrait box becomes
                // PORTRAIT_SMALL, which scrolls and uses KeypadSize.SMALL.
                when (dialpadVariant) {
                    DialpadVariant.LANDSCAPE -> {
                        Column(
                            modifier = Modifier.verticalScroll(scrollState)
                                .fillMaxSize(),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            // Landscape gets no KeypadSize argument. It relies on the scrolling
                            // Column around it when its content is taller than the box.
                            DialpadAddLandscape(
                                activity,
                                model,
                                helper
                            )
                        }
                    }

                    DialpadVariant.PORTRAIT_LARGE -> {
                        Column(
                            modifier = Modifier
                                .fillMaxSize(),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            // The tallest portrait case, at 580.dp or more, gets the full-size
                            // keypad with no scrolling.
                            DialpadAddPortrait(
                                activity,
                                model,
                                helper,
                                KeypadSize.REGULAR
                            )
                        }
                    }

                    DialpadVariant.PORTRAIT_MEDIUM -> {
                        Column(
                            modifier = Modifier
                                .fillMaxSize(),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            // Heights from 550.dp up to but not including 580.dp get the medium
                            // keypad. This Column does not scroll either, so the content has to
                            // fit in that height.
                            DialpadAddPortrait(
                                activity,
                                model,
                                helper,
                                KeypadSize.MEDIUM
                            )
                        }
                    }

                    DialpadVariant.PORTRAIT_SMALL -> {
                        Column(
                            modifier = Modifier.verticalScroll(scrollState)
                                .fillMaxSize(),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            // The small keypad is used both for short portrait boxes and for
                            // landscape boxes narrower than 600.dp.
                            DialpadAddPortrait(
                                activity,
                                model,
                                helper,
                                KeypadSize.SMALL
                            )
                            // This gap sits at the end of the scrolled content, so the last row
                            // does not touch the bottom edge when the user scrolls to the end.
                            Spacer(modifier = Modifier.height(8.dp))
                        }
                    }

                    else -> {}
                }

            } else {
                // Demo layout shown when there is no view model
                Column(
                    modifier = Modifier
                        .padding(paddingValues)
                        .fillMaxSize(),
                    verticalArrangement = Arrangement.SpaceBetween,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // SpaceBetween spreads the three child columns apart: the sample parties line
                    // at the top, the number entry in the middle and the keypad group at the
                    // bottom.
                    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                        Spacer(modifier = Modifier.height(8.dp))
                        // demoSipLine supplies a sample line, so the parties row can render
                        // without a model.
                        PartiesItemLine(demoSipLine())
                        Divider(
                            color = mightyGray03
                        )
                    }
                    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                        // The number entry gets null and a no-op callback, so typing in the demo
                        // changes nothing.
                        NumberEntry(null, {})
                    }
                    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                        Spacer(modifier = Modifier.height(8.dp))
                        // One size value feeds both Keypad and ActionPad, so the two pads in the
                        // demo stay the same size.
                        val keypadSize = KeypadSize.REGULAR
                        Keypad(
                            keypadSize,
                            {}
                        )
                        // A fixed 12.dp gap separates the keypad from the action pad in the demo.
                        Spacer(modifier = Modifier.height(12.dp))
                        ActionPad(
                            null,
                            keypadSize,
                            {},
                        )
                    }
                }
            }
        }
    }
}

// region preview
@Composable
fun DialpadAddPreview() {
    // Passing a null model sends DialpadAdd into the demo branch, and the null activity is what
    // DialpadHelper receives.
    DialpadAdd(
        activity = null,
        model = null,
    )
}
// endregion
