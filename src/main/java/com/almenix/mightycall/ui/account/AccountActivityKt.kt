/*
 * Renders the account screen as a scrollable, pull-to-refresh column whose content comes entirely
 * from AccountViewModel flows. Each flow is collected into Compose State, so a new emission
 * recomposes whatever reads it. When accountMaintenance is true, a maintenance panel with message
 * and phone actions replaces everything else. Otherwise up to four cards appear, each gated by its
 * own boolean flow. Pulling calls model.refresh(), and the indicator follows the model's
 * isRefreshing flow, not local state.
 */
@file:JvmName("AccountActivityKt")

package com.almenix.mightycall.ui.account

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Scaffold
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.almenix.mightycall.R
import com.almenix.mightycall.configuration.ConfigurationManager
import com.almenix.mightycall.configuration.PolicyManager
import com.almenix.mightycall.notifications.NotificationInternalHelper
import com.almenix.mightycall.routing.Router
import com.almenix.mightycall.util.HelpScoutHelper
import com.almenix.mightycall.ui.account.components.AccountExtrasCard
import com.almenix.mightycall.ui.account.components.AccountInfoCard
import com.almenix.mightycall.ui.account.components.AccountPaymentAlarmCard
import com.almenix.mightycall.ui.account.components.AccountSubscriptionCard
import com.almenix.mightycall.ui.compose.components.appbars.TopBar
import com.almenix.mightycall.ui.theme.MainTheme
import com.almenix.mightycall.ui.theme.MightyBluePrimary

/**
 * The activity may be null; the maintenance actions then open chat or dial without finishing
 * anything. onButtonClick is passed straight to the top bar.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun ComposeAccount(
    activity: AccountActivity?,
    model: AccountViewModel,
    onButtonClick: (() -> Unit)?
) {
    val isRefreshing = model.isRefreshing.collectAsState()
    // The spinner is driven only by isRefreshing, so the model must set it back to false after
    // refresh() or the indicator keeps showing.
    val pullRefreshState = rememberPullRefreshState(isRefreshing.value, { model.refresh() })

    Scaffold(
        topBar = {
            TopBar(stringResource(R.string.account), onButtonClick)
        }
    ) { paddingValues ->
        Box(
            modifier = Modifier
                .pullRefresh(pullRefreshState)
                .fillMaxSize()
        ) {
            // Scaffold padding comes after verticalScroll, so it sits inside the scrolled content
            // and scrolls away with the first card.
            Column(
                modifier = Modifier
                    .verticalScroll(rememberScrollState())
                    .padding(paddingValues)
                    .fillMaxSize()
            ) {
                val error = model.networkError.collectAsState()
                val accountMaintenance = model.accountMaintenance.collectAsState()

                // This runs as an effect keyed on the error, so it fires once each time
                // networkError changes to a new non-null value.
                val context = LocalContext.current
                val networkError = error.value
                LaunchedEffect(networkError) {
                    networkError?.let {
                        NotificationInternalHelper.showNetworkError(
                            context,
                            it
                        )
                    }
                }

                if (accountMaintenance.value) {
                    val supportPhone = ConfigurationManager.supportPhone
                    val appName = PolicyManager.appName
                    // If PolicyManager.appName is null in maintenance mode, nothing is drawn in
                    // the column; only the top bar and refresh indicator remain.
                    if (appName != null) {
                        AccountMaintenance(appName, supportPhone) {
                            // Each action first checks its ConfigurationManager availability flag.
                            // If the flag is false, the tap does nothing. Otherwise the activity
                            // is finished before chat opens or the call starts. Any other action
                            // value is ignored.
                            when (it) {
                                AccountMaintenanceAction.MESSAGE -> {
                                    if (ConfigurationManager.supportIsSupportChatAvailable) {
                                        activity?.finish()
                                        HelpScoutHelper().open()
                                    }
                                }
                                AccountMaintenanceAction.PHONE -> {
                                    if (ConfigurationManager.isCallToSupportAvailable) {
                                        activity?.finish()
                                        // This uses the supportPhone read during composition, the
                                        // same number shown by AccountMaintenance.
                                        Router.makeCall(supportPhone)
                                    }
                                }
                                else -> {}
                            }
                        }
                    }
                } else {
                    // All card flows are collected whether or not their cards are shown, so a card
                    // has current values as soon as its flag turns true.
                    val showAccountInfoViewModel = model.showAccountInfoCard.collectAsState()
                    // The three States are passed unread, so their values are read inside
                    // AccountInfoCard rather than here.
                    val minutesViewModel = AccountMinutes(
                        model.showMinutesCard.collectAsState(),
                        model.minutesUsedAmount.collectAsState(),
                        model.minutesAvailableAmount.collectAsState()
                    )
                    val textMessagesViewModel = AccountTextMessages(
                        model.showTextMessagesCard.collectAsState(),
                        model.smsUsedAmount.collectAsState(),
                        model.smsAvailableAmount.collectAsState()
                    )
                    val mmsViewModel = AccountMMS(
                        model.showMMSCard.collectAsState(),
                        model.mmsUsedAmount.collectAsState(),
                        model.mmsAvailableAmount.collectAsState()
                    )
                    val paymentAlarmViewModel = model.showPaymentAlarmCard.collectAsState()
                    val beforeSubscriptionCloseDays = model.beforeSubscriptionCloseDays.collectAsState()
                    val accountSubscriptionViewModel =
                        model.showAccountSubscriptionCard.collectAsState()
                    val subscriptionTitle = model.subscriptionTitle.collectAsState()
                    // Bundles the eight States behind the paid-till and total-price parts of the
                    // subscription card. As with the other wrappers, AccountSubscriptionCard reads
                    // the values itself.
                    val accountPaidInfo = AccountPaidInfo(
                        model.showPaidTillCard.collectAsState(),
                        model.showTotalPriceCard.collectAsState(),
                        model.paidTillTitle.collectAsState(),
                        model.paidTillDate.collectAsState(),
                        model.totalPrice.collectAsState(),
                        model.planName.collectAsState(),
                        model.price.collectAsState(),
                        model.addons.collectAsState()
                    )
                    val accountExtrasViewModel = model.showAccountExtrasCard.collectAsState()
                    val balance = model.balance.collectAsState()

                    // Cards appear in a fixed order: info, payment alarm, subscription, extras.
                    // Each flag is independent, so if all are false only the bottom spacer is laid
                    // out.
                    if (showAccountInfoViewModel.value) {
                        AccountInfoCard(
                            minutesViewModel,
                            textMessagesViewModel,
                            mmsViewModel,
                            Modifier.padding(start = 24.dp, end = 24.dp, bottom = 24.dp)
                        )
                    }

                    if (paymentAlarmViewModel.value) {
                        // The card receives the current days value; a change to
                        // beforeSubscriptionCloseDays recomposes this call.
                        AccountPaymentAlarmCard(
                            beforeSubscriptionCloseDays.value,
                            Modifier.padding(start = 8.dp, top = 16.dp, end = 8.dp)
                        )
                    }

                    if (accountSubscriptionViewModel.value) {
                        AccountSubscriptionCard(
                            subscriptionTitle.value,
                            accountPaidInfo,
                            Modifier.padding(start = 8.dp, top = 16.dp, end = 8.dp, bottom = 4.dp)
                        )
                    }

                    if (accountExtrasViewModel.value) {
                        // The refill action is a bound reference to this model instance, so a tap
                        // goes straight to onOpenRefillDialogClicked.
                        AccountExtrasCard(
                            balance.value,
                            model::onOpenRefillDialogClicked,
                            Modifier.padding(start = 8.dp, top = 16.dp, end = 8.dp, bottom = 4.dp)
                        )
                    }

                    // Empty space below the cards
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(top = 8.dp)
                            .height(70.dp)
                    ) {
                    }
                }
            }

            // Placed after the Column inside the same Box, so it draws over the cards at the top
            // centre.
            PullRefreshIndicator(
                refreshing = isRefreshing.value,
                state = pullRefreshState,
                modifier = Modifier.align(Alignment.TopCenter),
                contentColor = MightyBluePrimary
            )
        }
    }
}

@Preview
@Composable
private fun PreviewAccountScreen() {
    // The preview renders only an empty MainTheme with no account content.
    MainTheme {
    }
}
