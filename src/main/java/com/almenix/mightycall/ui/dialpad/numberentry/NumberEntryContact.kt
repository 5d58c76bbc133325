/*
 * Shows a known contact on the dialpad number entry: an avatar on the left, then a column with the
 * contact name above the phone number. The avatar comes from the photo first, then one specific
 * emoji, then a default image. Semantics blocks add test tags and content descriptions. They are
 * remembered per name or phone, so each lambda is rebuilt only when its input changes. The
 * caller's onClick is reached only through the phone field's callback.
 */
package com.almenix.mightycall.ui.dialpad.numberentry

import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.material.Text
import com.almenix.mightycall.managers.PhoneNumberHelper
import com.almenix.mightycall.ui.theme.MightyGray06
import com.almenix.mightycall.ui.theme.typographyMain
import com.almenix.mightycall.util.ext.isSpecialNumber

@Composable
fun NumberEntryContact(
    phone: String,
    name: String,
    contactPhoto: Uri?,
    emoji: String,
    onClick: (NumberEntryAction) -> Unit,
) {
    Row(
        modifier = Modifier
            .semantics {
                testTag = "number_entry_known_container"
            }
            .padding(8.dp)
            .width(270.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A non-null photo wins even when emoji is set, so the emoji is checked only when there is
        // no photo.
        if (contactPhoto != null) {
            NumberEntryRoundedContactImage(contactPhoto)
        } else if (emoji == "\uD83D\uDC68\u200D\uD83D\uDE80") {
            // Only an exact match of this one escaped emoji sequence shows the emoji. Any other
            // value, including an empty string, falls through to the default image. This button's
            // click lambda does nothing.
            CountryButton(
                emoji,
                {},
            )
        } else {
            NumberEntryDefaultContactImage()
        }

        // Name and Phone Number
        Column {
            // Keyed on name, so this semantics block is recreated only when the name changes. The
            // description carries the full name even when the visible text is cut to one line with
            // an ellipsis.
            val modifierName: SemanticsPropertyReceiver.() -> Unit = remember(name) {
                {
                    testTag = "number_entry_known_name"
                    contentDescription = name
                }
            }

            Text(
                text = name,
                maxLines = 1, overflow = TextOverflow.Ellipsis,
                modifier = Modifier
                    .semantics(properties = modifierName)
                    .fillMaxWidth()
                    .padding(start = 10.dp),
                style = typographyMain.h4.copy(
                    MightyGray06,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Medium,
                ),
            )
            val modifier: SemanticsPropertyReceiver.() -> Unit = remember(phone) {
                {
                    testTag = "number_entry_known_phone"

                    // Special numbers are described as typed. All others get the helper's
                    // formatted form, so the spoken text can differ from the raw phone string.
                    contentDescription = if (phone.isSpecialNumber())
                        phone
                    else
                        PhoneNumberHelper.formatPhoneNumber(phone)
                }
            }

            // The last argument is remembered per onClick, so NumberTextField keeps the same
            // callback across recompositions while the caller's lambda is unchanged. That callback
            // always reports LONG_CLICK.
            NumberTextField(
                phone,
                14.sp,
                0.sp,
                Modifier
                    .semantics(properties = modifier)
                    .fillMaxWidth()
                    .padding(start = 8.dp, top = 4.dp),
                remember(onClick) {
                    {
                        onClick(NumberEntryAction.LONG_CLICK)
                    }
                },
            )
        }
    }
}

@Preview
@Composable
fun NumberEntryContactPreview() {
    // No photo and an empty emoji, so the preview shows the default contact image.
    NumberEntryContact(
        "+12345678901", "Alex Sample", null, "", {},
    )
}
