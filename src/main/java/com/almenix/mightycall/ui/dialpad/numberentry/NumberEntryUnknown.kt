/*
 * Shows a dialed number that has no matching contact as a fixed-width row: a country button
 * followed by the number field. Both controls report user input only through the single onClick
 * callback, as a NumberEntryAction value. The screen-reader text for the number is derived from
 * the phone string on each recomposition.
 */
package com.almenix.mightycall.ui.dialpad.numberentry

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.almenix.mightycall.managers.PhoneNumberHelper
import com.almenix.mightycall.util.ext.isSpecialNumber

@Composable
fun NumberEntryUnknown(
    phone: String,
    emoji: String,
    onClick: (NumberEntryAction) -> Unit
) {
    Row(
        modifier = Modifier
            .semantics(mergeDescendants = false) {
                // With mergeDescendants set to false, the row's children keep their own semantics,
                // so tests can find the phone field by its separate tag.
                testTag = "number_entry_unknown_container"
            }
            .padding(8.dp)
            .width(270.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A tap here is reported as COUNTRY_CLICK.
        CountryButton(
            emoji = emoji,
            onClick = { onClick(NumberEntryAction.COUNTRY_CLICK) }
        )
        NumberTextField(
            phone,
            22.sp,
            0.sp,
            modifier = Modifier
                .semantics(mergeDescendants = false) {
                    testTag = "number_entry_unknown_phone"
                    // Numbers that isSpecialNumber accepts are read out as typed. All other
                    // numbers are read in the form PhoneNumberHelper produces.
                    contentDescription =
                        if (phone.isSpecialNumber()) {
                            phone
                        } else {
                            PhoneNumberHelper.formatPhoneNumber(phone)
                        }
                }
                .fillMaxWidth()
                .padding(start = 8.dp),
            onLongClick = { onClick(NumberEntryAction.LONG_CLICK) }
        )
    }
}

@Preview
@Composable
fun NumberEntryUnknownPreview() {
    // Renders the row with a sample international number and an emoji string, and ignores all
    // actions.
    NumberEntryUnknown(
        phone = "+12345678901",
        emoji = "\uD83D\uDC68\u200D\uD83D\uDE80",
        onClick = {}
    )
}
