/*
 * Renders the in-call screen: a scaffold whose body is either an extension keypad or the
 * conversation layout, chosen by the view model's extension flag and the screen orientation,
 * wrapped in a modal bottom sheet about connection quality. The conversation layouts get a
 * callback that stores the reported level, records an analytics event and opens the sheet if it is
 * hidden. The sheet content reads that stored level. A good level shows a sheet that can only be
 * dismissed. A bad level offers an action that ends calls, switches the call method to MIXED,
 * resets the dialpad state and records an end-call event.
 */
package com.almenix.mightycall.ui.dialpad.conversation

import androidx.appcompat.app.AppCompatActivity
import android.content.res.Configuration
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.Scaffold
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import com.almenix.mightycall.R
import com.almenix.mightycall.managers.AnalyticsManager
import com.almenix.mightycall.managers.state.CallStateManager
import com.almenix.mightycall.ui.compose.components.appbars.TopBar
import com.almenix.mightycall.ui.dialpad.DialpadHelper
import com.almenix.mightycall.ui.dialpad.DialpadState
import com.almenix.mightycall.ui.dialpad.DialpadViewModel
import com.almenix.mightycall.ui.dialpad.bottomsheets.BadLevelBottomSheet
import com.almenix.mightycall.ui.dialpad.bottomsheets.CallMethodAction
import com.almenix.mightycall.ui.dialpad.bottomsheets.GoodLevelBottomSheet
import com.almenix.mightycall.ui.dialpad.bottomsheets.bottomSheetShape
import com.almenix.mightycall.ui.dialpad.extension.ExtensionLandscape
import com.almenix.mightycall.ui.dialpad.extension.ExtensionPortrait
import com.almenix.mightycall.ui.dialpad.keypad.KeypadSize
import com.almenix.mightycall.ui.theme.mightyGray02
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun Conversation(
    activity: AppCompatActivity?,
    viewModel: DialpadViewModel?,
    onBack: () -> Unit,
) {
    // With a null view model, as in the preview, the flag falls back to true, so the extension pad
    // is shown; collectAsState recomposes the screen whenever the flow emits.
    val ext = viewModel?.showExtensionPad?.collectAsState()?.value ?: true

    val appbarTitle = if (ext) {
        stringResource(id = R.string.call_extension)
    } else {
        stringResource(id = R.string.calling)
    }
    val coroutineScope = rememberCoroutineScope()
    // Because confirmValueChange refuses HalfExpanded and skipHalfExpanded is set, the sheet only
    // moves between Hidden and Expanded.
    val modalSheetState =
        rememberModalBottomSheetState(
            initialValue = ModalBottomSheetValue.Hidden,
            confirmValueChange = { newValue -> newValue != ModalBottomSheetValue.HalfExpanded },
            skipHalfExpanded = true,
        )

    // Starts as true, so the sheet shows the good-level content until a conversation layout
    // reports otherwise.
    var maxIndicatorLevel by remember { mutableStateOf(true) }
    // Shows the connection-quality sheet when the indicator level changes and the sheet is hidden
    val onIndicatorLevelChange: (Boolean) -> Unit = { showGoodLevel ->
        maxIndicatorLevel = showGoodLevel

        if (!modalSheetState.isVisible) {
            // Runs only while the sheet is hidden; a level change while the sheet is visible just
            // swaps its content through the state above, with no new event and no new show call.
            recordBottomSheetEvent(
                showGoodLevel = maxIndicatorLevel,
                componentGroup = "UI",
                elementName = "Phone_Call",
                contextGroup = "Current_State",
                context = "Outgoing_Call_Conversation"
            )
            // show() suspends for its animation, so it runs in the composition-bound scope and is
            // cancelled if this screen leaves composition.
            coroutineScope.launch {
                modalSheetState.show()
            }
        }
    }

    ModalBottomSheetLayout(
        sheetState = modalSheetState,
        sheetShape = bottomSheetShape(),
        sheetBackgroundColor = mightyGray02,
        sheetContent = {
            if (maxIndicatorLevel) {
                GoodLevelBottomSheet { coroutineScope.launch { modalSheetState.hide() } }
            } else {
                // The hide is launched and not awaited, so ending calls, changing the method,
                // committing DEFAULT and recording all run at once, in that order.
                BadLevelBottomSheet(
                    onAction = {
                        coroutineScope.launch { modalSheetState.hide() }
                        viewModel?.endAllCalls()
                        DialpadHelper(activity).changeCallMethod(CallMethodAction.MIXED)
                        CallStateManager.setDialpadState(DialpadState.DEFAULT).commit()
                        AnalyticsManager.getInstance().record(
                            "End_Call",
                            "UI",
                            "Phone_Call_Change",
                            "Current_State",
                            "Outgoing_Call_Conversation"
                        )
                    }
                )
            }
        }
    ) {
        Scaffold(
            topBar = {
                TopBar(
                    appbarTitle,
                    onClick = {
                        when (ext) {
                            true -> viewModel?.setExtensionPad(false)
                            false -> onBack()
                        }
                    })
            }
        ) { paddingValues ->
            when (ext) {
                true -> {
                    // Landscape gets the SMALL keypad; every other orientation value, including
                    // undefined, falls to REGULAR.
                    when (LocalConfiguration.current.orientation) {
                        Configuration.ORIENTATION_LANDSCAPE -> {
                            ExtensionLandscape(paddingValues, viewModel, KeypadSize.SMALL)
                        }

                        else -> {
                            ExtensionPortrait(paddingValues, viewModel, KeypadSize.REGULAR)
                        }
                    }
                }

                false -> {
                    when (LocalConfiguration.current.orientation) {
                        Configuration.ORIENTATION_LANDSCAPE -> {
                            ConversationLandscape(
                                paddingValues, activity, viewModel, KeypadSize.SMALL, onIndicatorLevelChange
                            )
                        }

                        else -> {
                            ConversationPortrait(
                                paddingValues, activity, viewModel, KeypadSize.REGULAR, onIndicatorLevelChange
                            )
                        }
                    }
                }
            }
        }
    }
}

@Preview
@Composable
fun ConversationPreview() {
    // With both arguments null, the flag defaults to true, so the preview draws the extension pad,
    // and every view-model call is skipped by the safe calls.
    Conversation(null, null, {})
}

/**
 * Picks the event name from the flag, for example false gives "Bad_Connection", and passes the
 * four remaining strings through in the same order.
 */
private fun recordBottomSheetEvent(
    showGoodLevel: Boolean,
    componentGroup: String,
    elementName: String,
    contextGroup: String,
    context: String
) {
    AnalyticsManager.getInstance().record(
        if (showGoodLevel) {
            "Good_Connection"
        } else {
            "Bad_Connection"
        },
        componentGroup,
        elementName,
        contextGroup,
        context
    )
}
