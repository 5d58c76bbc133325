/*
 * Renders the home tab of the bottom menu in the same 96 by 56 dp gray shell with rounded top
 * corners as the other tabs. Unlike them, its icon pair and test tag are fixed rather than
 * supplied by the caller. The status flag only picks which home drawable is shown. No tint or
 * label is applied, so each drawable shows in its own colors.
 */
package com.almenix.mightycall.ui.compose.components.bottommenu

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.shape.RoundedCornerShape
import com.almenix.mightycall.R
import com.almenix.mightycall.ui.theme.MightyGray02

@Composable
fun BottomMenuButtonMain(
    status: Boolean,
    onClick: () -> Unit
) {
    Surface(
        shape = RoundedCornerShape(
            topStart = 26.dp,
            topEnd = 26.dp,
            bottomEnd = 0.dp,
            bottomStart = 0.dp
        ),
        color = MightyGray02,
        elevation = 0.dp
    ) {
        // The wrapper is remembered with onClick as its key, so the clickable modifier keeps one
        // lambda instance until the caller passes a different callback.
        val onClick = remember(onClick) { { onClick.invoke() } }
        // The test tag is fixed, so every instance of this button carries the same
        // "id_bottom_menu_main" tag for UI tests.
        Column(
            modifier = Modifier
                .semantics { testTag = "id_bottom_menu_main" }
                .clickable(onClick = onClick)
                .size(96.dp, 56.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Both branches describe the image with the home string, so the announced label is the
            // same whether status is true or false.
            if (status) {
                Image(
                    painter = painterResource(id = R.drawable.ic_bottom_menu_main_on),
                    contentDescription = stringResource(R.string.home)
                )
            } else {
                Image(
                    painter = painterResource(id = R.drawable.ic_bottom_menu_main),
                    contentDescription = stringResource(R.string.home)
                )
            }
        }
    }
}
