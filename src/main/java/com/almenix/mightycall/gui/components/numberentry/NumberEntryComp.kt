package com.almenix.mightycall.gui.components.numberentry

/**
 * Tag string for log output from this file.
 */
private const val TAG = "NumberEntryComp"
