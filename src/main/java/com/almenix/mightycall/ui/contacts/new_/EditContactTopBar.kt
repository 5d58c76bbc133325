/*
 * Composable top bar for editing a contact, built with TopBarExtended from the contacts and save
 * strings and btnColor. EditContactLoadClick and SaveContactClick are passed as its two click
 * handlers, so one reloads the contact and returns to the view page while the other runs the save
 * checks.
 */
package com.almenix.mightycall.ui.contacts.new_

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.almenix.mightycall.R
import com.almenix.mightycall.ui.compose.components.appbars.TopBarExtended

internal class EditContactTopBar(private val btnColor:Color, private val activity:ContactViewActivity, private val changed: State<Boolean>,
                                 private val contactSaveEnabled: State<Boolean>, private val firstName: State<String>, private val lastName: State<String>)
{
    @Composable
    operator fun invoke() {
        // The State objects are passed on unread, so SaveContactClick sees their values at tap
        // time rather than at composition.
        TopBarExtended(
            stringResource(R.string.contacts),
            stringResource(R.string.save),
            btnColor,
            EditContactLoadClick(activity),
            SaveContactClick(activity, changed, contactSaveEnabled, firstName, lastName)
        )
    }
}
