/*
 * SIP event carrying the updated list of extended call parties.
 */
package com.almenix.mightycall.managers.state

import com.almenix.mightycall.models.models.ExtendedParties

class SipCallPartiesChanged(
    val parties: ArrayList<ExtendedParties>
) : SipEvent {

}
