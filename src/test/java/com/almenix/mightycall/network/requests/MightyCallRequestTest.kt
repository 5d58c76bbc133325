/*
 * Feeds raw replies straight into MightyCallRequest's response parsing, with no request queue, and
 * checks how the result field and the HTTP status decide the outcome.
 */
package com.almenix.mightycall.network.requests

import com.almenix.mightycall.network.json.EmptyParser
import com.android.volley.NetworkResponse
import com.android.volley.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The mobile API's "result" field: 200 or true passes, any other code is a BadResultError carrying it. */
@RunWith(RobolectricTestRunner::class)
class MightyCallRequestTest {

    /**
     * Builds a POST request with an empty parser and no listeners, then parses a reply with the
     * given body and HTTP status, which is 200 unless stated.
     */
    private fun reply(body: String, status: Int = 200) =
        MightyCallRequest<Boolean>(Request.Method.POST, "http://localhost/profile/update", EmptyParser(), null, null)
            .parseNetworkResponse(NetworkResponse(status, body.toByteArray(), false, 0, emptyList()))

    @Test
    fun theResultCodeDecides() {
        assertTrue(reply("""{"result":200}""").isSuccess)
        assertTrue(reply("""{"result":true}""").isSuccess)

        val taken = reply("""{"result":406}""").error
        assertTrue(taken is BadResultError)
        assertEquals(BadResultError.USER_ALREADY_EXISTS_ERROR, taken!!.message)

        // A result given as the string "503" still maps to the maintenance message.
        assertEquals(BadResultError.ACCOUNT_MAINTENANCE, reply("""{"result":"503"}""").error!!.message)
        // A code with no message of its own, such as 404, still fails, but its error carries a
        // null message.
        assertNull(reply("""{"result":404}""").error!!.message)

        // Without a result field the HTTP status decides: 500 fails with BadResultError, while 200
        // passes.
        assertTrue(reply("""{"message":"down"}""", 500).error is BadResultError)
        assertTrue(reply("""{"message":"up"}""").isSuccess)
    }
}
