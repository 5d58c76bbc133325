/*
 * Shows a full-screen rounded gray card with a title, body text, a tappable app icon and a close
 * icon. It holds no state of its own: each tap is passed to the caller's single callback as a
 * WrongAppAction value (CLICK_APP or CLICK_CLOSE), and the caller decides what happens next.
 */
package com.almenix.mightycall.ui.login

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.almenix.mightycall.R
import com.almenix.mightycall.ui.theme.MainTheme
import com.almenix.mightycall.ui.theme.MightyGray01
import com.almenix.mightycall.ui.theme.MightyGray06

/**
 * Wraps the screen in MainTheme and passes an empty handler, so taps in the preview do nothing.
 */
@Preview(showBackground = true)
@Composable
private fun PreviewAccountScreen() {
    MainTheme {
        WrongApp {}
    }
}

@Composable
fun WrongApp(onClick: (WrongAppAction) -> Unit) {
    // The 16 dp padding comes before fillMaxSize, so the card leaves a 16 dp margin inside its
    // parent and fills the rest.
    Surface(
        color = MightyGray01,
        shape = RoundedCornerShape(16.dp),
        modifier = Modifier
            .padding(16.dp)
            .fillMaxSize(1F)
    ) {
        Box(Modifier.fillMaxSize(1F).padding(16.dp), contentAlignment = Alignment.Center) {
            // spacedBy puts exactly 8 dp between each pair of children, top to bottom.
            Column(
                modifier = Modifier.fillMaxSize(1F),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The extra 32 dp on each side narrows the width the title can wrap within.
                Text(
                    text = stringResource(id = R.string.title_wrong_app),
                    style = MaterialTheme.typography.h6.copy(color = MightyGray06),
                    modifier = Modifier.padding(start = 32.dp, end = 32.dp)
                )

                Text(
                    text = stringResource(id = R.string.body_app),
                    style = MaterialTheme.typography.body1.copy(color = MightyGray06)
                )

                // Only the 64 dp icon area responds to taps; ContentScale.Fit keeps the drawable's
                // aspect ratio inside that square.
                Image(painter = painterResource(id = R.drawable.ic_customer_app),
                    contentDescription = null,
                    contentScale = ContentScale.Fit,
                    modifier = Modifier
                        .size(64.dp)
                        .clickable { onClick(WrongAppAction.CLICK_APP) })

                // Padding is applied before clickable, so the 4 dp ring around the close icon is
                // outside its tap area.
                Image(painter = painterResource(id = R.drawable.ic_close),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(4.dp)
                        .clickable { onClick(WrongAppAction.CLICK_CLOSE) })
            }
        }
    }
}
