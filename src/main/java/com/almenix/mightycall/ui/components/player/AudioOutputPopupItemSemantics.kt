/*
 * Forwards its receiver to w_2.f along with the fixed string "checkmark".
 */
package com.almenix.mightycall.ui.components.player

import P0.A_2
import P0.w_2

internal object AudioOutputPopupItemSemantics: (A_2)->Unit {
    override fun invoke(semanticsReceiver: A_2) {
        w_2.f(semanticsReceiver, "checkmark")
    }
}
