/*
 * Draws the success icon with 8 dp padding on every side. The null contentDescription marks it as
 * decorative for accessibility services.
 */
package com.almenix.mightycall.ui.permissions

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.almenix.mightycall.R

@Composable
fun PermissionGranted() {
    Image(
        painter = painterResource(id = R.drawable.ic_success),
        contentDescription = null,
        modifier = Modifier.padding(8.dp))
}
