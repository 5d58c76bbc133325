/*
 * Draws an elevated card with a titled header, a divider, the account balance shown as a dollar
 * amount, and a purchase button. The card does no work of its own on purchase: a tap on the button
 * calls the caller's onClick.
 */
package com.almenix.mightycall.ui.account.components

import android.annotation.SuppressLint
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.almenix.mightycall.R
import com.almenix.mightycall.ui.compose.components.buttons.ActionButton
import com.almenix.mightycall.ui.compose.components.cards.ElevationCard
import com.almenix.mightycall.ui.compose.components.cards.RowCard
import com.almenix.mightycall.ui.compose.components.titles.TitleWithIcon
import com.almenix.mightycall.ui.theme.MightyGray03

@SuppressLint("StringFormatInvalid")
@Composable
fun AccountExtrasCard(balance: Double, onClick: () -> Unit, modifier: Modifier) {
    ElevationCard(
        modifier,
        Modifier.padding(16.dp)
    ) {

        TitleWithIcon(R.string.extras, R.drawable.ic_account_extras, "Account Extras Icon", Modifier, Modifier.padding(start = 16.dp), MaterialTheme.colors.primary)

        val mightyGray03 = MightyGray03
        Divider(Modifier.padding(top = 8.dp), mightyGray03, 1.dp)

        // The 44dp start padding indents the balance row under the header. The balance is
        // formatted with the default locale and two decimals, so 12.5 shows as "$12.50", or
        // "$12,50" in locales that use a decimal comma.
        Column(modifier = Modifier.padding(start = 44.dp, top = 8.dp)) {
            RowCard(
                stringResource(R.string.balance),
                "$${String.format("%.2f", balance)}",
                Modifier.padding(top = 4.dp)
            )
        }

        // onClick is passed to the button unchanged, so the caller decides what a purchase does.
        ActionButton(R.string.purchase_extras, onClick, Modifier.padding(top = 24.dp))
    }
}
