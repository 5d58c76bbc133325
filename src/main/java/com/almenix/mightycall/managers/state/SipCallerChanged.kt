/*
 * SIP event carrying the phone number of the changed caller.
 */
package com.almenix.mightycall.managers.state

class SipCallerChanged(
    val phone: String
) : SipEvent {

}
