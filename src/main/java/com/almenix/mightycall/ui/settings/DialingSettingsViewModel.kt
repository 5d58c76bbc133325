/*
 * Connects the dialing settings screen to the application-wide append-country-code flag, to a
 * back-press signal the activity observes, and to analytics logging tagged with the UI category
 * and this screen name.
 */
package com.almenix.mightycall.ui.settings

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.util.MixPanelInt

class DialingSettingsViewModel: ViewModel(),MixPanelInt {
    override val CATEGORY: String = "UI"
    override val SCREEN: String = "Settings_Dialing"

    private val mBackPressed = MutableLiveData<Boolean>()
    fun getBackPressed(): LiveData<Boolean> = mBackPressed;


    fun getAppendCountryCode(): Boolean {
        return MightyCallApplication.getInstance().appendCountryCode
    }

    fun setAppendCountryCode(value: Boolean) {
        MightyCallApplication.getInstance().appendCountryCode = value
    }

    fun setBackPressed(back:Boolean) {
        // LiveData.setValue must run on the main thread; the top bar click that calls this runs
        // there.
        mBackPressed.setValue(back)
    }

    /**
     * Maps the flag read at call time to On or Off and logs it under Current_State, so label
     * Add_Prefix with the flag true records Add_Prefix, Current_State, On.
     */
    fun mixpanelRecordCurrentState(label: String) {
        val state: String =
            if (MightyCallApplication.getInstance().appendCountryCode) "On" else "Off"
        mixpanelRecord(label, "Current_State", state)
    }
}
