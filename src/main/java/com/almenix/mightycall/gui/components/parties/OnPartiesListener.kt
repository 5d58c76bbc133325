/*
 * Callbacks PartiesComponent fires for its end-consult button and for taps on its participant
 * line.
 */
package com.almenix.mightycall.gui.components.parties

import android.view.View

interface OnPartiesListener {
    fun onEndConsultButtonClicked()

    fun onPartiesLineTaped(view: View)
}
