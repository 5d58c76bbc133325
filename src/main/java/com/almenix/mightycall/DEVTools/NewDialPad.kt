package com.almenix.mightycall.DEVTools

/**
 * These labels are private to this file.
 */
private const val TAG = "DialPad"

private const val SCREEN = "Phone"
private const val CATEGORY = "UI"
