/*
 * Shows a pink-bordered payment alarm card: an icon title followed by a sentence counting the days
 * left. The sentence is built from a two-part string array, with the pluralized day count in bold
 * between the two parts. Composing the card also sets AccountState.showAccountIconDot to false.
 */
package com.almenix.mightycall.ui.account.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.almenix.mightycall.R
import com.almenix.mightycall.ui.account.AccountState
import com.almenix.mightycall.ui.compose.components.titles.TitleWithIcon
import com.almenix.mightycall.ui.theme.MightyGray06
import com.almenix.mightycall.ui.theme.MightyPink

/**
 * Builds one annotated text from three spans that share colour and size and differ only in weight.
 * Array item 0, then the plural, then array item 1. With quantity 3, the bold middle is the
 * number_of_days plural chosen for 3. The array must have at least two items, or indexing it
 * throws.
 */
@Composable
private fun AccountAttentionCardMessageTextWithMultipleStyles(stringArray: Int, quantity: Int) {
    val resources = LocalContext.current.resources
    val mightyGray06 = MightyGray06
    val text = buildAnnotatedString {
        withStyle(style = SpanStyle(color = mightyGray06, fontSize = 16.sp, fontWeight = FontWeight.Normal)) {
            append(stringArrayResource(stringArray)[0])
        }
        withStyle(style = SpanStyle(color = mightyGray06, fontSize = 16.sp, fontWeight = FontWeight.Bold)) {
            // quantity is passed twice: once to pick the plural form, and once as the format
            // argument that puts the number into the text.
            append(resources.getQuantityString(R.plurals.number_of_days, quantity, quantity))
        }
        withStyle(style = SpanStyle(color = mightyGray06, fontSize = 16.sp, fontWeight = FontWeight.Normal)) {
            append(stringArrayResource(stringArray)[1])
        }
    }
    Text(text = text)
}

@Composable
fun AccountPaymentAlarmCard(beforeSubscriptionCloseDays: Int, modifier: Modifier) {

    // This assignment runs in the composable body, so it happens again on every recomposition of
    // this card.
    AccountState.showAccountIconDot = false
    val mightyPink = MightyPink
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(10.dp),
        border = BorderStroke(1.dp, mightyPink)
    ) {
        Column(
            modifier = Modifier.padding(start = 16.dp, top = 16.dp, end = 16.dp).fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            // The title uses the same MightyPink as the border, so the icon text and the outline
            // match.
            TitleWithIcon(R.string.payment_alarm, R.drawable.ic_payment_alarm_dot, "Payment alarm icon", Modifier.padding(top = 2.dp), Modifier.padding(start = 8.dp), MightyPink)

            // beforeSubscriptionCloseDays is passed as the plural quantity, and the
            // payment_alarm_message array supplies the text before and after it.
            AccountAttentionCardMessageTextWithMultipleStyles(R.array.payment_alarm_message, beforeSubscriptionCloseDays)

        }
    }

}
