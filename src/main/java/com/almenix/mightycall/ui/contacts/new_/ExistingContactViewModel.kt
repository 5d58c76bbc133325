/*
 * Holds the editable state of one existing contact as state flows, loads it from the contacts
 * manager by contactID and writes edits back. The name, comment, email and phone setters mark the
 * form as changed, and all but setComment rerun the helper's save and share checks. Phones sit in
 * a plain list, so edits bump a counter flow to tell observers. loadContact must run after
 * contactID is set, and saveContact then needs the loaded contact. createSharingList builds
 * selectable phone, email and comment items that switchSharing toggles by index.
 */
package com.almenix.mightycall.ui.contacts.new_

import android.net.Uri
import androidx.lifecycle.ViewModel
import com.android.volley.NoConnectionError
import com.android.volley.VolleyError
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.R
import com.almenix.mightycall.managers.ContactsHelper
import com.almenix.mightycall.managers.PhoneNumberHelper
import com.almenix.mightycall.models.models.CRMResponse
import com.almenix.mightycall.models.models.Contact
import com.almenix.mightycall.models.models.ContactChannel
import com.almenix.mightycall.util.ext.isInternationalNumber
import com.almenix.mightycall.util.ext.stripPhoneNumber
import io.realm.RealmList
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class ExistingContactViewModel : ViewModel() {

    private val TAG = ExistingContactViewModel::class.java.simpleName
    private val app: MightyCallApplication by lazy { MightyCallApplication.getInstance() }

    val helper = ContactHelper()

    private val _progress = MutableStateFlow(false)
    private val _isLoading = MutableStateFlow(false)
    private val _changed = MutableStateFlow(false)
    private val _page = MutableStateFlow<ContactViewPage>(ContactViewPage.VIEW_CONTACT)
    private val _error = MutableStateFlow("")
    private val _firstName = MutableStateFlow("")
    private val _lastName = MutableStateFlow("")
    private val _comment = MutableStateFlow("")
    private val _emailError = MutableStateFlow("")
    private val _email = MutableStateFlow("")
    private val _contactSaveEnabled = MutableStateFlow(false)
    private val _contactShareEnabled = MutableStateFlow(false)
    private val _phonesChanged = MutableStateFlow(0)
    /**
     * Plain mutable list, not a flow: observers learn of edits only through phonesChanged.
     */
    val phones = arrayListOf<PhoneItem>()
    private val _focusLastPhone = MutableStateFlow(false)
    private val _contactPhoto = MutableStateFlow<Uri?>(null)

    val progress: StateFlow<Boolean>
        get() = _progress.asStateFlow()
    val isLoading: StateFlow<Boolean>
        get() = _isLoading.asStateFlow()
    val changed: StateFlow<Boolean>
        get() = _changed.asStateFlow()
    val page: StateFlow<ContactViewPage> = _page.asStateFlow()
    val error: StateFlow<String>
        get() = _error.asStateFlow()
    val firstName: StateFlow<String> = _firstName.asStateFlow()
    val lastName: StateFlow<String> = _lastName.asStateFlow()
    val comment: StateFlow<String> = _comment.asStateFlow()
    val emailError: StateFlow<String> = _emailError.asStateFlow()
    val email: StateFlow<String> = _email.asStateFlow()
    val contactSaveEnabled: StateFlow<Boolean> = _contactSaveEnabled.asStateFlow()
    val contactShareEnabled: StateFlow<Boolean> = _contactShareEnabled.asStateFlow()
    val phonesChanged: StateFlow<Int> = _phonesChanged.asStateFlow()
    val focusLastPhone: StateFlow<Boolean>
        get() = _focusLastPhone.asStateFlow()
    val contactPhoto: StateFlow<Uri?> = _contactPhoto.asStateFlow()

    var contactID: String = ""
    private val _historyAvailable = MutableStateFlow(false)
    val historyAvailable: StateFlow<Boolean> = _historyAvailable.asStateFlow()
    private val _historyError = MutableStateFlow(false)
    val historyError: StateFlow<Boolean> = _historyError.asStateFlow()
    private val _sharingList = MutableStateFlow<ArrayList<ContactSharingItem>>(arrayListOf())
    val sharingList: StateFlow<ArrayList<ContactSharingItem>> = _sharingList.asStateFlow()
    private val _sharingChanged = MutableStateFlow(0)
    val sharingChanged: StateFlow<Int> = _sharingChanged.asStateFlow()

    var currentContact: Contact? = null

    /**
     * Blank or partial rows are dropped, so only these numbers are written by saveContact.
     */
    val validPhones: List<String>
        get() = phones.filter { it.phone.isInternationalNumber() }.map { it.phone }

    /**
     * Starts with one blank row so the form has a phone input to show.
     */
    init {
        phones.clear()
        phones.add(PhoneItem("", ""))
    }

    /**
     * Both flags are recomputed from the current field values and the phone list on each call.
     */
    private fun checkContactSaveEnabled() {
        _contactSaveEnabled.value = helper.isContactSaveEnabled(
            _firstName.value, _lastName.value, _email.value, _emailError.value, phones
        )
        _contactShareEnabled.value = helper.isContactShareEnabled(
            _firstName.value, _lastName.value, _email.value, _emailError.value, _comment.value, phones
        )
    }

    /**
     * A counter is used because StateFlow skips equal values, so repeated edits to the same list
     * would not re-emit a fixed flag.
     */
    private fun setPhonesChanged() {
        _phonesChanged.value = _phonesChanged.value + 1
        checkContactSaveEnabled()
        _changed.value = true
    }

    private fun setSharingChanged() {
        _sharingChanged.value = _sharingChanged.value + 1
    }

    private fun validateEmail() {
        _emailError.value = helper.validateEmail(_email.value)
    }

    /**
     * secondaryMode asks the UI to focus the new row; clearFocusLastPhone resets the request once
     * it is handled.
     */
    fun addPhone(secondaryMode: Boolean) {
        phones.add(PhoneItem("", ""))
        setPhonesChanged()
        if (secondaryMode) {
            _focusLastPhone.value = true
        }
    }

    fun clearError() {
        _error.value = ""
    }

    fun clearFocusLastPhone() {
        _focusLastPhone.value = false
    }

    /**
     * Indices are 1-based and count only the items added, e.g. two valid phones, a valid email and
     * a comment get 1, 2, 3 and 4. Phones and email start selected and the comment starts
     * unselected. Email is included only when it is non-blank and has no validation error.
     */
    fun createSharingList() {
        val newList = arrayListOf<ContactSharingItem>()
        var index = 0
        phones.forEach {
            if (it.phone.isInternationalNumber()) {
                index += 1
                newList.add(ContactSharingItem(true, index, ContactSharingItemType.PHONE, PhoneNumberHelper.formatPhoneNumber(it.phone)))
            }
        }
        if (!_email.value.isNullOrBlank() && _emailError.value.isNullOrBlank()) {
            index += 1
            newList.add(ContactSharingItem(true, index, ContactSharingItemType.EMAIL, _email.value))
        }
        if (!_comment.value.isNullOrBlank()) {
            index += 1
            newList.add(ContactSharingItem(false, index, ContactSharingItemType.COMMENT, _comment.value))
        }
        _sharingList.value = newList
    }

    fun deletePhone(i: Int) {
        // Indices at or past the end are ignored.
        if (i < phones.size) {
            phones.removeAt(i)
            setPhonesChanged()
        }
    }

    fun loadContact() {
        // Cleared first so a failed load leaves no stale contact for saveContact.
        currentContact = null
        if (contactID.isNullOrBlank()) {
            _error.value = app.getString(R.string.error_loading_contact)
        } else {
            currentContact = app.contactsManager.getContact(contactID)
            currentContact?.also {
                // The patronymic is shown inside the first-name field after a space; saveContact
                // splits it back out at the first space.
                setFirstName((it.firstName.orEmpty() + " " + it.patronymic.orEmpty()).trim())
                setLastName(it.lastName.orEmpty())
                setComment(it.comment.orEmpty())
                setEmail(it.email.orEmpty())
                // Rows are rebuilt through addPhone and setPhone so each one is validated and the
                // photo lookup runs; only numbers that pass isInternationalNumber are reformatted.
                phones.clear()
                it.phones?.forEach { phone ->
                    addPhone(false)
                    val formattedPhone = if (phone.isInternationalNumber()) PhoneNumberHelper.formatPhoneNumber(phone) else phone
                    setPhone(phones.size - 1, formattedPhone)
                }
                // Keeps one blank row when the contact has no phones.
                if (phones.isEmpty()) phones.add(PhoneItem("", ""))
                // Reset last because the setters above all set it to true.
                _changed.value = false
            } ?: run {
                _error.value = app.getString(R.string.error_loading_contact)
            }
        }
    }

    /**
     * Without a loaded contact the save error is reported at once. Otherwise the local Realm
     * object is updated first and a separate copy is sent to the server, with the result delivered
     * through onResult.
     */
    fun saveContact(onResult: (result: ContactUpdateResult) -> Unit) {
        currentContact?.also {
            val realm = app.contactsManager.realm
            realm.beginTransaction()
            var newFirstName = _firstName.value.trim()
            val newPatronymic: String
            // Text after the first space is stored as the patronymic.
            if (newFirstName.contains(" ")) {
                // For example "Anna Maria Rose" gives first name "Anna" and patronymic "Maria
                // Rose".
                val second = newFirstName.substring(newFirstName.indexOf(" ") + 1)
                newPatronymic = second.trim()
                newFirstName = newFirstName.substring(0, newFirstName.indexOf(" ")).trim()
            } else {
                newPatronymic = ""
            }
            it.firstName = newFirstName
            it.patronymic = newPatronymic
            it.lastName = _lastName.value.trim()
            it.comment = _comment.value.trim()
            realm.commitTransaction()

            // Existing channels are removed through the contacts manager outside a transaction,
            // then the same list is refilled with the stripped valid phones and the trimmed email.
            val channels = it.channels
            // Iterates over a copy so removals cannot disturb the loop over the live list.
            channels.toList().forEach { channel ->
                app.contactsManager.removeChannel(channel)
            }
            realm.beginTransaction()
            validPhones.forEach { phone ->
                val channel = ContactChannel()
                channel.phone = phone.stripPhoneNumber()
                channels.add(channel)
            }
            val email = _email.value.trim()
            if (email.isNotEmpty()) {
                val emailChannel = ContactChannel()
                emailChannel.email = email
                channels.add(emailChannel)
            }
            it.channels = channels
            realm.commitTransaction()

            // An unmanaged copy for the server request; unlike the local list, phones that strip
            // to an empty string are skipped here.
            val updatedContact = Contact()
            updatedContact.contactId = it.contactId
            updatedContact.firstName = it.firstName
            updatedContact.lastName = it.lastName
            updatedContact.patronymic = it.patronymic
            updatedContact.comment = it.comment
            val updatedChannels = RealmList<ContactChannel>()
            validPhones.forEach { phone ->
                val strippedPhone = phone.stripPhoneNumber()
                if (strippedPhone.isNotEmpty()) updatedChannels.add(ContactChannel(strippedPhone))
            }
            if (email.isNotEmpty()) {
                val emailChannel = ContactChannel()
                emailChannel.email = email
                updatedChannels.add(emailChannel)
            }
            updatedContact.channels = updatedChannels
            // Cleared by both callbacks; changed is reset only on success, so a failed save keeps
            // the form marked as edited.
            _progress.value = true
            app.contactsManager.updateContact(
                updatedContact,
                { _: CRMResponse ->
                    _progress.value = false
                    _changed.value = false
                    onResult(ContactUpdateResult(null))
                },
                { volleyError: VolleyError ->
                    _progress.value = false
                    // Only a NoConnectionError gets the no-internet message; every other error
                    // gets the generic save error.
                    if (volleyError is NoConnectionError) onResult(ContactUpdateResult(app.getString(R.string.error_no_internet)))
                    else onResult(ContactUpdateResult(app.getString(R.string.error_saving_contact)))
                }
            )
        } ?: onResult(ContactUpdateResult(app.getString(R.string.error_saving_contact)))
    }

    fun setComment(value: String) {
        _comment.value = value
        _changed.value = true
    }

    fun setEmail(value: String) {
        _email.value = value
        validateEmail()
        checkContactSaveEnabled()
        _changed.value = true
    }

    fun setFirstName(value: String) {
        _firstName.value = value
        checkContactSaveEnabled()
        _changed.value = true
    }

    fun setHistoryAvailable(available: Boolean) {
        _historyAvailable.value = available
    }

    fun setHistoryError(error: Boolean) {
        _historyError.value = error
    }

    fun setIsLoading(loading: Boolean) {
        _isLoading.value = loading
    }

    fun setLastName(value: String) {
        _lastName.value = value
        checkContactSaveEnabled()
        _changed.value = true
    }

    fun setPage(value: ContactViewPage) {
        _page.value = value
    }

    /**
     * The row is validated, then all rows are scanned in order and the photo of the first valid
     * number found among the device contacts is used. If none is found the photo is set to null.
     */
    fun setPhone(i: Int, value: String) {
        if (i < phones.size) {
            phones[i].phone = value
            phones[i].error = helper.validatePhone(value)
            setPhonesChanged()
            var contactPhoto: Uri? = null
            phones.forEach {
                if (contactPhoto == null && it.phone.isInternationalNumber()) {
                    ContactsHelper.getPhoneContactInfoByNumber(it.phone.stripPhoneNumber(true))?.also { contact ->
                        contact.photoUri?.also { uri -> contactPhoto = uri }
                    }
                }
            }
            _contactPhoto.value = contactPhoto
        }
    }

    /**
     * Flips selected in place on every item whose index matches.
     */
    fun switchSharing(i: Int) {
        _sharingList.value.forEach {
            if (it.index == i) it.selected = !it.selected
        }
        // The same list instance is not re-emitted; the counter signals the change.
        _sharingList.value = _sharingList.value
        setSharingChanged()
    }

}
