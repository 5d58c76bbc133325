/*
 * Draws the app's top bar as a Material TopAppBar whose title slot holds a row: an optional back
 * button, then the title text. Whether onClick is passed decides if the back button appears. The
 * bar's shadow and elevation both come from dimension resources.
 */
package com.almenix.mightycall.ui.compose.components.appbars

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.almenix.mightycall.R
import com.almenix.mightycall.ui.theme.MightyGray01
import com.almenix.mightycall.ui.theme.MightyGray06
import com.almenix.mightycall.ui.theme.ToolbarBackButton
import com.almenix.mightycall.ui.theme.TypographyMain

@Composable
fun TopBar(
    title: String,
    onClick: (() -> Unit)? = null
) {
    TopAppBar(
        title = {
            Row {
                // The back button is drawn only when onClick is non-null. With the default null
                // the row holds just the title, which keeps its 16dp start padding either way.
                onClick?.let {
                    // The wrapper is remembered with onClick as its key, so the button gets the
                    // same lambda instance across recompositions until a different onClick is
                    // passed.
                    val onClick = remember(onClick) { { onClick.invoke() } }
                    ToolbarBackButton(onClick)
                }
                // UI tests can find the title through the "appbar_title" test tag, and the 12dp
                // top padding moves the text down inside the title slot.
                Text(
                    text = title,
                    modifier = Modifier
                        .semantics { testTag = "appbar_title" }
                        .padding(start = 16.dp, top = 12.dp),
                    style = TypographyMain.h6.copy(
                        color = MightyGray06,
                        fontWeight = FontWeight.Medium
                    )
                )
            }
        },
        modifier = Modifier.shadow(dimensionResource(id = R.dimen.shadow_toolbar)),
        backgroundColor = MightyGray01,
        elevation = dimensionResource(id = R.dimen.elevation_toolbar)
    )
}
