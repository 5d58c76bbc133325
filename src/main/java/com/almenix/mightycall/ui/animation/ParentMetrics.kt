/*
 * Holds a parent's width and height as floats, compared by value.
 */
package com.almenix.mightycall.ui.animation

data class ParentMetrics (
    val width: Float,
    val height: Float
)
