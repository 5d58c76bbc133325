/*
 * Gathers the app's look for Compose: font and typography aliases, fixed shapes, named text styles
 * and colour sets for Material widgets. Text styles are getters that build a new TextStyle on each
 * read, so their colours follow the theme at that moment. The colour-set functions are @Composable
 * because the Material defaults they wrap must be called during composition. Their themed colours
 * are likewise read each time they are called.
 */
package com.almenix.mightycall.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ButtonColors
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.CheckboxColors
import androidx.compose.material.CheckboxDefaults
import androidx.compose.material.RadioButtonColors
import androidx.compose.material.RadioButtonDefaults
import androidx.compose.material.Shapes
import androidx.compose.material.SwitchColors
import androidx.compose.material.SwitchDefaults
import androidx.compose.material.TextFieldColors
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.Typography
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.almenix.mightycall.ui.compose.styles.TypographyMain as StylesTypographyMain
import com.almenix.mightycall.ui.compose.styles.roboto as stylesRoboto

/**
 * Lower-case aliases of the styles package's font and typography. Both typography names return the
 * same StylesTypographyMain.
 */
val roboto: FontFamily get() = stylesRoboto

val typographyMain: Typography get() = StylesTypographyMain
val typographyGallery: Typography get() = StylesTypographyMain

/**
 * Built once; shapes have no colours, so they need no theme handling.
 */
val shapes = Shapes(
    small = RoundedCornerShape(4.dp),
    medium = RoundedCornerShape(8.dp),
    large = RoundedCornerShape(16.dp)
)

// Text styles; their colours follow the light/dark theme.
val outlinedTextLabel: TextStyle get() = TextStyle(fontFamily = roboto, fontSize = 14.sp, color = mightyGray04)
/**
 * TypographyMain here is the alias in Typography.kt, which is the same typography as
 * typographyMain above. Only the colour or weight is overridden.
 */
val subtitle1_grey: TextStyle get() = TypographyMain.subtitle1.copy(color = mightyGray04)
val subtitle2_normal: TextStyle get() = TypographyMain.subtitle2.copy(fontWeight = FontWeight.Normal, color = mightyGray06)
val dialog_title: TextStyle get() = TextStyle(fontFamily = roboto, fontSize = 20.sp, fontWeight = FontWeight.Medium, color = mightyGray06)
val dialog_message: TextStyle get() = TextStyle(fontFamily = roboto, fontSize = 16.sp, color = mightyGray05)
val dialog_confirm_button: TextStyle get() = TextStyle(fontFamily = roboto, fontSize = 14.sp, fontWeight = FontWeight.Medium, color = mightyBluePrimary)
val dialog_dismiss_button: TextStyle get() = TextStyle(fontFamily = roboto, fontSize = 14.sp, fontWeight = FontWeight.Medium, color = mightyGray04)
val refill_dialog_edit_text_hint: TextStyle get() = TextStyle(fontFamily = roboto, fontSize = 16.sp, color = mightyGray03)
val number_is_verified: TextStyle get() = TextStyle(fontFamily = roboto, fontSize = 12.sp, color = freshGreen)
/**
 * No font family or colour is set, so the default family and the inherited colour apply.
 */
val countryFlag: TextStyle get() = TextStyle(fontSize = 24.sp)
val callWaitingCompHeader: TextStyle get() = TextStyle(fontFamily = roboto, fontSize = 12.sp, color = mightyGray04)
val callWaitingCompName: TextStyle get() = TextStyle(fontFamily = roboto, fontSize = 18.sp, fontWeight = FontWeight.Medium, color = mightyGray06)
val callWaitingCompPhone: TextStyle get() = TextStyle(fontFamily = roboto, fontSize = 14.sp, color = mightyGray05)

/**
 * The background is transparent, so only the indicator line and label show the state. Focus is
 * blue, rest is grey and errors are pink.
 */
@Composable
fun mightyUnderlinedTextColors(): TextFieldColors = TextFieldDefaults.textFieldColors(
    textColor = mightyGray06,
    backgroundColor = Color.Transparent,
    cursorColor = mightyBluePrimary,
    focusedIndicatorColor = mightyBluePrimary,
    unfocusedIndicatorColor = mightyGray03,
    errorIndicatorColor = mightyPink,
    focusedLabelColor = mightyBluePrimary,
    unfocusedLabelColor = mightyGray04,
    errorLabelColor = mightyPink
)

@Composable
fun mightyOutlinedTextColorsNormal(): TextFieldColors = TextFieldDefaults.outlinedTextFieldColors(
    textColor = mightyGray06,
    cursorColor = mightyBluePrimary,
    focusedBorderColor = mightyBluePrimary,
    unfocusedBorderColor = mightyGray03,
    errorBorderColor = mightyPink,
    focusedLabelColor = mightyBluePrimary,
    unfocusedLabelColor = mightyGray04,
    errorLabelColor = mightyPink
)

/**
 * Looks the same focused or not, with no cursor.
 */
@Composable
fun mightyOutlinedTextColorsReadOnly(): TextFieldColors = TextFieldDefaults.outlinedTextFieldColors(
    textColor = mightyGray04,
    cursorColor = Color.Transparent,
    focusedBorderColor = mightyGray03,
    unfocusedBorderColor = mightyGray03,
    focusedLabelColor = mightyGray04,
    unfocusedLabelColor = mightyGray04
)

/**
 * Enabled content uses the fixed MightyGray01, so it stays white on blue in both themes. Disabled
 * content uses the themed variant.
 */
@Composable
fun mightyButtonColors(): ButtonColors = ButtonDefaults.buttonColors(
    backgroundColor = mightyBluePrimary,
    contentColor = MightyGray01,
    disabledBackgroundColor = mightyGray03,
    disabledContentColor = mightyGray01
)

/**
 * For text-only buttons: the background stays transparent whether enabled or disabled, and only
 * the text colour changes.
 */
@Composable
fun mightyButtonTransparentColors(): ButtonColors = ButtonDefaults.buttonColors(
    backgroundColor = Color.Transparent,
    contentColor = mightyBluePrimary,
    disabledBackgroundColor = Color.Transparent,
    disabledContentColor = mightyGray03
)

/**
 * When checked, the thumb and track share the primary blue. When unchecked, they use two greys.
 */
@Composable
fun mightySwitch(): SwitchColors = SwitchDefaults.colors(
    checkedThumbColor = mightyBluePrimary,
    checkedTrackColor = mightyBluePrimary,
    uncheckedThumbColor = mightyGray02,
    uncheckedTrackColor = mightyGray03
)

@Composable
fun mightyRadioColors(): RadioButtonColors = RadioButtonDefaults.colors(
    selectedColor = mightyBluePrimary,
    unselectedColor = mightyGray04
)

/**
 * The checkmark uses the fixed MightyGray01, so it stays white on the blue box in both themes.
 */
@Composable
fun mightyCheckbox(): CheckboxColors = CheckboxDefaults.colors(
    checkedColor = mightyBluePrimary,
    uncheckedColor = mightyGray04,
    checkmarkColor = MightyGray01
)
