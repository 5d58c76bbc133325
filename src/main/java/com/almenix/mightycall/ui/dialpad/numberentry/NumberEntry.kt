/*
 * Draws the dialpad's number entry and a long-press menu for copying and pasting the number. The
 * number, emoji, contact and contact photo come from view-model flows collected as Compose state.
 * A matched contact shows the contact variant; otherwise the unknown variant is shown, which also
 * forwards country clicks. Either variant's long press sets a remembered flag that shows a popup,
 * and paste writes cleaned clipboard text back through setNumber. A null model draws a fixed
 * sample entry for previews.
 */
package com.almenix.mightycall.ui.dialpad.numberentry

import android.content.ClipboardManager
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.R
import com.almenix.mightycall.ui.dialpad.DialpadViewModel
import com.almenix.mightycall.ui.theme.MightyGray03
import com.almenix.mightycall.ui.theme.MightyGray06
import com.almenix.mightycall.ui.theme.MightySnow
import com.almenix.mightycall.util.ext.copyToClipboard
import com.almenix.mightycall.util.ext.stripPhoneNumber

@Composable
fun NumberEntry(
    model: DialpadViewModel?,
    onClickCountry: () -> Unit
) {
    if (model != null) {
        // collectAsState recomposes this function on every emission, so the branch below is chosen
        // again whenever any of these values changes.
        val number by model.number.collectAsState()
        val emojiP1 by model.emoji.collectAsState()

        val contact by model.contact.collectAsState()
        val contactPhoto by model.contactPhoto.collectAsState()

        // Visibility of the long press popup menu
        var popupControl by remember { mutableStateOf(false) }

        // Delegated state does not smart-cast, which is why the call below still needs contact!!
        // even though this check has passed.
        if (contact != null) {
            NumberEntryContact(
                phone = number,
                name = contact!!.name,
                contactPhoto = contactPhoto,
                emoji = emojiP1
            ) {
                // COUNTRY_CLICK is ignored here, so only the unknown-number variant can call
                // onClickCountry.
                when (it) {
                    NumberEntryAction.LONG_CLICK -> {
                        popupControl = true
                    }
                    else -> {}
                }
            }
        } else {
            NumberEntryUnknown (
                phone = number,
                emoji = emojiP1
            ) {
                when (it) {
                    NumberEntryAction.LONG_CLICK -> {
                        popupControl = true
                    }
                    NumberEntryAction.COUNTRY_CLICK -> {
                        onClickCountry()
                    }
                    else -> {}
                }
            }
        }

        if (popupControl) {
            // The popup is centred at the top and shifted 96 pixels down. Tapping outside it calls
            // onDismissRequest, which clears the flag and removes the popup on the next
            // recomposition.
            Popup(
                alignment = Alignment.TopCenter,
                offset = IntOffset(0, 96),
                onDismissRequest = { popupControl = false },
            ) {
                Column(
                    modifier = Modifier
                        .shadow(8.dp)
                        .background(MightySnow, RoundedCornerShape(4))
                        .padding(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // A blank number such as "" or "  " greys out Copy and makes it ignore taps.
                    // Paste stays enabled because the clipboard is only read after the tap.
                    val hasNumber = number.isNotBlank()
                    val enabledStyle = MaterialTheme.typography.bodyLarge.copy(color = MightyGray06)
                    val disabledStyle = enabledStyle.copy(color = MightyGray03)
                    PopupItem(
                        text = stringResource(R.string.copy_number),
                        style = if (hasNumber) enabledStyle else disabledStyle,
                        clickable = hasNumber
                    ) {
                        // Each handler clears the flag first, so the menu closes even when nothing
                        // ends up copied or pasted.
                        popupControl = false
                        number.copyToClipboard()
                    }
                    PopupItem(
                        text = stringResource(R.string.paste_number),
                        style = enabledStyle,
                        clickable = true
                    ) {
                        popupControl = false
                        // "clipboard" is the value of Context.CLIPBOARD_SERVICE.
                        val clipboard = MightyCallApplication.getInstance().applicationContext
                            .getSystemService("clipboard") as ClipboardManager
                        // Only the first clip item is read. A null primary clip skips the paste.
                        clipboard.primaryClip?.getItemAt(0)?.let {
                            // Items without text (e.g. URIs or intents) have nothing to paste
                            val text = it.text ?: return@let
                            // This local number shadows the collected state. Only the stripped
                            // clipboard text is used from here on.
                            val number = text.toString().stripPhoneNumber()
                            // If stripping leaves a blank string, the current number is kept
                            // unchanged.
                            if (number.isNotBlank()) {
                                model.setNumber(number)
                            }
                        }
                    }
                }
            }
        }
    } else {
        // Dummy number entry in preview mode
        NumberEntryUnknown(
            phone = "+12345678901",
            emoji = "\uD83D\uDC68\u200D\uD83D\uDE80"
        ) {
        }
    }
}

@Composable
fun NumberEntryPreview() {
    // A null model sends NumberEntry into its preview branch, so no view model is needed here.
    NumberEntry(
        model = null,
        onClickCountry = {}
    )
}

@Composable
fun PopupItem(text: String, style: TextStyle, clickable: Boolean, onClick: () -> Unit) {
    Text(
        text = text,
        modifier = Modifier
            .clickable {
                // The clickable modifier is always attached, so a disabled item still receives
                // taps. This flag only stops them from reaching onClick.
                if (clickable) {
                    onClick()
                }
            }
            .padding(16.dp),
        style = style
    )
}
