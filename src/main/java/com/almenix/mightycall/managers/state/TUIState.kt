package com.almenix.mightycall.managers.state

import com.almenix.mightycall.ui.dialpad.tui.TUIButtons

/**
 * The in-call buttons and the audio popups. A new instance is published for every change, while
 * the button map itself is shared and edited in place.
 */
class TUIState(
    val tuiButtons: HashMap<TUIButtons, TUIButtonState> = HashMap(),
    val isAudioPopupLayoutVisible: Boolean,
    val isAudioChannelSwitchVisible: Boolean
)
