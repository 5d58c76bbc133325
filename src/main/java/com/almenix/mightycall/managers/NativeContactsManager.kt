/*
 * A process-wide cache of device address-book entries, each holding ID, name, photo and stripped
 * phone numbers. performUpdate loads the entries on the IO dispatcher, guarded by an atomic flag
 * so loads do not overlap. The list field is replaced whole when a load finishes and is read from
 * callers' threads. Until a load has finished, phone lookups return null, and getContactsAsync
 * answers null while starting a load.
 */
package com.almenix.mightycall.managers

import android.content.ContentResolver
import android.database.Cursor
import android.net.Uri
import android.provider.ContactsContract
import android.text.TextUtils
import com.almenix.mightycall.models.types.NativeContact
import com.almenix.mightycall.util.ContextProvider
import com.almenix.mightycall.util.Log
import com.almenix.mightycall.util.ext.stripPhoneNumber
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean

class NativeContactsManager private constructor() : NativeContactsManagerInterface{

    companion object {
        private const val TAG = "NativeContactsManager"

        /**
         * Rows come back sorted by display name, ascending.
         */
        private const val sortOrder = ContactsContract.Contacts.DISPLAY_NAME + " ASC"
        private val projection: Array<String> = arrayOf(
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.PHOTO_URI
        )
        private val uri: Uri = ContactsContract.Contacts.CONTENT_URI

        val instance = NativeContactsManager()
    }
    /**
     * Null until a load completes, and null again if a load finds no context, permission or
     * cursor.
     */
    private var contacts: ArrayList<NativeContact>? = null

    private var loading = AtomicBoolean(false)
    private val scope = CoroutineScope(Dispatchers.IO)

    /**
     * Queries the phone data rows of one contact and returns its numbers stripped, plus-prefixed
     * when long and without duplicates. It returns an empty list if there is no context or
     * contacts permission.
     */
    private fun getPhonesByContactId(contactId: String): ArrayList<String> {
        val phones = ArrayList<String>()

        val context = ContextProvider.context ?: return phones

        if (!PermissionsManager.getPermissionStatus(context, PermissionsManager.Permissions.CONTACTS)) return phones

        val cr = context.contentResolver
        val cursor: Cursor? = cr.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId,
                null, null)
        cursor.use {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    var phone = ""
                    try {
                        // A row that cannot be read becomes an empty string, which is still added
                        // once like any other value.
                        phone = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER)) ?: ""

                        try {
                            phone = phone.stripPhoneNumber()
                        } catch (e: Exception) {
                            Log.d(TAG, "Error in getPhonesByContactId: ${e.message}")
                        }
                    } catch (e: Exception) {
                        phone = ""
                        Log.d(TAG, "Error in getPhonesByContactId: ${e.message}")
                    }

                    // For example, a stripped value of 11 digits gets a leading "+", while a
                    // 10-digit one is kept as is.
                    if (!phone.startsWith("+") && phone.length > 10) {
                        phone = "+$phone"
                    }

                    if (!phones.contains(phone)) {
                        phones.add(phone)
                    }
                }
            }
        }

        return phones
    }

    /**
     * Runs one query for the contact list plus one phone query per contact, so it must stay off
     * the main thread.
     */
    private fun loadContactsSync(): ArrayList<NativeContact>? {
        val context = ContextProvider.context ?: return null
        if (!PermissionsManager.getPermissionStatus(context, PermissionsManager.Permissions.CONTACTS)) {
            Log.d(TAG, "LoadContactsSync - No permission")
            return null
        }
        val cr: ContentResolver = context.contentResolver

        val cursor: Cursor? = cr.query(
                uri,
                projection,
                null,
                null,
                sortOrder)

        if (cursor == null) return null

        val contacts = ArrayList<NativeContact>()
        cursor.use { c ->
            c.moveToFirst()
            while (!c.isAfterLast) {

                val id = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID))
                val name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))
                val photoUri = c.getString(c.getColumnIndex(ContactsContract.Contacts.PHOTO_URI))
                // The cursor advances before the contact is built so the continue below cannot
                // revisit the same row.
                c.moveToNext()

                val contact = NativeContact().apply {
                    setNativeContactID(id)
                    setContactDisplayName(name)
                    phones = getPhonesByContactId(id!!)
                }

                // Entries with neither a name nor any phone number are dropped.
                if (contact.displayContactName.isNullOrEmpty() && contact.phones.size == 0) {
                    continue
                }

                if (photoUri != null && photoUri.isNotEmpty()) {
                    contact.setPhotoUri(Uri.parse(photoUri))
                }
                contacts.add(contact)
            }
        }
        Log.d(TAG, "LoadContactsSync - Loaded - ${contacts.size} items")
        return contacts
    }

    /**
     * Compares the stripped input with each cached contact's stripped phoneNumber and returns the
     * first equal one. Empty input or an unloaded cache gives null.
     */
    fun getContactByPhone(phone: String): NativeContact? {

        val stripPhone = phone.stripPhoneNumber()

        if (TextUtils.isEmpty(stripPhone)) return null

        contacts?.forEach {
            val contactPhone = it.phoneNumber?.stripPhoneNumber()
            if (contactPhone != null && stripPhone == contactPhone) {
                return it
            }
        }
        return null
    }

    /**
     * Calls back synchronously with the cached list. If nothing is cached, it calls back with null
     * and starts a load, without calling back again when the load finishes.
     */
    fun getContactsAsync(result: (ArrayList<NativeContact>?) -> Unit) {
        contacts?.let {
            result(it)
        } ?: run {
            result(null)
            performUpdate()
        }
    }

    override fun getDisplayNameByPhone(phone: String): String? {
        val contact = getContactByPhone(phone)
        return contact?.displayContactName
    }

    fun isContactsLoaded(): Boolean {
        // Copied to a local so the null and size checks see one list even if a load replaces the
        // field meanwhile; an empty list counts as not loaded.
        val contacts = contacts
        return contacts != null && contacts.size > 0
    }

    fun performUpdate() {
        if (loading.get()) {
            Log.d(TAG, "Perform update - Loading in progress")
            return
        }

        // Set before launching so calls made during the load return early; it is cleared only
        // after the new list is stored.
        loading.set(true)

        scope.launch(Dispatchers.IO) {
            contacts = loadContactsSync()
            loading.set(false)
            Log.d(TAG, "Perform update - End")
        }
    }
}
