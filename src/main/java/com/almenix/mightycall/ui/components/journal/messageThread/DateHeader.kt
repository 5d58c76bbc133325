package com.almenix.mightycall.ui.components.journal.messageThread

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.almenix.mightycall.ui.theme.mightyGray01
import com.almenix.mightycall.ui.theme.mightyGray03

/**
 * Emits three sibling nodes into the caller's layout rather than one wrapper.
 */
@Composable
fun DateHeader(date: String) {
    Spacer(modifier = Modifier.height(4.dp))
    Column(
        modifier = Modifier.fillMaxWidth(1f),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Background comes before padding, so the rounded pill covers the text plus 8.dp on each
        // side and 4.dp above and below.
        Text(
            modifier = Modifier
                .background(mightyGray03, shape = RoundedCornerShape(16.dp))
                .padding(start = 8.dp, top = 4.dp, end = 8.dp, bottom = 4.dp),
            text = date,
            color = mightyGray01
        )
    }
    Spacer(modifier = Modifier.height(16.dp))
}
