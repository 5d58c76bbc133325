/*
 * Builds the data for a new-message screen: conversation threads for a number from CRMApi, and
 * contact suggestions merged from the app's contacts and the device's contacts. Thread results
 * come back through Volley callbacks and are deduplicated by bNumber first. Contact searches run
 * on a background thread and post the merged list to the main looper. Device contacts are cached
 * in allNativeContacts, which is filled by a NativeContactsManager callback and reused across
 * searches.
 */
package com.almenix.mightycall.network.repositories

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.telephony.TelephonyManager
import com.android.volley.VolleyError
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.managers.NativeContactsManager
import com.almenix.mightycall.managers.PhoneNumberHelper
import com.almenix.mightycall.models.models.journal.JournalItem
import com.almenix.mightycall.models.models.journal.JournalItems
import com.almenix.mightycall.models.types.NameEntry
import com.almenix.mightycall.models.types.NativeContact
import com.almenix.mightycall.network.api.CRMApi
import com.almenix.mightycall.util.ext.isValidPhoneNumber
import com.almenix.mightycall.util.ext.stripPhoneNumber
import java.util.ArrayList

class NewMessageRepository {
    /**
     * Cache of device contacts: null until the first load callback runs, and replaced by each
     * later load.
     */
    private var allNativeContacts: ArrayList<NativeContact>? = null

    fun getUniqThreadsWithNumber(number: String, result: (ArrayList<JournalItem>?) -> Unit) {
        // The number is stripped before the request. A journal with no items yields an empty list,
        // while a network error yields null, so callers can tell the two apart.
        CRMApi.getInstance().getJournalMessageItems(number.stripPhoneNumber(),
                { items: JournalItems -> deliverUniqThreads(result, this, items) },
                { error: VolleyError -> deliverUniqThreadsError(result, error) }
        )
    }

    fun searchContacts(query: String, result: (ArrayList<NameEntry>) -> Unit) {
        Thread(Runnable {
            val entries = mutableSetOf<NameEntry>()
            entries.addAll(searchMCContacts(query))
            // The load returns its list through a callback, so this search sees device contacts
            // only if an earlier load has already finished.
            if (allNativeContacts == null) {
                pullNativeContacts()
            }

            entries.addAll(searchNativeContacts(query))
            // Copied from an insertion-ordered set, so entries that compare equal appear once, and
            // app contacts come before device contacts.
            val res_d = arrayListOf<NameEntry>()
            res_d.addAll(entries)

            Handler(Looper.getMainLooper()).post {
                deliverContacts(result, res_d)
            }

            // Reloads the cache after delivery so the next search uses a current device list.
            pullNativeContacts()
        }).start()
    }

    private fun pullNativeContacts() {
        NativeContactsManager.instance.getContactsAsync {
            this.allNativeContacts = it
        }
    }

    private fun searchMCContacts(query: String): ArrayList<NameEntry> {
        val res = arrayListOf<NameEntry>()
        val contacts = if (query.isEmpty()) {
            MightyCallApplication.getInstance().contactsManager.getContacts()
        } else {
            MightyCallApplication.getInstance().contactsManager.searchForContacts(query)
        }

        // Contacts without a primary phone are skipped. A contact with one phone is added without
        // checking its number against the query.
        contacts.forEach { c ->
            if (c.phone == null) return@forEach
            val _query = query.stripPhoneNumber()
            // When the name does not match, only phones matching the query are listed
            val searchOnlyByNumber = !c.displayName.contains(query, true)
                    && query.isNotEmpty()

            if (c.phones.size > 1) {
                // Example: the query 555 is not in the name Ann, and the phones are 5551234 and
                // 7770000, so only the 5551234 entry is added.
                c.phones.forEach {
                    if (searchOnlyByNumber) {
                        if (it.contains(_query, true)) {
                            res.add(NameEntry(c.displayName, true, PhoneNumberHelper.formatPhoneNumber(it)))
                        }
                    } else {
                        res.add(NameEntry(c.displayName, true, PhoneNumberHelper.formatPhoneNumber(it)))
                    }
                }
            } else {
                res.add(NameEntry(c.displayName, true, PhoneNumberHelper.formatPhoneNumber(c.phone)))
            }
        }

        return res
    }

    private fun getUniqThread(threads: ArrayList<JournalItem>): ArrayList<JournalItem> {
        // Keeps the first item for each bNumber and drops items whose bNumber is null, so bNumbers
        // A, B, A, null keep the first and second items.
        val nums = arrayListOf<String>()
        val res = arrayListOf<JournalItem>()

        threads.forEach { i ->
            if (nums.contains(i.bNumber)) return@forEach
            i.bNumber?.also {
                nums.add(it)
                res.add(i)
            }
        }

        return res
    }

    private fun searchNativeContacts(query: String): ArrayList<NameEntry> {
        val res = arrayListOf<NameEntry>()

        // Walks a copy of the cached list; nothing is added while the cache is still null.
        allNativeContacts?.toList()?.forEach { c ->
            if (c.phones.isEmpty()) return@forEach
            val _query = query.stripPhoneNumber()
            val contactName = c.displayContactName
            val manager = MightyCallApplication.getInstance().applicationContext
                .getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // A name that is itself a valid phone number is shown formatted, and the matching
            // below uses the formatted form.
            val displayName = if (contactName.isValidPhoneNumber(manager))
                PhoneNumberHelper.formatPhoneNumber(contactName) else contactName

            // Number matching applies only when the name misses and the stripped query is
            // non-empty. An empty query matches every name, so all of a contact's phones are
            // listed.
            val partialNumberSearch = !displayName.contains(query, true)
                    && query.isNotEmpty()
                    && _query != null
                    && _query.isNotEmpty()

            val containsNameSearch = displayName.contains(query, true)

            c.phones.forEach {
                if (partialNumberSearch) {
                    if (it.contains(_query, true)) {
                        res.add(NameEntry(displayName, true, PhoneNumberHelper.formatPhoneNumber(it)))
                    }
                } else if (containsNameSearch) {
                    res.add(NameEntry(displayName, true, PhoneNumberHelper.formatPhoneNumber(it)))
                }
            }
        }

        return res
    }

    companion object {
        private fun deliverUniqThreads(result: (ArrayList<JournalItem>?) -> Unit, repository: NewMessageRepository, conversation: JournalItems) {
            conversation.journalItems?.also { result(repository.getUniqThread(it)) } ?: result(arrayListOf())
        }

        private fun deliverUniqThreadsError(result: (ArrayList<JournalItem>?) -> Unit, error: VolleyError) {
            result(null)
        }

        private fun deliverContacts(result: (ArrayList<NameEntry>) -> Unit, contacts: ArrayList<NameEntry>) {
            result(contacts)
        }
    }
}
