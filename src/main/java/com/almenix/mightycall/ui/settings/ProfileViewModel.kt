/*
 * Holds the editable profile form for the settings screen: first name, last name, email and phone
 * live in state flows that the UI writes through the setters and reads back. One-shot outcomes
 * (progress, a validation message id, a network error, success, back press) are posted to
 * LiveData. loadProfile seeds the form once from a User, and checkProfile validates the fields in
 * a fixed order. saveProfile copies the fields into that same User, sends it through the
 * repository, refreshes the profile and stores the result in the application. saveProfile stops
 * after a failed check and does nothing when no User was loaded.
 */
package com.almenix.mightycall.ui.settings

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.android.volley.VolleyError
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.R
import com.almenix.mightycall.models.types.User
import com.almenix.mightycall.network.repositories.ProfileRefreshResult
import com.almenix.mightycall.network.repositories.ProfileRepository
import com.almenix.mightycall.util.Log
import com.almenix.mightycall.util.MixPanelInt
import com.almenix.mightycall.util.ext.isInternationalNumber
import com.almenix.mightycall.util.ext.stripPhoneNumber
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import java.util.regex.Pattern

/**
 *
 * ViewModel for Profile views
 */
class ProfileViewModel : ViewModel(), MixPanelInt {

    override val CATEGORY: String = "UI"
    override val SCREEN: String = "Settings_Profile"
    internal val TAG: String = "ProfileViewModel"

    /**
     * The User given to loadProfile; saveProfile writes the form into this same object before
     * sending it, so every holder of the reference sees the edited values.
     */
    private var user: User? = null
    /**
     * Only reset by loadProfile here; setting and reading it is left to callers.
     */
    var profileChanged: Boolean = false

    private val _firstName: MutableStateFlow<String> = MutableStateFlow("")
    val firstName = _firstName.asStateFlow()

    private val _lastName: MutableStateFlow<String> = MutableStateFlow("")
    val lastName = _lastName.asStateFlow()

    private val _email: MutableStateFlow<String> = MutableStateFlow("")
    val email = _email.asStateFlow()

    private val _phone: MutableStateFlow<String> = MutableStateFlow<String>("")
    val phone = _phone.asStateFlow()

    private val mBackPressed = MutableLiveData<Boolean>()
    val backPressed : LiveData<Boolean> = mBackPressed

    private val mProgress: MutableLiveData<Boolean> = MutableLiveData()
    val progress: LiveData<Boolean> = mProgress

    private val mVolleyError = MutableLiveData<VolleyError>()
    val volleyError: LiveData<VolleyError> = mVolleyError

    private val mSuccess: MutableLiveData<Boolean> = MutableLiveData()
    val success: LiveData<Boolean> = mSuccess

    /**
     * Carries a string resource id chosen by checkProfile, not message text.
     */
    private val mError = MutableLiveData<Int>()
    val error: LiveData<Int> = mError

    private fun isNumeric(toCheck: String): Boolean {
        return try {
            toCheck.toDouble()
            true
        } catch (e: NumberFormatException) {
            false
        }
    }

    /**
     * postValue lets these setters run from repository callbacks off the main thread; observers
     * get the latest value on the main thread, and two quick posts may collapse into one.
     */
    private fun setError(error : Int) {
        mError.postValue(error)
    }

    internal fun setProgress(inProgress: Boolean) {
        mProgress.postValue(inProgress)
    }

    internal fun setVolleyError(error: VolleyError) {
        mVolleyError.postValue(error)
    }

    internal fun setSuccess(inSuccess: Boolean) {
        mSuccess.postValue(inSuccess)
    }

    /**
     * Checks run in a fixed order and stop at the first failure, posting only that message; for
     * example, a blank first name with a bad email reports only the first-name error. Length
     * limits are inclusive, so 60 characters pass and 61 fail.
     */
    fun checkProfile(): Boolean {
        if (_firstName.value.isBlank()) {
            setError(R.string.settings_alert_first_name)
            return false
        }
        if (_firstName.value.length > 60) {
            setError(R.string.settings_alert_invalid_first_name)
            return false
        }

        if (_lastName.value.isBlank()) {
            setError(R.string.settings_alert_last_name)
            return false
        }
        if (_lastName.value.length > 60) {
            setError(R.string.settings_alert_invalid_last_name)
            return false
        }

        if (_email.value.isBlank()) {
            setError(R.string.settings_alert_invalid_email)
            return false
        }
        if (_email.value.length > 60) {
            setError(R.string.settings_alert_email_length)
            return false
        }

        val pattern: Pattern = Pattern.compile("^[a-zA-Z0-9_+-]+(\\.[a-zA-Z0-9_+-]+)*@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.([a-zA-Z]{2,})\$")
        if (!pattern.matcher(_email.value).matches()) {
            setError(R.string.settings_alert_valid_email)
            return false
        }

        // The length bounds apply to the stripped value rather than the raw input, so 9 to 16
        // characters pass.
        val phoneStripped = _phone.value.stripPhoneNumber()
        if (phoneStripped.length < 9) {
            setError(R.string.in_call_alert_invalid_number)
            return false
        }

        if (phoneStripped.length > 16) {
            setError(R.string.in_call_alert_number_too_long)
            return false
        }

        // The country-code check runs on the raw input, not the stripped value.
        if (!_phone.value.isInternationalNumber()) {
            setError(R.string.in_call_alert_invalid_country_code)
            return false
        }
        if (phoneStripped.isNotEmpty() && !isNumeric(phoneStripped)) {
            setError(R.string.in_call_alert_enter_valid_number)
            return false
        }

        return true
    }

    /**
     * Takes effect only while no User is held, so later calls keep the user's edits; if the passed
     * user is null, the fields reset to empty and the next call loads again. The phone comes from
     * initialPhoneNumber, not from the User.
     */
    fun loadProfile(user : User?, initialPhoneNumber : String?) {
        if (this.user == null) {
            this.user = user
            _firstName.value = this.user?.firstName ?: ""
            _lastName.value = this.user?.lastName ?: ""
            _email.value = this.user?.email ?: ""
            _phone.value = initialPhoneNumber ?: ""

            profileChanged  = false;
        }
    }

    fun saveProfile(app : MightyCallApplication, repository: ProfileRepository) {
        if (!checkProfile()) {
            return
        }

        // With no User loaded, a valid form is silently not saved.
        user?.let {

            it.firstName = _firstName.value
            it.lastName = _lastName.value
            it.phoneNumber = _phone.value
            it.email = _email.value

            // Progress is cleared on every path below: directly on a save error, and after the
            // refresh whether or not it succeeded.
            setProgress(true)
            repository.saveProfile(it) { error : VolleyError? ->
                if (error == null) {
                    // The refresh runs only after a successful save, so the stored data comes from
                    // a refresh made after the change.
                    repository.refreshProfile { result : ProfileRefreshResult ->
                        setProgress(false)
                        if (result.error == null) {
                            // A blank phone is stored as an empty string; otherwise the stripped
                            // form is stored.
                            if (it.phoneNumber != null && it.phoneNumber.isBlank()) {
                                app.storeUserPhoneNumber("")
                            } else {
                                app.storeUserPhoneNumber(it.phoneNumber.stripPhoneNumber())
                            }

                            if (!app.storeUser(it)) {
                                Log.d(TAG, "storeUser commit failed")
                            }
                            // Inside this block, it is the refreshed users list, not the User; a
                            // failed store commit is only logged, and success is still posted.
                            result.users?.let {
                                if (!app.storeUsers(it)) {
                                    Log.d(TAG, "storeUsers commit failed")
                                }
                            }

                            setSuccess(true)
                        } else {
                            setVolleyError(result.error)
                        }
                    }
                } else {
                    setProgress(false)
                    setVolleyError(error)
                }
            }
        }
    }

    fun setBackPressed(setData: Boolean) {
        mBackPressed.postValue(setData)
    }

    /**
     * The setters only update the flows; nothing is validated until checkProfile runs.
     */
    fun setEmail(text: String) {
        _email.value = text
    }

    fun setFirstName(text: String) {
        _firstName.value = text
    }

    fun setLastName(text: String) {
        _lastName.value = text
    }

    fun setPhone(text: String) {
        _phone.value = text
    }
}
