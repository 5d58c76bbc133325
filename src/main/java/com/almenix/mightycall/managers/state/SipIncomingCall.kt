/*
 * SIP event for an incoming call with phone, bNumber, session ID and validation flag.
 */
package com.almenix.mightycall.managers.state

class SipIncomingCall(
    val phone: String, val bNumber: String,
    val sessionID: Long, val validated: Boolean
) : SipEvent {


}
