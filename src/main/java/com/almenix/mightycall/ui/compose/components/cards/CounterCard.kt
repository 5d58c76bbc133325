/*
 * Shows a usage counter: a header row with a gray title on the left and a formatted
 * used-of-available count on the right, with a progress bar below filled by the used share. Both
 * texts come from string resources, so only the two amounts vary at runtime.
 */
package com.almenix.mightycall.ui.compose.components.cards

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.almenix.mightycall.ui.compose.components.progressbars.LinearRoundedProgressBar
import com.almenix.mightycall.ui.compose.styles.typographyMain
import com.almenix.mightycall.ui.theme.mightyGray06

private const val TAG = "CounterCard"

@Composable
fun CounterCard(
    @StringRes title: Int,
    @StringRes counter: Int,
    usedAmount: Int,
    availableAmount: Int,
    modifier: Modifier
){
    // The caller's modifier goes on the outer column and is then widened to full width, so any
    // padding the caller passes wraps both the header and the bar.
    Column(modifier = modifier.fillMaxWidth()){
        // SpaceBetween pushes the title to the left edge and the counter to the right edge.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Text(
                text = stringResource(title),
                style = typographyMain.body1.copy(color = mightyGray06)
            )
            // The counter resource is formatted with usedAmount first and availableAmount second,
            // so its placeholders must take two integers in that order.
            Text(
                text = stringResource(counter, usedAmount, availableAmount),
                style = typographyMain.body1.copy(color = MaterialTheme.colors.onSurface)
            )
        }

        // For example, 3 used of 10 available gives 0.3. With 0 available, the division would give
        // NaN or Infinity, so the guard passes 0f instead.
        LinearRoundedProgressBar(
            // no progress when nothing is available
            progress = if (availableAmount > 0) usedAmount.toFloat() / availableAmount else 0f,
            modifier = Modifier.padding(top = 23.dp)
        )
    }
}
