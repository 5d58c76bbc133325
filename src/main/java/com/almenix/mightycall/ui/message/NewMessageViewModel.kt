/*
 * Backs a new-message screen: each query set through setInputString is sent to the repository's
 * contact search, whose callback reorders the results, recomputes isContactFound and tells the
 * listener to refresh. getCount, getItemByPosition and isContactFound then describe the list, with
 * one extra row counted when the query matches no contact exactly. requestThread looks up existing
 * threads for a recipient number and either starts one directly, starts a new one, or asks the
 * listener to pick a business number. In that last case the recipient and threads are kept so a
 * later getJournalItemWithBusinessNumber call can resolve the choice. The sending business number
 * comes from preferences, falling back to the user's first SMS number.
 */
package com.almenix.mightycall.ui.message

import android.content.Context
import android.telephony.TelephonyManager

import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.managers.ProfileManager
import com.almenix.mightycall.models.models.journal.JournalItem
import com.almenix.mightycall.models.types.NameEntry
import com.almenix.mightycall.network.repositories.NewMessageRepository
import com.almenix.mightycall.preferences.Preferences
import com.almenix.mightycall.util.ext.isValidPhoneNumber
import com.almenix.mightycall.util.ext.stripPhoneNumber

class NewMessageViewModel(
    var listener: NewMessageViewModelListener?
) {
    private var repository = NewMessageRepository()

    interface NewMessageViewModelListener {
        fun onListUpdated()
        fun startThreadWithItem(item: JournalItem)
        fun requestBusinessNumberForThread(businessNumbers: HashMap<String, String>)
    }

    var currentString: String = ""
        private set

    private var currentList: ArrayList<NameEntry> = ArrayList()

    var isContactFound = true
        private set

    private var lastNumber: String? = null
    private var lastList: ArrayList<JournalItem>? = null

    /**
     * Resolves the business number picked after requestBusinessNumberForThread: an existing thread
     * from the kept list wins, otherwise a new item is made from the kept recipient; null if
     * requestThread never reached the picking branch.
     */
    fun getJournalItemWithBusinessNumber(number: String): JournalItem? {
        lastList?.let {
            getJournalItemWithBusinessNumber(
                it,
                number
            )?.let { item -> return item }
        }
        lastNumber?.let { return JournalItem.generateNewJournalItem(it,  number) }
        return null
    }

    private fun getJournalItemWithBusinessNumber(list: ArrayList<JournalItem>, number: String): JournalItem? {
        list.forEach {
            if (it.bNumber == number) return it
        }
        return null
    }

    /**
     * Maps each business number used by at least one thread to its label, keeping only numbers the
     * current user has labels for; duplicate thread numbers are collapsed first. Returns null when
     * the user or label map is missing, and an empty map when nothing overlaps.
     */
    private fun getBusinessNumbersFromThreads(list: ArrayList<JournalItem>): HashMap<String, String>? {
        val numbers = ProfileManager.currentUser?.bNumbersWithLabels
        if (numbers == null) return null

        val result = HashMap<String, String>()

        val threadsNumber = ArrayList<String>()
        list.forEach { item ->
            item.bNumber?.let {
                if (!threadsNumber.contains(it)) {
                    threadsNumber.add(it)
                }
            }
        }

        numbers.keys.forEach { key ->
            if (threadsNumber.contains(key)) {
                numbers[key]?.let {
                    result[key] = it
                }
            }
        }

        return result
    }

    private fun prepareData() {
        // The callback replaces the list, then sets isContactFound true only when the query is
        // empty or some entry's name or phone equals it exactly (case-sensitive); the listener is
        // notified after both are updated.
        repository.searchContacts(currentString, result = {
            currentList = currentString.sort(it)

            isContactFound = false
            if (currentString.isNotEmpty()) {
                currentList.forEach {
                    if (it.name == currentString) isContactFound = true
                    if (it.phone == currentString) isContactFound = true
                }
            } else {
                isContactFound = true
            }

            listener?.onListUpdated()
        })
    }

    /**
     * Entries whose first case-insensitive match starts the name or follows a space come first,
     * the rest after, each group in NameEntry's own order. For query "an", "Anna" and "Jo Ann"
     * land in the first group and "Dan" in the second. Only the first occurrence is checked, so
     * "Dan Andrews" stays in the second group. An empty query sorts the list in place and returns
     * it.
     */
    private fun String.sort(list: ArrayList<NameEntry>): ArrayList<NameEntry> {
        if (this.isEmpty()) {
            list.sort()
            return list
        }

        val result = ArrayList<NameEntry>()
        val result1 = ArrayList<NameEntry>()

        list.forEach {
            val first = it.name.indexOf(this, ignoreCase = true)

            when {
                first == 0 -> result.add(it)
                first == -1 -> result1.add(it)
                // first is at least 1 here, so first - 1 is a valid index.
                it.name[first - 1] == ' ' -> result.add(it)
                else -> result1.add(it)
            }
        }

        result.sort()
        result1.sort()

        result.addAll(result1)
        return result
    }

    /**
     * One extra row is counted for the create entry whenever the query has no exact match: three
     * results with no match give 4, no results with a non-empty query give 1, and an empty query
     * with no results gives 0.
     */
    fun getCount(): Int {
        return if (currentList.size > 0) {
            (if (isContactFound) currentList.size else 1 + currentList.size)
        } else {
            (if (currentString.isEmpty()) 0 else 1)
        }
    }

    /**
     * Prefers the number saved in preferences; if none is saved, the first of the user's SMS
     * numbers is stored and returned. Null when nothing is saved and the user or their SMS list is
     * absent or empty.
     */
    fun getCurrentSMSNumber(): String? {


        val record = MightyCallApplication.getInstance().getPrefs()
        val saved = Preferences.getSMSFromBusinessNumber(record)

        if (!saved.isNullOrEmpty()) return saved

        val numbers = ProfileManager.currentUser?.smsNumbers
        if (numbers == null) return null

        if (numbers.size > 0) {
            updateCurrentSMSNumber(numbers[0])
            return numbers[0]
        }

        return null
    }

    fun getItemByPosition(position: Int): NameEntry? {
        return if (position < currentList.size) currentList[position] else null
    }

    /**
     * Lists the user's labelled business numbers that are also SMS numbers, with a missing label
     * mapped to an empty string; null if either source is unavailable.
     */
    fun getSMSNumbers(): HashMap<String, String>? {
        val smsNumbers = ProfileManager.currentUser?.smsNumbers
        if (smsNumbers == null) return null
        val businessNumbers = ProfileManager.currentUser?.bNumbersWithLabels
        if (businessNumbers == null) return null

        val result = HashMap<String, String>()

        businessNumbers.keys.forEach { key ->
            if (smsNumbers.contains(key)) {
                val value = businessNumbers[key]
                result[key] = value ?: ""
            }
        }
        return result
    }

    /**
     * A query counts as a number only when at least 11 characters remain after stripping and the
     * phone-number check against the device's TelephonyManager passes.
     */
    fun isQueryValid(): Boolean {
        return currentString.stripPhoneNumber().length >= 11 && currentString.isValidPhoneNumber(MightyCallApplication.getInstance().applicationContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
    }

    /**
     * No threads start a new item from the current SMS number; exactly one thread on that number
     * starts it. Otherwise the thread on the current SMS number is started if one exists, and if
     * not the listener chooses among the threads' business numbers. A null result or missing SMS
     * number ends the call silently.
     */
    fun requestThread(number: String) {
        repository.getUniqThreadsWithNumber(number) {
            if (it == null) return@getUniqThreadsWithNumber

            if (it.size == 1 && it[0].bNumber == this.getCurrentSMSNumber()) {
                listener?.startThreadWithItem(it[0])
            } else if (it.size > 0) {
                val availableBNumbers = getBusinessNumbersFromThreads(it)
                if (availableBNumbers == null) return@getUniqThreadsWithNumber

                if (availableBNumbers.keys.contains(this.getCurrentSMSNumber())) {
                    this.getCurrentSMSNumber()?.let { number ->
                        val item = getJournalItemWithBusinessNumber(it, number)
                        if (item != null) listener?.startThreadWithItem(item)
                    }
                } else {

                    ProfileManager.currentUser?.getLabelForPhone(number)?.let { label ->
                        availableBNumbers[number] = label
                    }

                    // Makes sure the current sending number is offered among the choices, with its
                    // label, even though no thread uses it.
                    if (!availableBNumbers.containsKey(this.getCurrentSMSNumber())) {
                        this.getCurrentSMSNumber()?.let { number ->
                            ProfileManager.currentUser?.getLabelForPhone(number)?.let {
                                availableBNumbers[number] = it
                            }
                        }
                    }

                    // Kept for getJournalItemWithBusinessNumber, which completes the flow once the
                    // listener reports the chosen number.
                    this.lastNumber = number
                    this.lastList = it

                    listener?.requestBusinessNumberForThread(availableBNumbers)
                }
            } else {
                val smsNumber = this.getCurrentSMSNumber()
                if (smsNumber == null) return@getUniqThreadsWithNumber

                listener?.startThreadWithItem(JournalItem.generateNewJournalItem(number, smsNumber))
            }
        }
    }

    /**
     * Each change starts a new search; isContactFound and the list keep their previous values
     * until the callback runs.
     */
    fun setInputString(string: String) {
        currentString = string
        prepareData()
    }

    fun updateCurrentSMSNumber(number: String) {
        val sharedPrefs = MightyCallApplication.getInstance().getPrefs()
        val sharedEditor = sharedPrefs.edit()
        Preferences.storeSMSFromBusinessNumber(sharedEditor, number)
    }
}
