/*
 * Renders an account's subscription summary as an elevated card. The card has a titled header and
 * a divider, then an indented column with optional paid-till and total-price rows, a subscription
 * section heading, the plan price row, an optional plan name line and one row per addon. All data
 * comes from AccountPaidInfo, whose fields are read through .value during composition.
 */
package com.almenix.mightycall.ui.account.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.almenix.mightycall.R
import com.almenix.mightycall.ui.account.AccountAddon
import com.almenix.mightycall.ui.account.AccountPaidInfo
import com.almenix.mightycall.ui.compose.components.cards.ElevationCard
import com.almenix.mightycall.ui.compose.components.cards.RowCard
import com.almenix.mightycall.ui.compose.components.cards.SimpleRowCard
import com.almenix.mightycall.ui.compose.components.titles.TitleWithIcon
import com.almenix.mightycall.ui.compose.styles.TypographyMain
import com.almenix.mightycall.ui.theme.mightyGray03
import com.almenix.mightycall.ui.theme.mightyGray06

/**
 * title is a string resource id passed on to TitleWithIcon. modifier is applied only to the outer
 * card; the inner rows build their own modifiers.
 */
@Composable
fun AccountSubscriptionCard(
    title: Int, paidInfo: AccountPaidInfo, modifier: Modifier
) {
    ElevationCard(
        cardModifier = modifier, insideColumnModifier = Modifier.padding(16.dp)
    ) {
        TitleWithIcon(
            title = title, icon = R.drawable.ic_monthly_sub_info, iconDescription = "Monthly Subscription Icon",
            imageMod = Modifier, textMod = Modifier.padding(start = 16.dp), textColor = MaterialTheme.colors.primary
        )

        Divider(modifier = Modifier.padding(top = 8.dp), color = mightyGray03, thickness = 1.dp)

        Column(
            modifier = Modifier.padding(start = 44.dp, top = 8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Each optional row is gated by its own flag. If the paid-till row is shown but its
            // date is null, it prints an empty text rather than being hidden.
            if (paidInfo.showPaidTillCard.value) {
                SimpleRowCard(title = paidInfo.paidTillTitle.value, text = paidInfo.paidTillDate.value ?: "", modifier = Modifier)
            }

            if (paidInfo.showTotalPriceCard.value) {
                // Prices are printed as a literal dollar sign plus two decimals, so 12.5 becomes
                // "$12.50". String.format without a locale uses the default locale, so the decimal
                // separator can differ.
                RowCard(
                    title = stringResource(id = R.string.account_total_price),
                    text = "$" + String.format("%.2f", paidInfo.totalPrice.value), modifier = Modifier.padding(top = 4.dp)
                )
            }

            Row(
                modifier = Modifier
                    .padding(top = 16.dp)
                    .fillMaxWidth(1F),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    text = stringResource(id = R.string.account_subscription_section_title),
                    style = TypographyMain.body2.copy(color = MaterialTheme.colors.primary, fontWeight = FontWeight.Bold)
                )
            }

            Divider(modifier = Modifier.padding(top = 4.dp), color = mightyGray03, thickness = 1.dp)

            // This row pairs the plan-name label with the plan price; the plan name itself, if
            // any, appears on the line below.
            RowCard(
                title = stringResource(id = R.string.account_plan_name), text = "$" + String.format("%.2f", paidInfo.planPrice.value),
                modifier = Modifier.padding(top = 8.dp)
            )

            // A null name and a blank name (empty or whitespace only) both skip the line, so no
            // empty text is left.
            paidInfo.planName.value?.let {
                if (!it.isBlank()) {
                    Text(text = it, style = TypographyMain.body2.copy(color = mightyGray06))
                }
            }

            AccountAddons(paidInfo.addons.value)
        }
    }
}

@Composable
private fun AccountAddons(list: ArrayList<AccountAddon>?) {
    list?.forEach {
        RowCard(title = it.name, text = "$" + String.format("%.2f", it.price), modifier = Modifier.padding(top = 8.dp))
    }
}
