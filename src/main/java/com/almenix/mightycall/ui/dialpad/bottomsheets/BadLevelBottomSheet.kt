/*
 * Shows a bottom sheet body with a grip, a bold centred title, a justified grey message, an image
 * and a full-width button whose press calls onAction. The Column stacks these with 16dp gaps and
 * centres each one horizontally. The texts fill the width, so the centring shows only on the grip
 * and the image. The composable holds no state; the caller decides what a press does.
 */
package com.almenix.mightycall.ui.dialpad.bottomsheets

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.almenix.mightycall.R
import com.almenix.mightycall.ui.theme.MightyBluePrimary
import com.almenix.mightycall.ui.theme.MightyGray04

@Composable
fun BadLevelBottomSheet(
    onAction: () -> Unit
) {
    // spacedBy puts 16dp only between children, not above the grip or below the button, so the
    // button's own bottom padding supplies the final gap.
    Column(
        Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        BottomSheetGrip()

        Text(
            text = stringResource(R.string.bad_level_bottomsheet_title),
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 0.dp),
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.h6.copy(fontWeight = FontWeight.Bold),
        )
        // The single positional argument to copy sets the colour, keeping body1's size and weight.
        Text(
            text = stringResource(R.string.bad_level_bottomsheet_text),
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 0.dp),
            textAlign = TextAlign.Justify,
            style = MaterialTheme.typography.body1.copy(MightyGray04),
        )
        // With a null contentDescription, accessibility services treat the image as decorative.
        Image(
            painter = painterResource(id = R.drawable.ic_call_button),
            contentDescription = null
        )
        // Padding comes before fillMaxWidth, so the button spans the parent width minus 32dp of
        // side margins.
        Button(
            onClick = { onAction() },
            modifier = Modifier
                .padding(start = 16.dp, end = 16.dp, bottom = 16.dp)
                .fillMaxWidth(),
            shape = RoundedCornerShape(8.dp),
            colors = ButtonDefaults.buttonColors(backgroundColor = MightyBluePrimary),
        ) {

        }
    }
}

/**
 * A no-op onAction lets the sheet render in the preview without a caller.
 */
@Preview(showBackground = true, showSystemUi = true)
@Composable
fun BadLevelBottomSheetPreview() {
    BadLevelBottomSheet(
        onAction = {}
    )
}
