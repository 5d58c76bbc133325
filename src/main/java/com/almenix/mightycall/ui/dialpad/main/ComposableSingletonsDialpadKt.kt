/*
 * Holds a shared composable lambda that draws the phone drawable as an icon tinted with the
 * theme's primary color, with no content description.
 */
package com.almenix.mightycall.ui.dialpad.main

import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import com.almenix.mightycall.R

internal val phoneIcon: @Composable () -> Unit = {
    Icon(
        painter = painterResource(R.drawable.ic_phone),
        contentDescription = null,
        tint = MaterialTheme.colors.primary
    )
}
