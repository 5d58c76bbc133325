/*
 * Receives taps on contact history cards from the adapter.
 */
package com.almenix.mightycall.gui.contacts

import android.view.View

interface ContactHistoryEventListener {
  fun onHistoryCardClicked(view: View)
}
