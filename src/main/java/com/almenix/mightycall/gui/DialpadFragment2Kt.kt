/*
 * File-private string constants for a tag, a category and a screen label.
 */
@file:JvmName("DialpadFragment2Kt")

package com.almenix.mightycall.gui

private const val TAG = "DialPad"
private const val CATEGORY = "UI"
private const val SCREEN = "Phone"
