package com.almenix.mightycall.ui.compose.styles

import androidx.compose.material.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.almenix.mightycall.R

/**
 * One family of four font entries; the regular one keeps the default weight.
 */
val roboto = FontFamily(
    Font(R.font.roboto_regular),
    Font(R.font.roboto_bold, FontWeight.Bold),
    Font(R.font.roboto_light, FontWeight.Light),
    Font(R.font.roboto_medium, FontWeight.Medium)
)

/**
 * Must stay below roboto, because top-level properties initialize in order and roboto would be
 * null here.
 */
val TypographyMain = Typography(
    h6 = TextStyle(fontSize = 22.sp, fontWeight = FontWeight.Medium, fontFamily = roboto),
    subtitle1 = TextStyle(fontSize = 18.sp, fontWeight = FontWeight.Normal, fontFamily = roboto),
    subtitle2 = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Medium, fontFamily = roboto),
    body1 = TextStyle(fontSize = 18.sp, fontWeight = FontWeight.Normal, fontFamily = roboto),
    body2 = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Normal, fontFamily = roboto),
    button = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Medium, fontFamily = roboto),
    caption = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.Normal, fontFamily = roboto),
    overline = TextStyle(fontSize = 12.sp, fontWeight = FontWeight.Normal, fontFamily = roboto)
)
