/*
 * Shows small integration icons for one phone number: a fixed icon when validated, then one for
 * each linked CRM found on the matching participant's contacts.
 */
package com.almenix.mightycall.ui.dialpad.parties

import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.almenix.mightycall.R
import com.almenix.mightycall.integrations.IntegrationConstants
import com.almenix.mightycall.models.models.ExtendedParties
import com.almenix.mightycall.util.ext.stripPhoneNumber

/**
 * Unspecified tint keeps the drawable's own colours.
 */
@Composable
private fun IntegrationIcon(
    @DrawableRes drawableId: Int
) {
    Icon(
        painter = painterResource(id = drawableId),
        modifier = Modifier
            .padding(start = 4.dp, top = 2.dp)
            .width(24.dp)
            .height(24.dp),
        contentDescription = null,
        tint = Color.Unspecified
    )
}

@Composable
fun PartiesIntegrations(
    phone: String,
    isValidated: Boolean,
    parties: List<ExtendedParties>,
    modifier: Modifier
) {
    if (isValidated) {
        Row(
            modifier = modifier) {
            IntegrationIcon(drawableId = R.drawable.gs_integration_mightyupdate_small)
        }
    }
    // One icon per CRM linked to the contacts of the participant with the same number
    parties.firstOrNull {
        // Both numbers pass through the same stripPhoneNumber(true) call before comparison; only
        // the first matching participant counts, and with no match no CRM icons appear.
        it.phone.stripPhoneNumber(true) == phone.stripPhoneNumber(true)
    }?.contacts?.forEach {
        // Contacts without a crm, or a crm with no small image, add nothing; each icon gets its
        // own Row with the same modifier.
        it.crm?.let { crm ->
            IntegrationConstants.getIntegrationImageSmall(crm)?.let {
                Row(
                    modifier = modifier) {
                    IntegrationIcon(drawableId = it)
                }
            }
        }
    }
}
