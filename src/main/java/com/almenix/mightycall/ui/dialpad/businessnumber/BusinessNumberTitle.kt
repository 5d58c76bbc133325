/*
 * Renders the business number line as a label followed by the number, in primary blue, on one line
 * with an ellipsis.
 */
package com.almenix.mightycall.ui.dialpad.businessnumber

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import com.almenix.mightycall.R
import com.almenix.mightycall.ui.theme.MightyBluePrimary
import com.almenix.mightycall.ui.theme.typographyMain

@Composable
fun BusinessNumberTitle(number: String) {
    // The resource label and the number are joined with one space. For the number "+1 222 333
    // 4567", the text is the label, a space, then that number unchanged.
    Text(
            text = stringResource(R.string.business_number) + " " + number,
            modifier = Modifier.semantics(mergeDescendants = false) {
                testTag = "business_number_title"
            },
            overflow = TextOverflow.Ellipsis, maxLines = 1,
            style = typographyMain.body2.copy(color = MightyBluePrimary, fontSize = 16.sp)
    )
}
