/*
 * Declares a file-private log tag for the bottom menu component.
 */
package com.almenix.mightycall.gui.components

private const val TAG = "BottomMenuComp"
