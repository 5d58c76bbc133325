package com.almenix.mightycall.ui.components.journal.messageThread

import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import com.almenix.mightycall.R

/**
 * Passed as a composable slot; contentDescription is null, so screen readers skip this icon.
 */
val noteButtonIcon: @Composable () -> Unit = {
    Icon(
        painter = painterResource(id = R.drawable.ic_checklist),
        contentDescription = null,
        tint = Color.White,
    )
}
