/*
 * Holds screen state for the main UI and a queue of start-up steps that the UI drains one at a
 * time. SIP events from CallStateManager are mirrored into LiveData from the moment the model is
 * created. The selected fragment, presence status and bottom-sheet flag live in StateFlows that
 * only this class writes. Steps are queued with addInitStep or addInitStepToTop and handed out by
 * processInitStep, one per call. Payment details are fetched through a repository the caller
 * supplies, and the result is published before the caller's listener is told.
 */
package com.almenix.mightycall.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.android.volley.VolleyError
import com.almenix.mightycall.managers.state.CallStateManager
import com.almenix.mightycall.managers.state.SipEvent
import com.almenix.mightycall.models.types.LastPaymentDetails
import com.almenix.mightycall.network.repositories.LastPaymentDetailsRepository
import com.almenix.mightycall.routing.Router
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import java.util.ArrayDeque

class MainViewModel : ViewModel() {
    /**
     * Pending start-up steps, in the order processInitStep hands them out; the same step object is
     * never queued twice.
     */
    private val initSteps = ArrayDeque<InitStep>()
    private val mLastPaymentDetails = MutableLiveData<LastPaymentDetails?>()
    private val mVolleyError = MutableLiveData<VolleyError?>()
    private val mPermissionDialog = MutableLiveData<Boolean?>()

    private val mSipEvent = MutableLiveData<SipEvent?>()

    private val mSelectedFragment = MutableStateFlow<Router.MCFragments?>(null)
    val selectedFragment: StateFlow<Router.MCFragments?> = mSelectedFragment.asStateFlow()

    private val mPresenceStatus = MutableStateFlow(true)
    val presenceStatus: StateFlow<Boolean> = mPresenceStatus.asStateFlow()

    private val _showTcrBottomSheet = MutableStateFlow(false)
    val showTcrBottomSheet: StateFlow<Boolean> = _showTcrBottomSheet.asStateFlow()

    init {
        // viewModelScope runs on the main dispatcher, so setting LiveData.value here is allowed,
        // and the collection stops when the model is cleared.
        viewModelScope.launch {
            CallStateManager.sipEvent.collect { event ->
                mSipEvent.value = event
            }
        }
    }

    private fun hasInitStep(step: InitStep): Boolean {
        for (s in initSteps) {
            // This is an identity check, so two distinct step objects that compare equal are both
            // queued.
            if (s === step) {
                return true
            }
        }
        return false
    }

    fun addInitStep(step: InitStep) {
        if (!hasInitStep(step)) {
            initSteps.addLast(step)
        }
    }

    /**
     * Puts the step ahead of all queued steps so the next processInitStep returns it; if the same
     * object is already queued, its place stays unchanged.
     */
    fun addInitStepToTop(step: InitStep) {
        if (!hasInitStep(step)) {
            initSteps.addFirst(step)
        }
    }

    val paymentDetails: LiveData<LastPaymentDetails?>
        get() = mLastPaymentDetails

    val permissionDialog: LiveData<Boolean?>
        get() = mPermissionDialog

    val sipEvent: LiveData<SipEvent?>
        get() = mSipEvent

    val volleyError: LiveData<VolleyError?>
        get() = mVolleyError

    //* ********** Functions ********** *//
    fun processInitStep(listener: IntroStepsListener) {
        // An empty queue still calls back, with null, so the listener can tell that every step is
        // done.
        if (initSteps.isEmpty()) {
            listener.onNextIntroStep(null)
            return
        }
        listener.onNextIntroStep(initSteps.pollFirst())
    }

    fun requestLastPaymentDetails(
        lastPaymentDetailsRepository: LastPaymentDetailsRepository,
        listener: PaymentDetailsListener
    ) {
        lastPaymentDetailsRepository.requestLastPaymentDetails(object :
            LastPaymentDetailsRepository.LastPaymentDetailsRepositoryListener {
            override fun onErrorResponse(error: VolleyError) {
                mVolleyError.value = error
                // A failed request clears any earlier details, so observers see null rather than
                // an older payment.
                mLastPaymentDetails.value = null
                listener.onPaymentDetailsChecked()
            }

            override fun onResponse(lastPaymentDetails: LastPaymentDetails) {
                mLastPaymentDetails.value = lastPaymentDetails
                listener.onPaymentDetailsChecked()
            }
        })
    }

    fun setPermissionDialog(show: Boolean) {
        mPermissionDialog.value = show
    }

    fun setPresenceStatus(online: Boolean) {
        mPresenceStatus.value = online
    }

    fun setSelectedFragment(fragment: Router.MCFragments?) {
        mSelectedFragment.value = fragment
    }

    fun setShowTcrBottomSheet(show: Boolean) {
        _showTcrBottomSheet.value = show
    }

    //* ********** Interfaces ********** *//

    interface IntroStepsListener {
        fun onNextIntroStep(step: InitStep?)
    }

    interface PaymentDetailsListener {
        fun onPaymentDetailsChecked()
    }
}
