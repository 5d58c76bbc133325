/*
 * Resolves a phone number to a caller name and contact details by trying several sources in a
 * fixed order. Non-numbers are echoed back first. Then come app contacts from the contacts
 * manager, a small in-memory cache, users for short numbers, and preloaded native contacts. Last
 * is the system PhoneLookup provider, whose results fill the cache. The same provider query also
 * builds NativeContact objects for avatars. Contacts are opened through Router, a choice dialog or
 * the system viewer, depending on how many app contacts match.
 */
package com.almenix.mightycall.managers

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.provider.ContactsContract
import android.provider.ContactsContract.PhoneLookup
import android.text.TextUtils
import androidx.core.content.ContextCompat
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.R
import com.almenix.mightycall.models.models.Contact
import com.almenix.mightycall.models.types.NameEntry
import com.almenix.mightycall.models.types.NativeContact
import com.almenix.mightycall.models.types.User
import com.almenix.mightycall.routing.Router
import com.almenix.mightycall.ui.dialogues.DialogHelper
import com.almenix.mightycall.util.ext.isAnyPhoneNumber
import com.almenix.mightycall.util.ext.stripPhoneNumber

object ContactsHelper {
    /**
     * Resolved lazily, so the application singleton is fetched on first use rather than when this
     * object initializes.
     */
    private val application by lazy { MightyCallApplication.getInstance() }
    /**
     * Cache keyed by the number exactly as passed in and filled only by the provider-query path
     * below; it is emptied by clearNumbers and whenever it grows past 100 entries.
     */
    private val mContacts = HashMap<String, NameEntry>()
    /**
     * Columns read from PhoneLookup rows: display name, photo URI and contact ID.
     */
    private val PROJECTION = arrayOf(
        ContactsContract.PhoneLookup.DISPLAY_NAME,
        ContactsContract.PhoneLookup.PHOTO_URI,
        ContactsContract.PhoneLookup._ID
    )

    fun clearNumbers() {
        mContacts.clear()
    }

    /**
     * Delegates to getPhoneContactInfoByNumber, so null input, numbers under five characters, a
     * missing contacts permission or a contact without a photo all give null.
     */
    fun getContactAvatar(number: String?): Uri? {
        val contactInfo: NativeContact? = getPhoneContactInfoByNumber(number)
        return contactInfo?.photoUri
    }

    fun getContactDisplayNameByNumber(number: String?): NameEntry? {
            // Input not recognised as a phone number is returned as both name and value, marked as
            // not a contact.
            if (number != null && !number.isAnyPhoneNumber()) {
                return NameEntry(number, false, number)
            }
            // A null number or an absent contacts manager skips every lookup and ends at the
            // fallback at the bottom.
            if (application.contactsManager != null && number != null) {
                val contacts = application.contactsManager.searchContactsByNumber(number, ContactsManager.RealmThread.ANY)
                // Exactly one app contact supplies its own name, several give a generic "multiple
                // matching" label, and none falls through to the native lookups.
                if (contacts.size == 1) {
                    contacts[0]?.let { matchedContact ->
                        val firstName: String = matchedContact.firstName ?: ""
                        val lastName: String = matchedContact.lastName ?: ""

                        when {
                            // A match with neither first nor last name is labelled unlisted
                            // instead of being shown by number.
                            firstName.isEmpty() && lastName.isEmpty() -> {
                                return NameEntry(
                                    application.getString(R.string.str_unlisted_name),
                                    true,
                                    PhoneNumberHelper.formatPhoneNumber(number)
                                )

                            }
                            // A match with a name part but a null display name returns from
                            // neither branch and continues to the lookups below.
                            matchedContact.displayName != null -> {
                                return matchedContact.displayName?.let {
                                    NameEntry(
                                        it, true, PhoneNumberHelper.formatPhoneNumber(number)
                                    )
                                }
                            }
                        }
                    }
                } else if (contacts.size > 1) {
                    return NameEntry(
                        application.getString(R.string.str_multiple_matching),
                        true,
                        PhoneNumberHelper.formatPhoneNumber(number)
                    )
                }

                // Only cached entries carrying a contact ID are served, so a number that matched
                // nothing is queried again on every call.
                if (mContacts.containsKey(number)) {
                    val nameEntry = mContacts[number]
                        if (nameEntry?.contactID != null) {
                            return mContacts[number]
                        }
                }
                // short numbers are matched against the users
                if (number.length < 5) {
                    // For example, a three-digit extension with no matching user comes back as
                    // itself, unformatted and not marked as a contact.
                    val user: User? = application.users?.findUserByPhone(number)
                    return user?.let { NameEntry(it.fullName ?: "Unknown", true, number)
                    }?: NameEntry(number, false, number)

                }

                var cursor: Cursor? = null
                var displayName: String? = null
                var contactID: String? = null
                // Without READ_CONTACTS the number is returned formatted and nothing is cached.
                if (ContextCompat.checkSelfPermission(application, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    return NameEntry(number, false, PhoneNumberHelper.formatPhoneNumber(number))
                } else {
                    // Use the already loaded native contacts when available
                    val nativeContacts = NativeContactsManager.instance
                    if (nativeContacts.isContactsLoaded()) {
                        // A preloaded native contact answers without querying the provider; an
                        // empty cached name falls back to the raw number.
                        nativeContacts.getContactByPhone(number)?.let { nc ->
                            val cachedName = nc.getDisplayContactName()
                            return NameEntry(
                                if (TextUtils.isEmpty(cachedName)) number else cachedName,
                                true,
                                PhoneNumberHelper.formatPhoneNumber(number),
                                nc.getNativeContactID()
                            )
                        }
                    }
                    val phoneLookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number))
                    val contentResolver = application.getContentResolver()
                    try {
                        // Only the first matching row is read; a query error is logged and handled
                        // like no match.
                        cursor = contentResolver.query(phoneLookupUri, PROJECTION, null, null, null)
                        if (cursor != null && cursor.getCount() > 0) {
                            cursor.moveToNext()
                            displayName = cursor.getString(cursor.getColumnIndexOrThrow(PhoneLookup.DISPLAY_NAME))
                            contactID = cursor.getString(cursor.getColumnIndexOrThrow(PhoneLookup._ID))
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        cursor?.close()
                    }

                    // Clearing before the insert keeps the cache at no more than 101 entries.
                    if (mContacts.size > 100) {
                        mContacts.clear()
                    }

                    // A miss is cached with the formatted number as its name and no contact ID.
                    if (displayName == null) {
                        mContacts[number] = NameEntry(PhoneNumberHelper.formatPhoneNumber(number), false, PhoneNumberHelper.formatPhoneNumber(number))
                    } else {
                        mContacts[number] = NameEntry(displayName, true, PhoneNumberHelper.formatPhoneNumber(number), contactID)
                    }
                    return mContacts[number]
                }
            }
        // A null number reaches here and yields an entry whose name and value are both null.
        return NameEntry(number, false, number?.let { PhoneNumberHelper.formatPhoneNumber(it) })
    }

    /**
     * Never returns an empty list: null input or no match gives null.
     */
    fun getMCContactWithNumber(number: String?): ArrayList<Contact>? {
        if (number != null) {
            val contacts: ArrayList<Contact>? = application.contactsManager.searchContactsByNumber(number)
            if (contacts != null && contacts.size > 0) {
                return contacts
            } else {
                return null
            }
        }
        return null
    }

    /**
     * Builds a NativeContact from the first PhoneLookup row, reading the provider directly with no
     * cache. Null or input under five characters gives null, and a missing permission gives a
     * contact holding only the number. When no row matches, the name is null and the ID stays an
     * empty string.
     */
    fun getPhoneContactInfoByNumber(number: String?): NativeContact? {
        var cursor: Cursor? = null
        var displayName: String? = null
        var thumbnailUri: String? = null
        var contactID: String? = ""
        if (number == null || number.length < 5) {
            return null
        }
        if (ContextCompat.checkSelfPermission(application, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            val nativeContact = NativeContact()
            nativeContact.setPhoneNumber(number)
            return nativeContact
        }
        val phoneLookupUri =
            Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number))
        val contentResolver = application.getContentResolver()
        try {
            // Any error is logged and the fields keep their defaults, so a contact object is still
            // returned.
            cursor = contentResolver.query(phoneLookupUri, PROJECTION, null, null, null)
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToNext()
                displayName = cursor.getString(cursor.getColumnIndexOrThrow(PhoneLookup.DISPLAY_NAME))
                thumbnailUri = cursor.getString(cursor.getColumnIndexOrThrow(PhoneLookup.PHOTO_URI))
                contactID = cursor.getString(cursor.getColumnIndexOrThrow(PhoneLookup._ID))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursor?.close()
        }
        val nativeContact = NativeContact()
        nativeContact.setContactDisplayName(displayName)
        nativeContact.setNativeContactID(contactID)
        nativeContact.setPhoneNumber(number)
        // A photo URI is set only when the provider returned a non-empty string.
        if (thumbnailUri != null && thumbnailUri.length > 0) {
            nativeContact.setPhotoUri(Uri.parse(thumbnailUri))
        }
        return nativeContact
    }

    fun openContactByNumber(activity: Activity, number: String) {
        // App contacts are searched with the stripped number, while the native fallback below
        // receives the number as given.
        val contacts: ArrayList<Contact>? =
            MightyCallApplication.getInstance().contactsManager.searchContactsByNumber(number.stripPhoneNumber())
        // One match opens it in the app and several open a choice dialog. With none, the native
        // contact found by getContactDisplayNameByNumber is opened, and nothing happens if that
        // entry has no contact ID.
        if (contacts != null && contacts.size == 1) {
            Router.openContact(activity, contacts[0])
        } else if (contacts != null && contacts.size > 1) {
            DialogHelper.showChoiceContactAlert(activity, contacts, false)
        } else {
            val name = getContactDisplayNameByNumber(number)
            name?.contactID?.let {
                openNativeContact(activity,
                    it
                )
            }
        }
    }

    /**
     * Opens the system contacts viewer on the contacts content URI with the ID appended as its
     * last path segment.
     */
    fun openNativeContact(activity: Activity, contactID: String?) {
        val intent = Intent(Intent.ACTION_VIEW)
        val uri =
            Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactID.toString())
        intent.data = uri
        activity.startActivity(intent)
    }
}
