/*
 * Holds fixed ARGB colours. They serve as the light side of the themed colours and are used
 * directly wherever a colour must stay the same in both themes.
 */
package com.almenix.mightycall.ui.theme

import androidx.compose.ui.graphics.Color

// Fixed colours (the light palette).
val MightyGray01 = Color(0xFFFFFFFF)
val MightyGray02 = Color(0xFFF3F4F6)
val MightyGray03 = Color(0xFFA4AAB3)
val MightyGray04 = Color(0xFF737B86)
val MightyGray05 = Color(0xFF464E59)
val MightyGray06 = Color(0xFF1D232B)
val MightyBluePrimary = Color(0xFF1E6FF1)
val MightyPink = Color(0xFFF0386B)
val MightyPurple = Color(0xFF7B4DFF)
val MightySnow = Color(0xFFF7F8FA)
val FreshGreen = Color(0xFF2DBE6C)
/**
 * Black with alpha 0x99, which is about 60% opacity.
 */
val TransparentGrey = Color(0x99000000)
