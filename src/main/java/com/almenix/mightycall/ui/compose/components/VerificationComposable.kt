package com.almenix.mightycall.ui.compose.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.almenix.mightycall.R

/**
 * The "verified business number" badge: the check mark and the label.
 */
@Composable
fun VerificationComposable() {
    ComposableSingletonsVerificationComposableKt.verifiedBadge()
}

/**
 * The check mark of the badge. Its animation is not in the tree; the still check mark stands in.
 */
@Composable
fun LottieVerified() {
    Image(
        painter = painterResource(id = R.drawable.ic_check_blue),
        contentDescription = null,
        modifier = Modifier.size(16.dp)
    )
}
