/*
 * Shows a business number's tag as a single-line green chip that UI tests can find by its test
 * tag. Text longer than the width the parent allows is cut off with an ellipsis.
 */
package com.almenix.mightycall.ui.dialpad.businessnumber

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.almenix.mightycall.ui.theme.MightyGray01
import com.almenix.mightycall.ui.theme.FreshGreen
import com.almenix.mightycall.ui.theme.typographyMain

@Composable
fun BusinessNumberTag(tag: String) {
    // Modifier order matters here. The first padding adds a 6 dp gap outside the green background.
    // The second padding sits inside the background and spaces the text from the chip's edges, 8
    // dp on the sides and 1 dp above and below.
    Text(
            text = tag,
            modifier = Modifier
                    .semantics(mergeDescendants = false) {
                        testTag = "business_number_tag"
                    }
                    .padding(top = 6.dp)
                    .background(color = FreshGreen, shape = RoundedCornerShape(2.dp))
                    .padding(start = 8.dp, top = 1.dp, end = 8.dp, bottom = 1.dp),
            overflow = TextOverflow.Ellipsis, maxLines = 1,
            style = typographyMain.caption.copy(color = MightyGray01, fontSize = 12.sp)
    )
}
