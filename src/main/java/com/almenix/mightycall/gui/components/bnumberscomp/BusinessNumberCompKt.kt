/*
 * Holds a file-private tag string named after the business number component.
 */
package com.almenix.mightycall.gui.components.bnumberscomp

private const val TAG = "BNumberComp"
