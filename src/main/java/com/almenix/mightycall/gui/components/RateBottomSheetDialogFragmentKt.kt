/*
 * Holds only a file-private log tag constant.
 */
package com.almenix.mightycall.gui.components

private const val TAG = "BottomSheetDialog"
