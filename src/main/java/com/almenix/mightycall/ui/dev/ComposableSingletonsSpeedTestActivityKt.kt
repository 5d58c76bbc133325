/*
 * Holds a shared composable lambda that draws the "Perform test" label in MightyGray01 with the
 * body1 typography, for use inside a RowScope such as a button's content.
 */
package com.almenix.mightycall.ui.dev

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import com.almenix.mightycall.ui.theme.MightyGray01

object ComposableSingletonsSpeedTestActivityKt {
    // Label of the speed test button
    internal val performTestLabel: @Composable RowScope.() -> Unit = {
        Text("Perform test", color = MightyGray01, style = MaterialTheme.typography.body1)
    }
}
