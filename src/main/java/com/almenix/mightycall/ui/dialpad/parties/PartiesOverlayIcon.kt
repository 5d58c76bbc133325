/*
 * Turns a CallOverlayIcon value into its drawable and draws it inside a small elevated gray circle
 * of the size the caller gives. The large contact image places this badge over its bottom-end
 * corner.
 */
package com.almenix.mightycall.ui.dialpad.parties

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.almenix.mightycall.ui.theme.mightyGray01

/**
 * Shows the overlay icon on top of a bigger image.
 *
 * @param overlayIcon icon to be drawn on top of the contact as an overlay
 * @param overlaySize the size of the overlay icon
 */
@Composable
fun PartiesOverlayIcon(overlayIcon: CallOverlayIcon, overlaySize: Dp) {
    // This when is an expression with no else branch, so adding a CallOverlayIcon constant will
    // not compile until it gets a drawable here.
    val overlayIconImage = when (overlayIcon) {
        CallOverlayIcon.OUTGOING -> com.almenix.mightycall.R.drawable.ic_call_outgoing
        CallOverlayIcon.HOLD -> com.almenix.mightycall.R.drawable.ic_call_on_hold
        CallOverlayIcon.INCOMING -> com.almenix.mightycall.R.drawable.ic_call_incoming
        CallOverlayIcon.TALKING -> com.almenix.mightycall.R.drawable.ic_call_talking
    }

    // Padding comes before the size modifiers, so the 2dp margin is added outside the circle. With
    // the 24dp default, the footprint is 28dp and the drawn circle is 24dp.
    Surface(
        modifier = Modifier
            .padding(2.dp)
            .width(overlaySize)
            .height(overlaySize),
        shape = CircleShape,
        color = mightyGray01,
        elevation = 2.dp
    ) {
        // The image fills the whole circle, and a null contentDescription keeps accessibility
        // services from announcing it.
        Image(
            modifier = Modifier
                .semantics {
                    testTag = "parties_overlay_icon"
                }
                .width(overlaySize)
                .height(overlaySize),
            painter = painterResource(overlayIconImage),
            contentDescription = null
        )
    }
}

/**
 * Renders the outgoing badge at the 24dp size the large contact image uses.
 */
@Composable
fun PartiesOverlayIconPreview() {
    PartiesOverlayIcon(CallOverlayIcon.OUTGOING, 24.dp)
}
