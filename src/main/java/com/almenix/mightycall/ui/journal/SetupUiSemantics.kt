/*
 * Semantics block for the root Surface that hands its receiver to x_2.a.
 */
package com.almenix.mightycall.ui.journal

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import P0.x_2

internal object SetupUiSemantics : (SemanticsPropertyReceiver) -> Unit {
	override fun invoke(semantics: SemanticsPropertyReceiver) {
		x_2.a(semantics)
	}

}
