/*
 * Capitalised aliases that return the styles package's Roboto font family and main typography on
 * each read.
 */
package com.almenix.mightycall.ui.theme

import androidx.compose.material.Typography
import androidx.compose.ui.text.font.FontFamily
import com.almenix.mightycall.ui.compose.styles.TypographyMain as StylesTypographyMain
import com.almenix.mightycall.ui.compose.styles.roboto as stylesRoboto

val Roboto: FontFamily get() = stylesRoboto

val TypographyMain: Typography get() = StylesTypographyMain
