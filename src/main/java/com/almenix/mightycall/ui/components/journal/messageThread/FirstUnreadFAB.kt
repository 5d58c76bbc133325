package com.almenix.mightycall.ui.components.journal.messageThread

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.almenix.mightycall.R
import com.almenix.mightycall.ui.theme.mightyGray01
import com.almenix.mightycall.ui.theme.mightyGray04

/**
 * Arrow-up button with no content description, so it has no spoken label.
 */
@Composable
fun FirstUnreadFAB(
    onClick: () -> Unit,
) {
    // Padding is applied before size and background, so the gray circle fills only the 24.dp box
    // and not the 32.dp end and 24.dp bottom margins.
    IconButton(
        onClick = { onClick() },
        modifier = Modifier
            .padding(end = 32.dp, bottom = 24.dp)
            .size(24.dp).height(24.dp).background(mightyGray04, shape = CircleShape),
        content = {
            Icon(painter = painterResource(id = R.drawable.ic_arrow_up),
                contentDescription = null,
                tint = mightyGray01)
        }
    )
}
