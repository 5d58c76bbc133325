/*
 * Draws a bottom sheet for choosing how calls are placed: internet, mixed or SIM.
 * CallMethodBottomSheet stacks a title and three CallMethod rows. Each row is marked selected when
 * its code equals currentMethod, and its click forwards one CallMethodAction. The sheet keeps no
 * selection state of its own, so the caller must pass a new currentMethod for the check mark to
 * move after onAction fires.
 */
package com.almenix.mightycall.ui.dialpad.bottomsheets

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.almenix.mightycall.R
import com.almenix.mightycall.ui.theme.mightyGray04

/**
 * Passes code "2", so only the internet row shows the check mark; the empty onAction makes clicks
 * do nothing here.
 */
@Preview
@Composable
fun CallMethodBottomSheetPreview() {
    CallMethodBottomSheet(
        currentMethod = "2",
        onAction = { }
    )
}

/**
 * Selection is an exact string match against "2", "0" and "1", so any other value leaves every row
 * unchecked. Tapping a row reports its action even when that row is already selected.
 */
@Composable
fun CallMethodBottomSheet(
    currentMethod: String,
    onAction: (CallMethodAction) -> Unit
) {
    // The 16 dp spacing applies between every child, so dividers also sit 16 dp away from the
    // rows.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, end = 16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        BottomSheetGrip()

        Text(
            modifier = Modifier.fillMaxWidth(),
            text = stringResource(R.string.call_back_using),
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.h6.copy(
                fontWeight = FontWeight.Normal
            ),
        )

        // Method codes: "2" internet, "0" mixed, "1" SIM
        CallMethod(
            text = stringResource(R.string.internet_call),
            description = stringResource(R.string.no_gsm_credit),
            image = painterResource(R.drawable.ic_call_method_internet),
            selected = currentMethod == "2",
            onClick = { onAction(CallMethodAction.IP) }
        )

        // Dividers go only between options, with none above the first row or below the last.
        Divider()

        CallMethod(
            text = stringResource(R.string.mixed_call),
            description = stringResource(R.string.when_pressing_call),
            image = painterResource(R.drawable.ic_call_method_mixed),
            selected = currentMethod == "0",
            onClick = { onAction(CallMethodAction.MIXED) }
        )

        Divider()

        CallMethod(
            text = stringResource(R.string.regular_call),
            description = stringResource(R.string.gsm_credit),
            image = painterResource(R.drawable.ic_call_method_gsm),
            selected = currentMethod == "1",
            onClick = { onAction(CallMethodAction.SIM) }
        )

        // Added to the 16 dp column spacing, this leaves 24 dp below the last row.
        Spacer(Modifier.height(8.dp))
    }
}

/**
 * One option row whose full width is clickable. The title, description and icon sit in a left
 * column, and a check mark appears on the right only when selected.
 */
@Composable
private fun CallMethod(
    text: String,
    description: String,
    image: Painter,
    selected: Boolean,
    onClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onClick() },
        horizontalArrangement = Arrangement.SpaceAround,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weight 10 against the check mark's weight 1 gives this column about 10/11 of the row
        // when selected. When unselected it is the only weighted child and fills the row.
        Column(
            modifier = Modifier
                .weight(10f),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = text,
                style = MaterialTheme.typography.subtitle1.copy(
                    fontSize = 16.sp,
                ),
                textAlign = TextAlign.Justify
            )

            Text(
                text = description,
                style = MaterialTheme.typography.body2.copy(
                    color = mightyGray04,
                    fontSize = 14.sp,
                ),
                textAlign = TextAlign.Justify
            )

            // The icon is laid out under the description inside the text column, not as a separate
            // row child.
            Column {
                // Reuses the option title as the description, so accessibility services read the
                // icon as the option name.
                Image(
                    painter = image,
                    contentDescription = text
                )
            }
        }

        // When unselected the check is left out of the layout entirely rather than hidden.
        if (selected) {
            // A null contentDescription marks the check as decorative, so this image does not
            // announce the selected state.
            Image(
                modifier = Modifier
                    .padding(start = 8.dp)
                    .weight(1f)
                    .widthIn(min = 24.dp),
                painter = painterResource(R.drawable.ic_check_circle_customer),
                contentDescription = null
            )
        }
    }
}
