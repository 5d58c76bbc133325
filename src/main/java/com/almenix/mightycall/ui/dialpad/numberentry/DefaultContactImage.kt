/*
 * Shows the bundled 40dp contact drawable as a placeholder avatar in the number entry screen.
 */
package com.almenix.mightycall.ui.dialpad.numberentry

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource

import androidx.compose.ui.unit.dp
import com.almenix.mightycall.R

@Composable
internal fun NumberEntryDefaultContactImage() {
    // The null content description means accessibility services skip this image; Crop fills the
    // 40dp box without leaving gaps.
    Image(painterResource(R.drawable.ic_i_40_contact),
        null,
        modifier = Modifier
            .size(40.dp)
            .width(40.dp),
        contentScale = ContentScale.Crop)
}
