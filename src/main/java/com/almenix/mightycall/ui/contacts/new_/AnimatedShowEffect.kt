package com.almenix.mightycall.ui.contacts.new_

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

// Starts the show animation
internal fun animatedShowEffect(animatedShow: MutableState<Boolean>): suspend CoroutineScope.() -> Unit = {
    animatedShow.value = true
}
