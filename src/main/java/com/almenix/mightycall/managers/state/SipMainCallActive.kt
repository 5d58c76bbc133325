/*
 * SIP event for an active main call, with its parties and a ctrlEnabled flag.
 */
package com.almenix.mightycall.managers.state

import com.almenix.mightycall.models.models.ExtendedParties

class SipMainCallActive(
    val parties: ArrayList<ExtendedParties>,
    val ctrlEnabled: Boolean
) : SipEvent {

}
