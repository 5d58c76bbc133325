/*
 * Retrofit declarations for the journal endpoints: a paged, filtered list of journal requests,
 * deleting messages, and setting or clearing the IsRead flag on requests. Each call is a suspend
 * function that returns the parsed response body.
 */
package com.almenix.mightycall.network.api

import com.almenix.mightycall.models.models.CRMResponse
import com.almenix.mightycall.models.models.journal.JournalItems
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface PublicAPI {

    /**
     * Retrofit leaves a query parameter out of the URL when its value is null, so callers pass
     * null for unused filters; showExternalContacts is always sent and is true unless given.
     */
    @GET("journal/requests")
    suspend fun getJournalItems(
        @Query("page") page: Int?,
        @Query("pageSize") pageSize: Int?,
        @Query("from") from: String?,
        @Query("to") to: String?,
        @Query("inbound") inbound: String?,
        @Query("outbound") outbound: String?,
        @Query("type") type: String?,
        @Query("isRead") isRead: String?,
        @Query("wfState") wfState: String?,
        @Query("userId") userId: String?,
        @Query("groupId") groupId: String?,
        @Query("vmBoxId") vmBoxId: String?,
        @Query("businessNumber") businessNumber: String?,
        @Query("phone") phone: String?,
        @Query("searchText") searchText: String?,
        @Query("showExternalContacts") showExternalContacts: Boolean = true
    ) : JournalItems

    @DELETE("journal/requests/messages")
    suspend fun removeMessage(@Query("requestIds") requestIds: String ): CRMResponse

    /**
     * Marks the given requests as read; removeFlags below sends the same query with DELETE to
     * clear the flag.
     */
    @POST("journal/requests/flags?flags=IsRead")
    suspend fun setFlags(
        @Query("flags") flags: String = "IsRead",
        @Query("requestIds") requestIds: String
    ) : CRMResponse

    @DELETE("journal/requests/flags?flags=IsRead")
    suspend fun removeFlags(
        @Query("flags") flags: String = "IsRead",
        @Query("requestIds") requestIds: String
    ) : CRMResponse

}
