/*
 * Tracks whether the soft keyboard is open by checking, on every global layout pass, how much of
 * the root view lies below the visible window frame. It exposes the result as Compose state, so
 * readers recompose when it flips.
 */
package com.almenix.mightycall.ui.compose.components

import android.graphics.Rect
import android.view.ViewTreeObserver
import androidx.compose.runtime.State
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalView

@Composable
fun keyboardAsState(): State<ImeState> {
  val keyboardState = remember { mutableStateOf(ImeState.Closed) }
  val view = LocalView.current
  // Keyed on the view, so a new view gets a fresh listener and the old one is removed in
  // onDispose.
  DisposableEffect(view, {
    val listener = ViewTreeObserver.OnGlobalLayoutListener {
      val r = Rect()
      view.getWindowVisibleDisplayFrame(r)
      val screenHeight = view.rootView.height
      // Example: a root height of 2000 and a frame bottom of 1200 give 800 > 300, so Opened. A
      // frame bottom of 1950 gives 50, so Closed.
      val keypadHeight = screenHeight - r.bottom
      // The keyboard counts as open when it covers more than 15% of the root view.
      keyboardState.value = if(keypadHeight > screenHeight * 0.15) {
        ImeState.Opened
      } else {
        ImeState.Closed
      }

    }
    view.viewTreeObserver.addOnGlobalLayoutListener(listener)
    onDispose {
      view.viewTreeObserver.removeOnGlobalLayoutListener(listener)
    }
  })
  return keyboardState
}
