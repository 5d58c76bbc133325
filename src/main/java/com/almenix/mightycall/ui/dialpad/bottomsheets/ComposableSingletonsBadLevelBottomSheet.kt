/*
 * Holds the bad-level button's content as one file-level lambda, built once and shared by every
 * caller.
 */
package com.almenix.mightycall.ui.dialpad.bottomsheets

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.almenix.mightycall.R
import com.almenix.mightycall.ui.theme.mightyGray01
import com.almenix.mightycall.ui.theme.roboto

/**
 * The RowScope receiver fits a Material button's content slot. The rate string is uppercased with
 * Kotlin's locale-independent uppercase(). Then the theme's button style is copied, overriding its
 * color, size, weight, font family and letter spacing.
 */
internal val badLevelButtonContent: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.rate).uppercase(),
        style = MaterialTheme.typography.button.copy(
            color = mightyGray01,
            fontSize = 14.sp,
            fontWeight = FontWeight.Normal,
            fontFamily = roboto,
            letterSpacing = 0.02.sp
        )
    )
}
