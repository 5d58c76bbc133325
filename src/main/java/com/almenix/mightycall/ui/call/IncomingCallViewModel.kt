/*
 * Keeps incoming-call screen state and re-publishes SIP events from CallStateManager as LiveData.
 * The collector starts at construction on viewModelScope, so it stops when the ViewModel is
 * cleared. The flags and invite fields are plain mutable properties that callers set and read.
 */
package com.almenix.mightycall.ui.call

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.almenix.mightycall.managers.state.CallStateManager
import com.almenix.mightycall.managers.state.SipEvent

import kotlinx.coroutines.launch

class IncomingCallViewModel : ViewModel() {
    private val mSipEvent = MutableLiveData<SipEvent>()
    val sipEvent: LiveData<SipEvent> get() = mSipEvent

    var isCallAccepted: Boolean = false
    var isCallWaiting: Boolean = false
    var initialPush: IncomingCall? = null
    var firstInvite: IncomingCall? = null
    var nextInvite: IncomingCall? = null

    init {
        // Forward every SIP event from the call state manager to observers
        viewModelScope.launch {
            // Assigning value directly is allowed here because viewModelScope runs on the main
            // dispatcher.
            CallStateManager.sipEvent.collect { event ->
                mSipEvent.value = event
            }
        }
    }
}
