package com.almenix.mightycall.ui.dialpad.keypad

import androidx.annotation.DrawableRes
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.unit.dp

/**
 * A command beside the dial button: a tap reports false, a long press true (e.g. clear the whole
 * number instead of one character). description is the button's test tag.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun KeypadButtonCommand(
    @DrawableRes id: Int,
    description: String,
    onClick: (Boolean) -> Unit,
) {
    Image(
        painter = painterResource(id),
        contentDescription = null,
        modifier = Modifier
            .semantics { testTag = description }
            .size(36.dp)
            .combinedClickable(
                onLongClick = { onClick(true) },
                onClick = { onClick(false) },
            ),
    )
}
