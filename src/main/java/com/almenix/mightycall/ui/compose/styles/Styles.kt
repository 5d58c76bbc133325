package com.almenix.mightycall.ui.compose.styles

import androidx.compose.material.Typography

/**
 * The same styles; callers give the colour with copy(color = ...).
 */
val typographyMain: Typography get() = TypographyMain
