/*
 * Host for DialerComp that receives key presses by character and supplies the screen size used to
 * size the keys.
 */
package com.almenix.mightycall.gui.components

import android.graphics.Point

interface OnDialerListener {

    fun onDialerClicked(key: Char)
    fun onDialerLongClicked(key: Char)
    fun getScreenSize(): Point
}
