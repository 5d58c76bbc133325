/*
 * Renders one tab of the bottom menu: a 96 by 56 dp clickable column on a gray surface with its
 * top corners rounded by 26 dp and its bottom corners square. The caller supplies the icon, label,
 * selection state and test tag. The selected flag alone switches between a blue icon with a label
 * under it and a gray icon with no label.
 */
package com.almenix.mightycall.ui.compose.components.bottommenu

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.shape.RoundedCornerShape
import com.almenix.mightycall.ui.theme.MightyBluePrimary
import com.almenix.mightycall.ui.theme.MightyGray02
import com.almenix.mightycall.ui.theme.MightyGray03

@Composable
fun BottomMenuButton(
    imageId: Int,
    text: String,
    selected: Boolean,
    layoutId: String,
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
        // The wrapper is remembered with onClick as its key, so clickable gets a stable lambda
        // across recompositions, and a new onClick yields a new wrapper.
        val onClick = remember(onClick) { { onClick.invoke() } }
        // The test tag and click handling cover the whole 96 by 56 dp column, so a tap anywhere on
        // the tab fires onClick, not only a tap on the icon.
        Column(
            modifier = Modifier
                .semantics { testTag = layoutId }
                .clickable(onClick = onClick)
                .size(96.dp, 56.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // When selected, the icon and label both use the primary blue, and the label sits 2dp
            // below the icon in overline style at 10sp.
            if (selected) {
                Icon(
                    painter = painterResource(id = imageId),
                    contentDescription = text,
                    tint = MightyBluePrimary
                )
                Text(
                    text = text,
                    modifier = Modifier.padding(top = 2.dp),
                    style = MaterialTheme.typography.overline.copy(
                        color = MightyBluePrimary,
                        fontSize = 10.sp
                    )
                )
            } else {
                // When unselected, only a gray icon shows. The text still serves as the icon's
                // content description, so accessibility services still get the label.
                Icon(
                    painter = painterResource(id = imageId),
                    contentDescription = text,
                    tint = MightyGray03
                )
            }
        }
    }
}
