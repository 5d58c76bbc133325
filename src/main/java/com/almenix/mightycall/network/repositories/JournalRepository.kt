/*
 * Fetches journal items through the public API for a set of filters and reports them to a
 * RequestListener on the main dispatcher. The filter overload first turns the selected chips into
 * request types and default or normalized status lists, then hands everything to loadJournalItems,
 * which runs the request on the IO dispatcher. When multiselect is on, a second request for
 * message threads is made and its results are appended. Each load takes a new job id, and only the
 * load holding the latest id may call the listener, so results of superseded loads are dropped.
 */
package com.almenix.mightycall.network.repositories

import com.android.volley.AuthFailureError
import com.android.volley.NetworkError
import com.android.volley.VolleyError
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.models.models.journal.JournalItem
import com.almenix.mightycall.network.AuthProvider
import com.almenix.mightycall.network.RetrofitHelper
import com.almenix.mightycall.network.api.CRMApi
import com.almenix.mightycall.network.api.PrivateAPI
import com.almenix.mightycall.network.api.PublicAPI
import com.almenix.mightycall.network.json.IssueWebTokenParser
import com.almenix.mightycall.util.Log
import com.almenix.mightycall.util.ext.TG
import com.almenix.mightycall.util.ext.joinToString
import com.almenix.mightycall.util.ext.stripPhoneNumber
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import retrofit2.HttpException

/**
 * scope owns every launched job; listenerRepository is read only at delivery time, so replacing it
 * redirects results of a load still in flight.
 */
class JournalRepository(private val scope: CoroutineScope, var listenerRepository: RequestListener) {

    private val app: MightyCallApplication by lazy { MightyCallApplication.instance }
    private val privateApi: PrivateAPI by lazy { RetrofitHelper().privateAPI }
    private val publicApi: PublicAPI by lazy { RetrofitHelper().publicAPI }

    /**
     * Incremented by every load; a load may deliver only while this still equals the id it
     * captured at its start.
     */
    private var lastJobId = 0

    /**
     * onResponse also gets the multiselect flag, telling whether the list may mix calls and
     * message threads; noRequest is used when a load finishes without items.
     */
    interface RequestListener {
        fun onResponse(journalItems: ArrayList<JournalItem>, multiselect: Boolean)

        fun onErrorResponse(error: VolleyError)

        fun noRequest()
    }

    /**
     * Unfiltered load for the given phones: no request type, statuses or multiselect, so every
     * empty list is sent as null.
     */
    fun getJournalRequests(phones: ArrayList<String>, page: Int, pageSize: Int) {
        loadJournalItems(phones, null, ArrayList(), ArrayList(), ArrayList(), page, pageSize, null, null, ArrayList(), ArrayList(), ArrayList(), ArrayList(), ArrayList(), ArrayList(), false)
    }

    /**
     * The passed lists are changed in place: defaults, 'voicemail' and the normalized status names
     * end up in the caller's own inbound, outbound and voicemail lists.
     */
    fun getJournalRequests(phones: ArrayList<String>?, searchString: String?, page: Int, pageSize: Int, dateFrom: String?, dateTo: String?, inboundList: ArrayList<String>, outboundList: ArrayList<String>, voicemailStatuses: ArrayList<String>, requestStatuses: ArrayList<String>, agentsIDs: ArrayList<String>, groupsIDs: ArrayList<String>, vmboxIDs: ArrayList<String>, businessNumbers: ArrayList<String>, chips: Map<String, Boolean>) {
        val typeRequest = ArrayList<String>()
        val isCall = chips["calls"] == true
        val isVoicemail = chips["voicemails"] == true
        val isMessage = chips["messages"] == true
        // Example: calls and messages selected gives true, so calls load first and message threads
        // come from a second request; messages alone gives false and only 'messageThread' is
        // requested; no chip at all also counts as multiselect and loads calls, voicemails and
        // messages.
        val multiselect = isCall && isMessage || isVoicemail && isMessage || !isCall && !isVoicemail && !isMessage

        if (isCall) {
            // Defaults are added only when no direction status was picked, so explicit choices are
            // kept as they are.
            if (inboundList.isEmpty() && outboundList.isEmpty()) {
                inboundList.addAll(getDefaultInbounds())
                outboundList.addAll(getDefaultOutbounds())
            }
            typeRequest.add("call")
        }

        if (isVoicemail) {
            inboundList.add("voicemail")

            // Voicemails are requested as type 'call' narrowed by the 'voicemail' inbound status;
            // the check avoids a duplicate type when calls are also selected.
            if (!typeRequest.contains("call")) {
                typeRequest.add("call")
            }
        }

        if (multiselect) {
            // With no chip selected, calls and voicemails get the same defaults as above; message
            // threads come from the second request in loadJournalItems.
            if (!isCall && !isVoicemail) {
                if (inboundList.isEmpty() && outboundList.isEmpty()) {
                    inboundList.addAll(getDefaultInbounds())
                    outboundList.addAll(getDefaultOutbounds())
                }
                inboundList.add("voicemail")
                typeRequest.add("call")
            }
        } else if (isMessage) {
            typeRequest.add("messageThread")
        }

        // Return values are ignored because both helpers edit the lists in place.
        getCleanedInboundList(inboundList)
        getCleanedOutBoundList(outboundList)

        val joinedVoicemail = getCleanedVMStatuses(voicemailStatuses)

        if (typeRequest.size > 0) {
            loadJournalItems(phones, searchString, typeRequest, inboundList, outboundList, page, pageSize, dateFrom, dateTo, joinedVoicemail, requestStatuses, agentsIDs, groupsIDs, vmboxIDs, businessNumbers, multiselect)
        } else {
            listenerRepository.noRequest()
        }
    }

    /**
     * Maps display labels to API values: 'Accepted' is replaced by 'connected', while 'Missed' and
     * 'Dropped' stay and gain their lowercase form. remove drops only the first match.
     */
    private fun getCleanedInboundList(inboundStatuses: ArrayList<String>): ArrayList<String> {
        if (inboundStatuses.contains("Missed")) {
            inboundStatuses.add("missed")
        }
        if (inboundStatuses.contains("Accepted")) {
            inboundStatuses.remove("Accepted")
            inboundStatuses.add("connected")
        }
        if (inboundStatuses.contains("Dropped")) {
            inboundStatuses.add("dropped")
        }

        return inboundStatuses
    }

    /**
     * 'Unanswered' is replaced by 'noanswer'; 'Connected' stays next to the added 'connected'.
     */
    private fun getCleanedOutBoundList(outboundStatuses: ArrayList<String>): ArrayList<String> {
        if (outboundStatuses.contains("Connected")) {
            outboundStatuses.add("connected")
        }
        if (outboundStatuses.contains("Unanswered")) {
            outboundStatuses.remove("Unanswered")
            outboundStatuses.add("noanswer")
        }

        return outboundStatuses
    }

    /**
     * Only 'Read' gives 'true', only 'Unread' gives 'false'. Both selected means no read filter,
     * so a new empty list is returned and the parameter goes out as null; in every other case the
     * same list instance comes back.
     */
    private fun getCleanedVMStatuses(voicemailStatuses: ArrayList<String>): ArrayList<String> {
        val joinedVoicemail: ArrayList<String>

        if (voicemailStatuses.contains("Read") && voicemailStatuses.contains("Unread")) {
            joinedVoicemail = ArrayList()
        } else if (voicemailStatuses.contains("Read")) {
            voicemailStatuses.remove("Read")
            voicemailStatuses.add("true")
            joinedVoicemail = voicemailStatuses
        } else if (voicemailStatuses.contains("Unread")) {
            voicemailStatuses.remove("Unread")
            voicemailStatuses.add("false")
            joinedVoicemail = voicemailStatuses
        } else {
            joinedVoicemail = voicemailStatuses
        }

        return joinedVoicemail
    }

    /**
     * A new list per call; its values match those getCleanedInboundList produces.
     */
    private fun getDefaultInbounds(): ArrayList<String> {
        return arrayListOf("missed", "connected", "dropped")
    }

    private fun getDefaultOutbounds(): ArrayList<String> {
        return arrayListOf("connected", "noanswer")
    }

    /**
     * Runs the request on Dispatchers.IO and makes at most one listener call on Main; a cancelled
     * or superseded load makes none.
     */
    private fun loadJournalItems(phones: ArrayList<String>?, searchString: String?, typeRequest: ArrayList<String>, inboundList: ArrayList<String>, outboundList: ArrayList<String>, page: Int, pageSize: Int, dateFrom: String?, dateTo: String?, voicemailStatuses: ArrayList<String>, requestStatuses: ArrayList<String>, agentsIDs: ArrayList<String>, groupsIDs: ArrayList<String>, vmboxIDs: ArrayList<String>, businessNumbers: ArrayList<String>,  multiselect: Boolean) {
        val strippedPhones = ArrayList<String>()
        // Phones and business numbers are normalized with stripPhoneNumber(true); blank results
        // are dropped so they never reach the query.
        phones?.forEach {
            it.stripPhoneNumber(true).apply {
                if (isNotBlank()) {
                    strippedPhones.add(this)
                }
            }
        }

        val strippedBNs = ArrayList<String>()
        businessNumbers.forEach {
            it.stripPhoneNumber(true).apply {
                if (isNotBlank()) {
                    strippedBNs.add(this)
                }
            }
        }

        // Incremented on the caller's thread before launching, so any earlier load still running
        // becomes stale as soon as this one starts.
        ++lastJobId
        val currentJobId = lastJobId

        // items and errorReported are written by the IO coroutine and read by the completion
        // handler once the job has ended.
        val items = ArrayList<JournalItem>()
        var errorReported = false

        val job = scope.launch(Dispatchers.IO) {
            // On 401/403 the web token is refreshed and the request retried, up to three attempts in total
            var attempt = 1
            // If the third attempt also gets 401 or 403, the loop ends with errorReported false,
            // so the completion handler delivers whatever items holds, which is empty unless an
            // earlier attempt's first request succeeded.
            while (attempt < 4) {
                try {
                    // A zero page or page size is sent as null, as is any empty filter list; lists
                    // are joined with commas, so inbound ['missed','connected'] becomes
                    // 'missed,connected'.
                    val result = publicApi.getJournalItems(if (page == 0) null else page,
                            if (pageSize == 0) null else pageSize,
                            dateFrom,
                            dateTo,
                            if (inboundList.isEmpty()) null else inboundList.joinToString(separator = ","),
                            if (outboundList.isEmpty()) null else outboundList.joinToString(separator = ","),
                            if (typeRequest.isEmpty()) null else typeRequest.joinToString(separator = ","),
                            if (voicemailStatuses.isEmpty()) null else voicemailStatuses.joinToString(separator = ","),
                            if (requestStatuses.isEmpty()) null else requestStatuses.joinToString(separator = ","),
                            if (agentsIDs.isEmpty()) null else agentsIDs.joinToString(separator = ","),
                            if (groupsIDs.isEmpty()) null else groupsIDs.joinToString(separator = ","),
                            if (vmboxIDs.isEmpty()) null else vmboxIDs.joinToString(separator = ","),
                            if (strippedBNs.isEmpty()) null else strippedBNs.joinToString(separator = ","),
                            if (strippedPhones.isEmpty()) null else strippedPhones.joinToString(separator = ","),
                            searchString)

                    // clear keeps a retry from duplicating items when an earlier attempt's first
                    // request succeeded but the message request failed with 401/403. A null result
                    // or list ends the job with items left as they are.
                    result?.journalItems?.let {
                        items.clear()
                        items.addAll(it)
                    } ?: return@launch

                    // Without multiselect the first request already covered every requested type.
                    if (!multiselect) {
                        return@launch
                    }

                    // Message threads ignore direction, voicemail and phone filters, so those go
                    // out as null; the remaining filters match the first request, and results are
                    // appended after the calls.
                    publicApi.getJournalItems(if (page == 0) null else page,
                            if (pageSize == 0) null else pageSize,
                            dateFrom,
                            dateTo,
                            null,
                            null,
                            "messageThread",
                            null,
                            if (requestStatuses.isEmpty()) null else requestStatuses.joinToString(separator = ","),
                            if (agentsIDs.isEmpty()) null else agentsIDs.joinToString(separator = ","),
                            if (groupsIDs.isEmpty()) null else groupsIDs.joinToString(separator = ","),
                            if (vmboxIDs.isEmpty()) null else vmboxIDs.joinToString(separator = ","),
                            if (strippedBNs.isEmpty()) null else strippedBNs.joinToString(separator = ","),
                            null,
                            searchString)
                            ?.journalItems
                            ?.let {
                                items.addAll(it)
                            }

                    return@launch
                } catch (e: Exception) {
                    // Only 401 and 403 lead to a token refresh; any other failure, including one
                    // from the second request, ends the load with a NetworkError and the items
                    // already fetched are not delivered.
                    if (e is HttpException && (e.code() == 401 || e.code() == 403)) {
                        try {
                            // A null body skips the refresh but still counts an attempt and
                            // retries. The new token is stored before CRMApi re-authenticates, and
                            // any failure here ends the load with AuthFailureError.
                            privateApi.issueWebToken().body()?.string()?.let {
                                val issueWebToken = IssueWebTokenParser().parse(JSONObject(it))
                                Log.d(TG, "Login: issueWebToken() success")
                                AuthProvider.setIssueWebToken(app, issueWebToken.webToken)
                                CRMApi.getInstance().auth()
                            }
                        } catch (exception: Exception) {
                            val error = AuthFailureError()
                            // Set inside the job, so the completion handler, which runs after it,
                            // skips its own delivery.
                            errorReported = true
                            scope.launch(Dispatchers.Main) {
                                if (lastJobId == currentJobId) listenerRepository.onErrorResponse(error)
                            }
                            return@launch
                        }
                        attempt++
                    } else {
                        val error = NetworkError()
                        // Same guard as above, so a failed load reports only the error.
                        errorReported = true
                        scope.launch(Dispatchers.Main) {
                            if (lastJobId == currentJobId) listenerRepository.onErrorResponse(error)
                        }
                        return@launch
                    }
                }
            }
        }

        job.invokeOnCompletion {
            // it is null only on normal completion, so a cancelled job delivers nothing. The
            // handler runs on the completing thread, hence the switch to Main, where the id is
            // compared: a load started meanwhile on Main makes this one stale.
            if (it == null && !errorReported) {
                // An empty result, including a null response, is reported as noRequest rather than
                // as an empty list.
                if (items.isEmpty()) {
                    scope.launch(Dispatchers.Main) {
                        if (lastJobId == currentJobId) listenerRepository.noRequest()
                    }
                } else {
                    scope.launch(Dispatchers.Main) {
                        if (lastJobId == currentJobId) listenerRepository.onResponse(items, multiselect)
                    }
                }
            }
        }
    }
}
