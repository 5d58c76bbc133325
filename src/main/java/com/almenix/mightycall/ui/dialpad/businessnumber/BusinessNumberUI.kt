/*
 * Lays out the selected business number block of the dial pad: a title row with the formatted
 * number and an optional arrow, with the tag for that number below. The size of the bNumbers map
 * sets the mode. With more than one entry, the block gets a rounded background and an arrow, and
 * taps call onClickSelect. Otherwise taps are ignored and the block looks like plain text.
 */
package com.almenix.mightycall.ui.dialpad.businessnumber

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.almenix.mightycall.R
import com.almenix.mightycall.managers.PhoneNumberHelper
import com.almenix.mightycall.ui.theme.MightySnow
import com.almenix.mightycall.util.ext.stripPhoneNumber
import java.util.HashMap

@Composable
fun BusinessNumberUI(bNumber: String, bNumbers: HashMap<String, String>, onClickSelect: () -> Unit) {
    Column(
            modifier = Modifier
                    .semantics(mergeDescendants = false) {
                        testTag = "business_number_container"
                    }
                    // Selection is only offered when there is more than one business number
                    .clickable(onClick = { if (bNumbers.size > 1) onClickSelect() }),
            horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Both branches keep the same 235 dp width and 8 dp padding, so switching modes changes
        // only the background and not the size of the block.
        Column(
                modifier = if (bNumbers.size > 1) Modifier
                        .width(235.dp)
                        .background(color = MightySnow, shape = RoundedCornerShape(8.dp))
                        .padding(8.dp)
                else Modifier
                        .width(235.dp)
                        .padding(8.dp),
                verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.Start,
        ) {
            Row(
                    modifier = Modifier
                            .fillMaxWidth(1f),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
            ) {
                // A weight with fill = false lets the title take only the width it needs but
                // shrink when space runs out. A long number is then cut off with an ellipsis
                // instead of pushing the arrow out of the row.
                Box(modifier = Modifier.weight(1f, fill = false)) {
                    BusinessNumberTitle(PhoneNumberHelper.formatPhoneNumber(bNumber))
                }
                if (bNumbers.size > 1) {
                    Image(
                            painter = painterResource(id = R.drawable.ic_phone_keyboard_arrow_down),
                            contentDescription = null,
                            modifier = Modifier
                                    .padding(top = 2.dp, end = 2.dp)
                                    .semantics(mergeDescendants = false) {
                                        testTag = "business_number_button"
                                    },
                    )
                }
            }

            // The map is looked up by the stripped form of bNumber, so its keys must use that same
            // form. When no key matches, no tag is drawn.
            bNumbers[bNumber.stripPhoneNumber()]?.let {
                BusinessNumberTag(tag = it)
            }
        }
    }
}

@Preview
@Composable
fun BusinessNumberUIPreview() {
    // With an empty map, the preview shows only the title, with no arrow, background or tag, and
    // taps do nothing.
    BusinessNumberUI(
            "+1 222 333 4567",
            HashMap(),
            { },
    )
}
