/*
 * Supplies the Material themes for the Compose UI. MainTheme chooses the dark or light palette
 * from a flag that by default comes from the application, which is given the system dark-theme
 * state. GalleryTheme always uses the dark palette, with its own typography. The two palettes use
 * the same blue and gray values and differ only in their error colours and the isLight flag.
 */
package com.almenix.mightycall.ui.theme

import androidx.compose.material.Colors
import androidx.compose.material.MaterialTheme
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.almenix.mightycall.MightyCallApplication
import androidx.compose.foundation.isSystemInDarkTheme

@Composable
fun MainTheme(
    darkTheme: Boolean = getDarkTheme(),
    content: @Composable() () -> Unit,
) {
    MaterialTheme(
        colors = if (darkTheme) darkColorPalette else lightColorPalette,
        typography = typographyMain,
        shapes = shapes,
        content = content

    )
}

@Composable
fun GalleryTheme(
    content: @Composable() () -> Unit,
) {
    MaterialTheme(
        colors = darkColorPalette,
        typography = typographyGallery,
        shapes = shapes,
        content = content
    )
}

/**
 * This is a getter, so each read builds a new Colors object instead of returning a stored one.
 */
private val darkColorPalette: Colors
    get() {
        return  Colors(
            primary = mightyBluePrimary,
            primaryVariant = mightyBluePrimary,
            secondary = mightyBlueSecondary,
            secondaryVariant = mightyBlueSecondary,
            background = mightyGray01,
            surface = mightyGray01,
            error = Color(0xffcf6679),
            onPrimary = mightyGray06,
            onSecondary = mightyGray06,
            onBackground = mightyGray06,
            onSurface = mightyGray06,
            onError = Color.Black,
            isLight = false
        )
    }


private val lightColorPalette: Colors
    get() {
        return lightColors(
            mightyBluePrimary,
            mightyBluePrimary,
            mightyBlueSecondary,
            mightyBlueSecondary,
            mightyGray01,
            mightyGray01,
            onPrimary = mightyGray06,
            onSecondary = mightyGray06,
            onBackground = mightyGray06,
            onSurface = mightyGray06,
        )
    }

@Composable
private fun getDarkTheme(): Boolean {
    // When getInstance returns null the result is false, which selects the light palette.
    // isSystemInDarkTheme is read here because it is composable and must be called during
    // composition.
    return MightyCallApplication.getInstance()?.useDarkThemeInCompose(isSystemInDarkTheme()) ?: false
}
