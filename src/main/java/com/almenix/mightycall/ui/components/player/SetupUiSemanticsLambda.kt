/*
 * Passes each semantics receiver it gets straight to x_2.a.
 */
package com.almenix.mightycall.ui.components.player

import P0.A_2
import P0.x_2

internal object SetupUiSemanticsLambda : (A_2) -> Unit {
    override fun invoke(semanticsReceiver: A_2) {
        x_2.a(semanticsReceiver)
    }
}
