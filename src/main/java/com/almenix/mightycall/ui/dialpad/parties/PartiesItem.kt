/*
 * Composes one horizontal row for a call party from plain values: a small contact image, a text
 * column, and optional trailing parts. The phone is formatted once through PhoneNumberHelper and
 * reused both as the fallback title and as the subtitle. Each optional part appears only when its
 * input is there: the "+n" text needs a PartiesExpandable with a positive count, the time a
 * non-null string, and the drop button a PartiesHangup. Clicks are not handled here; they are
 * forwarded to onClickExpandCollapse and onClickHangup on those objects.
 */
package com.almenix.mightycall.ui.dialpad.parties

import android.net.Uri
import androidx.annotation.DrawableRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.almenix.mightycall.R
import com.almenix.mightycall.managers.PhoneNumberHelper
import com.almenix.mightycall.models.models.ExtendedParties
import com.almenix.mightycall.ui.theme.mightyBluePrimary
import com.almenix.mightycall.ui.theme.mightyGray04
import com.almenix.mightycall.ui.theme.mightyGray06
import com.almenix.mightycall.ui.theme.mightyPink
import com.almenix.mightycall.ui.theme.typographyMain

/**
 * One row of the parties list: photo with the call's overlay icon, name (or the number when there
 * is no name), number, CRM icons and the call time. expandable adds the "+n" toggle of the
 * conference parties, hangup the button that drops a consult leg.
 */
@Composable
fun PartiesItem(
    phone: String,
    displayName: String,
    contactPhoto: Uri?,
    @DrawableRes useIcon: Int,
    overlayIcon: CallOverlayIcon,
    time: String?,
    isValidated: Boolean,
    parties: List<ExtendedParties>,
    hangup: PartiesHangup? = null,
    expandable: PartiesExpandable? = null,
) {
    // The number is formatted once per composition and serves both as the name fallback and as the
    // phone line.
    val formattedPhone = PhoneNumberHelper.formatPhoneNumber(phone)
    Row(
        modifier = Modifier
            .semantics { testTag = "parties_item" }
            .fillMaxWidth()
            .padding(horizontal = 8.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // useIcon and overlayIcon are passed to the image unchanged, together with the photo,
        // which may be null.
        PartiesSmallContactImage(contactPhoto, useIcon, overlayIcon)
        // weight(1f) gives the text column all the width left after the image and the trailing
        // parts, so long text is cut instead of pushing the time or the button out.
        Column(modifier = Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // weight(1f, fill = false) lets the name shrink to leave room for the integration
                // icons but not stretch when short, so the icons follow the text directly. With
                // one line and ellipsis, an overlong name is cut with an ellipsis.
                Text(
                    text = displayName.ifBlank { formattedPhone },
                    modifier = Modifier
                        .semantics { testTag = "parties_item_name" }
                        .weight(1f, fill = false),
                    style = typographyMain.subtitle2.copy(color = mightyGray06),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                // The integrations get the raw phone, not the formatted one, along with
                // isValidated and the full parties list.
                PartiesIntegrations(phone, isValidated, parties, Modifier)
            }
            // The phone line appears only under a real name. For a blank name, such as " ", the
            // formatted number is already the title and is not repeated.
            if (displayName.isNotBlank()) {
                Text(
                    text = formattedPhone,
                    modifier = Modifier.semantics { testTag = "parties_item_phone" },
                    style = typographyMain.caption.copy(color = mightyGray04),
                    maxLines = 1,
                )
            }
        }
        // A count of zero or less hides the toggle; for example, a count of 2 shows "+2".
        if (expandable != null && expandable.count > 0) {
            Text(
                text = "+${expandable.count}",
                modifier = Modifier
                    .semantics { testTag = "parties_item_expand" }
                    .clickable { expandable.onClickExpandCollapse() }
                    .padding(4.dp),
                style = typographyMain.body2.copy(color = mightyBluePrimary),
            )
        }
        // A null time leaves the slot out; an empty string still adds an empty Text.
        time?.let {
            Text(
                text = it,
                modifier = Modifier.semantics { testTag = "parties_item_time" },
                style = typographyMain.caption.copy(color = mightyGray04),
                maxLines = 1,
            )
        }
        if (hangup != null) {
            // enabled comes from the PartiesHangup, so the button can be shown while taps are
            // ignored.
            IconButton(
                onClick = { hangup.onClickHangup() },
                enabled = hangup.enabled,
                modifier = Modifier
                    .semantics { testTag = "parties_item_hangup" }
                    .size(36.dp),
            ) {
                // The phone icon is tinted mightyPink and has no content description.
                Icon(
                    painter = painterResource(R.drawable.ic_phone_callback_24),
                    contentDescription = null,
                    tint = mightyPink,
                )
            }
        }
    }
}
