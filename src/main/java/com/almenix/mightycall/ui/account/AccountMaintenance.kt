/*
 * Draws a pink-bordered notice card with a light-bulb heads-up header and a paragraph in which the
 * word "message" and the support phone number can be tapped. The paragraph is an annotated string
 * where each tappable span is wrapped in a string annotation tagged "message" or "phone". The
 * click handler looks up those tags at the tapped character offset and reports the matching
 * AccountMaintenanceAction through onClick. appName and supportPhone are inserted into the text
 * exactly as given. Two previews render the card in night and light modes with sample values.
 */
package com.almenix.mightycall.ui.account

import android.content.res.Configuration
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.almenix.mightycall.R
import com.almenix.mightycall.ui.compose.styles.roboto
import com.almenix.mightycall.ui.theme.MainTheme
import com.almenix.mightycall.ui.theme.mightyGray06
import com.almenix.mightycall.ui.theme.mightyPink

@Composable
fun AccountMaintenance(appName: String, supportPhone: String, onClick: (action: AccountMaintenanceAction) -> Unit) {
    // Padding comes before the border in the modifier chain, so the border is drawn inside an 8dp
    // margin on each side and a 16dp margin on top, with no margin below.
    Column(modifier = Modifier
        .fillMaxWidth(1f)
        .padding(8.dp,16.dp,8.dp,0.dp)
        .border(width = 1.dp, color = mightyPink, shape = RoundedCornerShape(8.dp)),
        verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start ) {
        Row (modifier = Modifier.padding(16.dp, 12.dp, 16.dp, 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically) {
            // The 2dp top padding moves the icon down relative to the vertically centred heading
            // text, and the null contentDescription keeps accessibility services from announcing
            // it.
            Image(painter = painterResource(R.drawable.ic_light_bulb),
                    modifier = Modifier.padding(top = 2.dp),
                    contentDescription = null)

            Text(text = stringResource(R.string.heads_up),
                    modifier = Modifier.padding(8.dp,0.dp,0.dp,0.dp),
                    style = MaterialTheme.typography.body1.copy(color = mightyPink))
        }

        val textStyleNormal = SpanStyle(
                color = mightyGray06,
                fontSize = 14.sp,
                fontWeight = FontWeight.Normal,
                fontFamily = roboto
        )

        // Differs from the normal style only in font weight, and the bold weight marks the two
        // tappable spans.
        val textStyleBold = SpanStyle(
                color = mightyGray06,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = roboto
        )

        val annotatedString = buildAnnotatedString {
            withStyle(style = textStyleNormal)
            { append("We'll be back with a new, refreshed summary of your account soon! As always, you can drop us a ") }
            // Taps are matched only by tag, so the annotation value itself is never read.
            pushStringAnnotation(tag = "message", annotation = "message")
            withStyle(style = textStyleBold)
            { append("message") }
            // Ends the annotation, so the text after "message" carries no tag and does not respond
            // to taps.
            pop()
            withStyle(style = textStyleNormal)
            { append(" or give us a call at ") }
            pushStringAnnotation(tag = "phone", annotation = "phone")
            withStyle(style = textStyleBold)
            { append(supportPhone) }
            pop()
            withStyle(style = textStyleNormal)
            { append(" if you need a hand with your $appName account & plan.") }
        }

        // Reports the action of whichever tagged span was tapped
        ClickableText(text = annotatedString, modifier = Modifier.padding(16.dp, 0.dp, 16.dp, 12.dp), onClick = {
            annotatedString.getStringAnnotations(tag = "phone", start = it, end = it).forEach {
                // Each tag is pushed only once and the two tagged spans do not overlap, so a
                // single tap produces at most one callback.
                onClick(AccountMaintenanceAction.PHONE)
            }
            annotatedString.getStringAnnotations(tag = "message", start = it, end = it).forEach {
                onClick(AccountMaintenanceAction.MESSAGE)
            }
        })
    }
}


@Preview(name = "Night mode", showBackground = true, uiMode = Configuration.UI_MODE_NIGHT_YES)
@Preview("light mode")
@Composable
private fun PreviewAccountMaintenance() {
    MainTheme {
        AccountMaintenance("DemoApp", "800-555-0199") {}
    }
}
