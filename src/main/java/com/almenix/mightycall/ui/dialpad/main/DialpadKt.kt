/*
 * Draws the dialpad screen: a top bar with a feedback button and a call-method button, a modal
 * bottom sheet for picking the call method, and a keypad layout chosen from the orientation and
 * the space its box measures. The call state and the current call method come from flows on
 * CallStateManager, collected as Compose state, so a change in either recomposes the screen.
 * Picking a method in the sheet hides the sheet, passes the choice to DialpadHelper and sets a
 * flag that drops the call-method button until a 100 ms polling loop clears it. The button is then
 * composed again with the new icon. Without a view model, a fixed column of widgets fed null,
 * empty or no-op arguments is shown instead, which is what the preview renders.
 */
package com.almenix.mightycall.ui.dialpad.main

import android.content.res.Configuration
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.almenix.mightycall.R
import com.almenix.mightycall.managers.state.CallStateManager
import com.almenix.mightycall.ui.MainActivity
import com.almenix.mightycall.ui.dialpad.AddContactsButton
import com.almenix.mightycall.ui.dialpad.DialpadHelper
import com.almenix.mightycall.ui.dialpad.DialpadViewModel
import com.almenix.mightycall.ui.dialpad.bottomsheets.CallMethodBottomSheet
import com.almenix.mightycall.ui.dialpad.bottomsheets.bottomSheetShape
import com.almenix.mightycall.ui.dialpad.businessnumber.BusinessNumberUI
import com.almenix.mightycall.ui.dialpad.keypad.ActionPad
import com.almenix.mightycall.ui.dialpad.keypad.Keypad
import com.almenix.mightycall.ui.dialpad.keypad.KeypadSize
import com.almenix.mightycall.ui.dialpad.numberentry.NumberEntry
import com.almenix.mightycall.ui.theme.mightyGray01
import com.almenix.mightycall.ui.theme.mightyGray02
import com.almenix.mightycall.ui.theme.mightyGray06
import com.almenix.mightycall.ui.theme.typographyMain
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Both arguments may be null; with both null, the helper gets a null activity, the polling loop
 * skips its body and the body shows the fallback column.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun Dialpad(
    activity: AppCompatActivity?,
    viewModel: DialpadViewModel?
) {
    // The helper is not remembered, so a new one is built on each recomposition, and the sheet
    // callback and feedback button use the instance from the latest composition.
    val helper = DialpadHelper(activity)

    val appbarTitle = stringResource(id = R.string.v2_dialPad_title)

    // Collected as state so each new call state recomposes the screen; its businessNumber,
    // businessNumbers and dialpadState fields feed whichever layout is chosen below.
    val state by CallStateManager.callState.collectAsState()

    val callMethod by CallStateManager.callMethod.collectAsState()
    // The call method arrives as a string: "1" selects the Wi-Fi icon, "0" the phone icon, and any
    // other value falls through to the system icon.
    val callMethodIcon = when (callMethod) {
        "1" -> R.drawable.ic_call_method_wifi
        "0" -> R.drawable.ic_call_method_phone
        else -> R.drawable.ic_call_method_system
    }

    // Set true after the call method changes; while true the call-method button is left out of the
    // top bar, and the polling loop sets it back to false.
    var updateIcon by remember { mutableStateOf(false) }
    val coroutineScope = rememberCoroutineScope()
    // confirmValueChange refuses HalfExpanded and skipHalfExpanded is set, so the sheet only ever
    // moves between Hidden and Expanded.
    val modalSheetState =
        rememberModalBottomSheetState(
            ModalBottomSheetValue.Hidden,
            confirmValueChange = { it != ModalBottomSheetValue.HalfExpanded },
            skipHalfExpanded = true
        )
    // Hiding the bottom menu while the sheet is visible is switched off
    val hideMenuOnBottomSheetAppear = false
    // The constant key starts this loop once when Dialpad enters composition and keeps it running
    // until Dialpad leaves, when the coroutine is cancelled.
    LaunchedEffect("checkMenu") {
        // Polls the sheet state and resets the call method icon every 100 ms
        while (true) {
            // Nothing in the loop body runs unless the activity is a MainActivity, so for any
            // other activity or for null, updateIcon is not reset here.
            if (activity is MainActivity) {
                if (hideMenuOnBottomSheetAppear) {
                    if (modalSheetState.isVisible) {
                        if (activity.bottomMenuVisibility) {
                            activity.bottomMenuVisibility = false
                        }
                    } else {
                        if (!activity.bottomMenuVisibility) {
                            activity.bottomMenuVisibility = true
                        }
                    }
                }
                // Clearing the flag within about 100 ms of it being set brings the call-method
                // button back on the next recomposition.
                if (updateIcon) {
                    updateIcon = false
                }
            }
            // The delay sets the poll interval and is also the suspension point where cancellation
            // takes effect.
            delay(100)
        }
    }
    ModalBottomSheetLayout(
        sheetContent = {
            CallMethodBottomSheet(callMethod, { action ->
                coroutineScope.launch {
                    // hide() suspends until the sheet has finished hiding, so the method change
                    // and the icon refresh happen only after the sheet is gone, and not at all if
                    // this coroutine is cancelled first.
                    modalSheetState.hide()
                    helper.changeCallMethod(action)
                    updateIcon = true
                }
            })
        },
        sheetState = modalSheetState,
        sheetShape = bottomSheetShape(),
        sheetBackgroundColor = mightyGray02,
    ) {
        Scaffold(
            topBar = {
                TopAppBar(
                    title = {
                        Row {
                            Text(
                                text = appbarTitle, modifier = Modifier
                                    .semantics { testTag = "dialpad_appbar_title" }
                                    .padding(top = 14.dp),
                                style = typographyMain.h6.copy(
                                    color = mightyGray06,
                                    fontWeight = FontWeight.Light
                                )
                            )
                            // The weighted spacer takes the row's free width, pushing both buttons
                            // to the end of the bar after the title.
                            Spacer(Modifier.weight(1f))
                            IconButton(
                                onClick = { helper.callFeedbackMenuItemSelected() },
                                modifier = Modifier
                                    .semantics { testTag = "dialpad_appbar_feedback_button" }
                                    .padding(top = 16.dp, bottom = 16.dp)
                            ) {
                                phoneIcon()
                            }
                            // Dropping the button while updateIcon is true discards it, so when it
                            // returns it is composed with the callMethodIcon current at that
                            // moment.
                            if (!updateIcon) {
                                IconButton(
                                    onClick = {
                                        coroutineScope.launch {
                                            // show() suspends, so it is launched in the remembered
                                            // scope rather than called from the click handler;
                                            // with half-expansion skipped it opens straight to
                                            // Expanded.
                                            modalSheetState.show()
                                        }
                                    },
                                    modifier = Modifier
                                        .semantics { testTag = "dialpad_appbar_call_method_button" }
                                        .padding(top = 16.dp, bottom = 16.dp)
                                ) {
                                    Icon(
                                        painter = painterResource(callMethodIcon),
                                        contentDescription = null,
                                        tint = MaterialTheme.colors.primary
                                    )
                                }
                            }
                        }
                    },
                    modifier = Modifier.shadow(dimensionResource(id = R.dimen.activity_appbar_elevation)),
                    backgroundColor = mightyGray01,
                    elevation = dimensionResource(id = R.dimen.action_bar_elevation)
                )
            }
        ) {
            // BoxWithConstraints exposes maxWidth and maxHeight, the space left inside the
            // Scaffold padding, which the variant choice below measures.
            BoxWithConstraints(
                modifier = Modifier.padding(it).fillMaxSize()
            ) {
                // Remembered at this level, one scroll state serves the landscape, small-portrait
                // and fallback columns.
                val scrollState = rememberScrollState()
                // The let block ends in a when that yields Unit, never null, so the elvis fallback
                // runs only when viewModel itself is null.
                viewModel?.let { model ->
                    // Picks the dialpad variant from the orientation and the space available:
                    //
                    // - PORTRAIT_LARGE
                    // - PORTRAIT_MEDIUM
                    // - PORTRAIT_SMALL
                    // - LANDSCAPE
                    val configuration = LocalConfiguration.current
                    val orientation = configuration.orientation

                    // Example: a landscape box 560 dp wide is under 600 dp and gets
                    // PORTRAIT_SMALL, while 700 dp wide gets LANDSCAPE; any orientation other than
                    // landscape, undefined included, goes to the height checks.
                    val variant = if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        if (maxWidth < 600.dp) {
                            DialpadVariant.PORTRAIT_SMALL
                        } else {
                            DialpadVariant.LANDSCAPE
                        }
                    } else {
                        // Example: a portrait box 560 dp tall passes 540 but not 580 and gets
                        // PORTRAIT_MEDIUM; 600 dp gets PORTRAIT_LARGE and 500 dp gets
                        // PORTRAIT_SMALL.
                        if (maxHeight >= 540.dp) {
                            if (maxHeight >= 580.dp) {
                                DialpadVariant.PORTRAIT_LARGE
                            } else {
                                DialpadVariant.PORTRAIT_MEDIUM
                            }
                        } else {
                            DialpadVariant.PORTRAIT_SMALL
                        }
                    }

                    when (variant) {
                        DialpadVariant.PORTRAIT_LARGE,
                        DialpadVariant.PORTRAIT_MEDIUM -> {
                            // LARGE maps to KeypadSize.REGULAR and MEDIUM to KeypadSize.MEDIUM;
                            // unlike the LANDSCAPE and PORTRAIT_SMALL columns, this column has no
                            // vertical scroll.
                            val size = if (variant == DialpadVariant.PORTRAIT_LARGE) {
                                KeypadSize.REGULAR
                            } else {
                                KeypadSize.MEDIUM
                            }
                            Column(
                                modifier = Modifier.fillMaxSize(),
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                DialpadPortrait(
                                    activity,
                                    model,
                                    helper,
                                    state.businessNumber,
                                    state.businessNumbers,
                                    state.dialpadState,
                                    size
                                )
                            }
                        }

                        DialpadVariant.LANDSCAPE -> {
                            Column(
                                modifier = Modifier.verticalScroll(scrollState).fillMaxSize(),
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                DialpadLandscape(
                                    activity,
                                    model,
                                    helper,
                                    state.businessNumber,
                                    state.businessNumbers,
                                    state.dialpadState
                                )
                            }
                        }

                        // Uses the same portrait layout as the larger variants, but with
                        // KeypadSize.SMALL and a scrolling column, so content taller than the box
                        // can still be reached.
                        DialpadVariant.PORTRAIT_SMALL -> {
                            Column(
                                modifier = Modifier.verticalScroll(scrollState).fillMaxSize(),
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                DialpadPortrait(
                                    activity,
                                    model,
                                    helper,
                                    state.businessNumber,
                                    state.businessNumbers,
                                    state.dialpadState,
                                    KeypadSize.SMALL
                                )
                                // Leaves 8 dp below the last row at the end of the scroll.
                                Spacer(Modifier.height(8.dp))
                            }
                        }
                    }
                } ?: Column(
                    modifier = Modifier.verticalScroll(scrollState).fillMaxSize(),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Sample content shown without a view model
                    Spacer(Modifier.height(8.dp))
                    // These calls pass null, an empty map, a fixed number string or no-op lambdas,
                    // so nothing here reaches the helper or any call state.
                    NumberEntry(null) {}
                    BusinessNumberUI("+1 222 333 4567", HashMap(), {})
                    Spacer(Modifier.height(8.dp))
                    AddContactsButton(null) {}
                    Spacer(Modifier.height(8.dp))
                    Keypad(KeypadSize.REGULAR) {}
                    Spacer(Modifier.height(8.dp))
                    ActionPad(null, KeypadSize.REGULAR) {}
                    Spacer(Modifier.height(8.dp))
                }
            }
        }
    }
}

/**
 * Renders with no activity and no view model, which shows the fallback column and leaves the
 * polling loop idle.
 */
@Preview
@Composable
fun DialpadPreview() {
    Dialpad(null, null)
}
