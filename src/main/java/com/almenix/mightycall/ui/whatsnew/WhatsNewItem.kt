/*
 * Renders one WhatsNewData entry as a vertical stack: a date caption, a title, body text, and then
 * an image with an optional button laid over its bottom-right corner. Each id is resolved through
 * Compose resource lookups, so each must name an existing string or drawable resource. The button
 * appears only when buttonTitleId is non-null, and pressing it calls the caller's onClick.
 */
package com.almenix.mightycall.ui.whatsnew

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.almenix.mightycall.ui.theme.mightyGray01
import com.almenix.mightycall.ui.theme.mightyGray04
import com.almenix.mightycall.ui.theme.mightyGray06
import com.almenix.mightycall.ui.theme.typographyMain

/**
 * The caller decides what a button press does; this function only passes onClick on to the button.
 */
@Composable
fun WhatsNewItem(data: WhatsNewData, onClick: () -> Unit) {
    Column(
        modifier = Modifier
    ) {
        Text(
            text = stringResource(id = data.dateId),
            style = typographyMain.caption.copy(
                color = mightyGray04
            )
        )
        Text(
            text = stringResource(id = data.titleId),
            style = typographyMain.h6.copy(
                color = mightyGray06
            ),
            modifier = Modifier
                .padding(top = 16.dp)
        )
        Text(
            text = stringResource(id = data.textId),
            style = typographyMain.subtitle1.copy(
                color = mightyGray06
            ),
            modifier = Modifier
                .padding(top = 16.dp)
        )
        // Box stacks the button on top of the image rather than below it, so the button's
        // alignment is measured against the image's bounds.
        Box(
            modifier = Modifier
        ) {
            // A null contentDescription marks the image as decorative for accessibility services,
            // and FillWidth scales it to the column width while keeping its aspect ratio.
            Image(
                painter = painterResource(id = data.imageId),
                contentDescription = null,
                modifier = Modifier.padding(top = 16.dp).fillMaxWidth(),
                contentScale = ContentScale.FillWidth
            )
            // When buttonTitleId is null, no button is drawn and only the image remains.
            data.buttonTitleId?.let { btnTitleId ->
                Button(
                    onClick = onClick,
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .padding(end = 28.dp, bottom = 24.dp)
                ) {
                    // The colour comes from the theme, and the font size is fixed at 16sp whatever
                    // size body1 defines.
                    Text(
                        text = stringResource(id = btnTitleId),
                        style = MaterialTheme.typography.body1.copy(
                            color = mightyGray01,
                            fontSize = 16.sp
                        )
                    )
                }
            }
        }
    }
}
