/*
 * Holds the ringtone chosen on the settings screen as a StateFlow of bundled ringtones, starting
 * from the one stored in preferences. setRingtone only changes the state. Nothing is stored until
 * saveRingtoneIfChanged passes the choice to RingtoneHelper and records an analytics event.
 */
package com.almenix.mightycall.ui.settings.ringtone

import android.net.Uri
import androidx.lifecycle.ViewModel
import com.almenix.mightycall.util.MixPanelInt
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class RingtoneViewModel : ViewModel(), MixPanelInt {
    private val TAG = "RingtoneViewModel"
    override val CATEGORY: String = "UI"
    override val SCREEN: String = "Settings_Ringtone"

    private val helper = RingtoneHelper()

    private val _ringtone = MutableStateFlow<InternalRingtone?>(null)
    val ringtone: StateFlow<InternalRingtone?> = _ringtone.asStateFlow()
    /**
     * Snapshot taken at init, which the save step compares against.
     */
    private var initialRingtone:InternalRingtone? = null

    /**
     * If the stored URI matches no bundled entry, both values stay null. With duplicate URIs, the
     * last match wins.
     */
    init {
        initialRingtone = null
        _ringtone.value =null
        val systemRingtone: Uri? = helper.getRingtone()
        if (systemRingtone != null) {
            for (internalRingtone: InternalRingtone in helper.getInternalRingtones()) {
                if (systemRingtone == internalRingtone.uri) {
                    initialRingtone=internalRingtone
                    _ringtone.value = internalRingtone
                }
            }
        }
    }

    fun saveRingtoneIfChanged(){
        val newRingtone = _ringtone.value
        // A null selection, or one equal to the initial value, skips saving, so the notification
        // channels are not rebuilt.
        if (newRingtone != null && newRingtone != initialRingtone) {
            helper.setRingtone(newRingtone.uri)
            mixpanelRecord("RingtoneApp")
        }
    }

    fun setRingtone(value: InternalRingtone){
        _ringtone.value=value
    }
}
