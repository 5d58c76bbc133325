/*
 * Holds the state of an add-contact form and saves it either to the app's server contacts or
 * through an insert intent for the device phone book. Each setter writes its StateFlow and then
 * re-derives the state that depends on it: the email error, the save-enabled flag and, for phones,
 * a change counter and a looked-up photo. Phone rows live in a plain mutable list, so observers
 * learn of edits only through phonesChanged. saveContact branches on the chosen storage and
 * reports through a ContactCreateResult that carries an error message, a created contact or an
 * intent.
 */
package com.almenix.mightycall.ui.contacts.new_

import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.provider.ContactsContract
import androidx.lifecycle.ViewModel
import com.android.volley.NoConnectionError
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.R
import com.almenix.mightycall.managers.ContactsHelper
import com.almenix.mightycall.models.models.Contact
import com.almenix.mightycall.models.models.ContactChannel
import com.almenix.mightycall.util.Log
import com.almenix.mightycall.util.ext.isInternationalNumber
import com.almenix.mightycall.util.ext.isNetworkAvailable
import com.almenix.mightycall.util.ext.stripPhoneNumber
import io.realm.RealmList
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class AddContactViewModel: ViewModel() {
    private val TAG = "AddContactViewModel"
    private val helper = ContactHelper()
    private val app: MightyCallApplication by lazy { MightyCallApplication.getInstance() }
    var allowEditing: Boolean = true

    private val _progress = MutableStateFlow(false)
    private val _page = MutableStateFlow(ContactAddPage.ADD_CONTACT)
    val page = _page.asStateFlow()
    private val _storage = MutableStateFlow(ContactStorage.OWN)
    val storage = _storage.asStateFlow()
    private val _firstName = MutableStateFlow("")
    val firstName = _firstName.asStateFlow()
    private val _lastName = MutableStateFlow("")
    val lastName = _lastName.asStateFlow()
    private val _comment = MutableStateFlow("")
    val comment = _comment.asStateFlow()
    private val _emailError = MutableStateFlow("")
    val emailError = _emailError.asStateFlow()
    private val _email = MutableStateFlow("")
    val email = _email.asStateFlow()
    private val _contactSaveEnabled = MutableStateFlow(false)
    val contactSaveEnabled: StateFlow<Boolean> = _contactSaveEnabled.asStateFlow()
    /**
     * A counter whose only meaning is that it differs from its last value, so the flow emits even
     * though the phones list object never changes.
     */
    private val _phonesChanged = MutableStateFlow(0)
    val phonesChanged = _phonesChanged.asStateFlow()
    /**
     * Edited in place by setPhone, addPhone and deletePhone; collect phonesChanged to know when to
     * read it again.
     */
    val phones = arrayListOf<PhoneItem>()
    private val _focusLastPhone = MutableStateFlow(false)
    val focusLastPhone: StateFlow<Boolean>
        get() = _focusLastPhone.asStateFlow()

    private val _contactPhoto = MutableStateFlow<Uri?>(null)
    val contactPhoto = _contactPhoto.asStateFlow()

    val progress: StateFlow<Boolean>
        get() = _progress.asStateFlow()

    /**
     * The form starts with one empty phone row so there is a field to type in; deletePhone can
     * still remove it.
     */
    init {
        phones.clear()
        phones.add(PhoneItem("", ""))
    }

    /**
     * Recomputed after every name, email or phone change, but not after comment, page or storage
     * changes. The email error must be current first, so setEmail validates before calling this.
     */
    private fun checkContactSaveEnabled() {
        _contactSaveEnabled.value = helper.isContactSaveEnabled(
            _firstName.value,
            _lastName.value,
            _email.value,
            _emailError.value,
            phones
        )
    }

    /**
     * Builds but does not start an ACTION_INSERT intent. Each row in phones, blank ones included,
     * becomes one work phone entry with its number stripped. The name is the trimmed first and
     * last names joined by a space, e.g. "Ann" and "Lee" give "Ann Lee".
     */
    private fun saveToNativePhoneBook(): Intent {
        val intent = Intent(Intent.ACTION_INSERT).apply {
            type = ContactsContract.Contacts.CONTENT_TYPE
        }

        val phonesList = arrayListOf<ContentValues>()

        phones.forEach { item ->
            val phoneValue = ContentValues().apply {
                put(ContactsContract.CommonDataKinds.Phone.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                put(ContactsContract.CommonDataKinds.Phone.NUMBER, item.phone.stripPhoneNumber())
                put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
            }
            phonesList.add(phoneValue)
        }

        intent.apply {
            putExtra(ContactsContract.Intents.Insert.NAME, "${_firstName.value.trim()} ${_lastName.value.trim()}")
            // Notes and email are added only when non-blank, and then trimmed.
            if(!_comment.value.isBlank())
                putExtra(ContactsContract.Intents.Insert.NOTES, _comment.value.trim())
            if(!_email.value.isBlank())
                putExtra(ContactsContract.Intents.Insert.EMAIL, _email.value.trim())
            putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, phonesList)
        }

        return intent
    }

    private fun setPhonesChanged() {
        // Incrementing guarantees a new value; assigning a value equal to the current one would
        // not notify StateFlow collectors.
        _phonesChanged.value = _phonesChanged.value + 1
        checkContactSaveEnabled()
    }

    private fun validateEmail() {
        _emailError.value = helper.validateEmail(_email.value)
    }

    /**
     * The focus request is a one-shot flag: the UI must call clearFocusLastPhone after acting on
     * it, or a later request would set true again and not re-emit.
     */
    fun addPhone(focus: Boolean) {
        phones.add(PhoneItem("", ""))
        setPhonesChanged()
        if(focus)
            _focusLastPhone.value = true
    }

    fun clearFocusLastPhone() {
        _focusLastPhone.value = false
    }

    /**
     * Indexes at or past the end of the list are ignored.
     */
    fun deletePhone(index: Int) {
        if(index < phones.size) {
            phones.removeAt(index)
            setPhonesChanged()
        }
    }

    /**
     * onResult is called once for OWN, after the request ends or immediately when offline, and
     * once for NATIVE. Any other storage value returns without calling it.
     */
    fun saveContact(onResult: (ContactCreateResult) -> Unit) {
        when(_storage.value) {
            ContactStorage.OWN -> {
                // Without a network connection, the call fails at once with the no-internet
                // message and nothing is sent.
                if(!app.isNetworkAvailable()) {
                    onResult(ContactCreateResult(
                        app.getString(R.string.err_msg_no_internet_connection),
                        null,
                        null
                    ))
                } else{
                    val contact = Contact()
                    var firstName = _firstName.value.trim()
                    // Everything after the first space of the first name is stored as the patronymic
                    val patronymic = if(firstName.contains(" ")) {
                        // For example, "Anna Maria" gives first name "Anna" and patronymic
                        // "Maria".
                        val patronymic = firstName.substring(firstName.indexOf(" ") + 1).trim()
                        firstName = firstName.substring(0, firstName.indexOf(" ")).trim()
                        patronymic
                    } else ""
                    contact.setFirstName(firstName)
                    contact.setPatronymic(patronymic)
                    contact.setLastName(_lastName.value.trim())
                    contact.setComment(_comment.value.trim())
                    val channels = RealmList<ContactChannel>()
                    val email = _email.value.trim()
                    if(email.isNotEmpty()) {
                        channels.add(ContactChannel().apply {
                            setEmail(email)
                        })
                    }
                    // Blank phone rows are skipped here, unlike in the native intent; the
                    // remaining numbers are stripped before saving.
                    phones.forEach {
                        if(!it.phone.isBlank()) {
                            val channel = ContactChannel().apply {
                                setPhone(it.phone.stripPhoneNumber())
                            }
                            channels.add(channel)
                        }
                    }
                    contact.setChannels(channels)
                    // progress stays true until one of the two callbacks below clears it.
                    _progress.value = true
                    app.contactsManager.createContact(
                        contact,
                        { response ->
                            _progress.value = false
                            onResult(
                                ContactCreateResult(
                                    null,
                                    response.contact,
                                    null
                                )
                            )
                        },
                        { e ->
                            Log.d(
                                TAG,
                                "Error saving contact: ${e?.message ?: "no description"} code: ${e?.networkResponse?.statusCode}" +
                                        " headers: ${e?.networkResponse?.headers}"
                            )
                            _progress.value = false
                            // A connection error maps to the no-internet message and every other
                            // failure to the generic create-contact error; the details go only to
                            // the log.
                            if (e is NoConnectionError) {
                                onResult(
                                    ContactCreateResult(
                                        app.getString(R.string.err_msg_no_internet_connection),
                                        null,
                                        null
                                    )
                                )
                            } else {
                                onResult(
                                    ContactCreateResult(
                                        app.getString(R.string.err_msg_create_contact_error),
                                        null,
                                        null
                                    )
                                )
                            }
                        }
                    )
                }
            }
            ContactStorage.NATIVE -> {
                // This path needs no network and returns at once; the caller has to start the
                // returned intent itself.
                val intent = saveToNativePhoneBook()
                onResult(ContactCreateResult(
                    null,
                    null,
                    intent
                ))
            }
            else -> {

            }
        }
    }

    fun setComment(value: String) {
        _comment.value = value
    }

    fun setEmail(value: String) {
        _email.value = value
        validateEmail()
        checkContactSaveEnabled()
    }

    fun setFirstName(value: String) {
        _firstName.value = value
        checkContactSaveEnabled()
    }

    fun setLastName(value: String) {
        _lastName.value = value
        checkContactSaveEnabled()
    }

    fun setPage(value: ContactAddPage) {
        _page.value = value
    }

    /**
     * Indexes at or past the end are ignored. The validation error is stored on the row before the
     * counter bump, so observers see the new phone and its error together.
     */
    fun setPhone(index: Int, value: String) {
        if(index < phones.size) {
            phones[index].phone = value
            phones[index].error = helper.validatePhone(value)
            setPhonesChanged()

            // The photo of the first phone book contact matching an international number is shown
            var contactPhotoUri: Uri? = null
            // Rows are scanned in order and no more lookups run once a photo is found. Numbers
            // that are not international are never looked up, and the photo is cleared to null
            // when no row matches.
            phones.forEach {
                if(contactPhotoUri == null && it.phone.isInternationalNumber()) {
                    val contactInfo = ContactsHelper.getPhoneContactInfoByNumber(it.phone.stripPhoneNumber(retainPlus = true))
                    val photoUri = contactInfo?.photoUri
                    if(photoUri != null) {
                        contactPhotoUri = photoUri
                    }
                }
            }
            _contactPhoto.value = contactPhotoUri
        }
    }

    /**
     * Only changes where saveContact sends the data; it does not recheck contactSaveEnabled.
     */
    fun setStorage(value: ContactStorage) {
        _storage.value = value
    }
}
