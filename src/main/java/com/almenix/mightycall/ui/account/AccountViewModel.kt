/*
 * Backs the account screen with read-only state flows for the balance, plan, subscription dates,
 * usage counters and which cards are visible. Each public flow is fed by a private mutable flow
 * that only this class writes. A refresh starts a last-payment-details request and a billing-info
 * request. The billing callback fills in the plan and price fields, then waits for the profile
 * manager to update message usage before it recomputes card visibility and clears the refreshing
 * flag. Errors from both requests share one network-error flow, except that a "503" bad result is
 * shown as account maintenance instead. The refill dialog checks the amount, submits a payment and
 * schedules another refresh when the payment succeeds.
 */
package com.almenix.mightycall.ui.account

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.ViewModel
import com.android.volley.NoConnectionError
import com.android.volley.VolleyError
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.R
import com.almenix.mightycall.configuration.ConfigurationManager
import com.almenix.mightycall.managers.AnalyticsManager
import com.almenix.mightycall.managers.ProfileManager
import com.almenix.mightycall.models.types.BillingInfo
import com.almenix.mightycall.models.types.LastPaymentDetails
import com.almenix.mightycall.models.types.User
import com.almenix.mightycall.network.repositories.AccountRepository
import com.almenix.mightycall.network.repositories.LastPaymentDetailsRepository
import com.almenix.mightycall.network.requests.BadResultError
import com.almenix.mightycall.notifications.NotificationInternalHelper
import com.almenix.mightycall.util.Log
import com.almenix.mightycall.util.MixPanelInt
import com.almenix.mightycall.util.TimeHelper
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import java.util.Date
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

@HiltViewModel
class AccountViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val profileManager: ProfileManager,
    private val accountRepository: AccountRepository
) : ViewModel(), MixPanelInt {

    private val TAG = "AccountViewModel"

    /**
     * The refill-open analytics event uses both of these values. The confirm event keeps CATEGORY
     * but passes its own screen name.
     */
    override val CATEGORY: String = "UI"
    override val SCREEN: String = "Account"

    private val _showRefillDialog = MutableStateFlow(false)
    val showRefillDialog: StateFlow<Boolean> = _showRefillDialog.asStateFlow()

    private val _isRefreshing = MutableStateFlow(false)
    val isRefreshing: StateFlow<Boolean> = _isRefreshing.asStateFlow()

    private val _minutesAvailableAmount = MutableStateFlow(0)
    val minutesAvailableAmount: StateFlow<Int> = _minutesAvailableAmount.asStateFlow()

    private val _minutesUsedAmount = MutableStateFlow(0)
    val minutesUsedAmount: StateFlow<Int> = _minutesUsedAmount.asStateFlow()

    private val _mmsSendAvailable = MutableStateFlow(false)
    private val mmsSendAvailable: StateFlow<Boolean> = _mmsSendAvailable.asStateFlow()

    private val _mmsAvailableAmount = MutableStateFlow(0)
    val mmsAvailableAmount: StateFlow<Int> = _mmsAvailableAmount.asStateFlow()

    private val _mmsUsedAmount = MutableStateFlow(0)
    val mmsUsedAmount: StateFlow<Int> = _mmsUsedAmount.asStateFlow()

    private val _smsSendAvailable = MutableStateFlow(false)
    private val smsSendAvailable: StateFlow<Boolean> = _smsSendAvailable.asStateFlow()

    private val _smsAvailableAmount = MutableStateFlow(0)
    val smsAvailableAmount: StateFlow<Int> = _smsAvailableAmount.asStateFlow()

    private val _smsUsedAmount = MutableStateFlow(0)
    val smsUsedAmount: StateFlow<Int> = _smsUsedAmount.asStateFlow()

    private val _showAccountInfoCard = MutableStateFlow(false)
    val showAccountInfoCard: StateFlow<Boolean> = _showAccountInfoCard.asStateFlow()

    private val _showMinutesCard = MutableStateFlow(false)
    val showMinutesCard: StateFlow<Boolean> = _showMinutesCard.asStateFlow()

    private val _showTextMessagesCard = MutableStateFlow(false)
    val showTextMessagesCard: StateFlow<Boolean> = _showTextMessagesCard.asStateFlow()

    private val _showMMSCard = MutableStateFlow(false)
    val showMMSCard: StateFlow<Boolean> = _showMMSCard.asStateFlow()

    private val _showAccountSubscriptionCard = MutableStateFlow(false)
    val showAccountSubscriptionCard: StateFlow<Boolean> = _showAccountSubscriptionCard.asStateFlow()

    /**
     * Holds a string resource id, not text. The billing callback switches it to the annual variant
     * when the billing info reports an annual plan.
     */
    private val _subscriptionTitle = MutableStateFlow(R.string.find_by_name_title_balance)
    val subscriptionTitle: StateFlow<Int> = _subscriptionTitle.asStateFlow()

    private val _balance = MutableStateFlow(0.0)
    val balance: StateFlow<Double> = _balance.asStateFlow()

    private val _price = MutableStateFlow(0.0)
    val price: StateFlow<Double> = _price.asStateFlow()

    private val _planName = MutableStateFlow("")
    val planName: StateFlow<String> = _planName.asStateFlow()

    private val _planCode = MutableStateFlow("")
    val planCode: StateFlow<String> = _planCode.asStateFlow()

    /**
     * Compared against the configured maximum to hide the minutes card when configuration does not
     * allow account info.
     */
    private val _minutesIncluded = MutableStateFlow(0L)
    private val minutesIncluded: StateFlow<Long> = _minutesIncluded.asStateFlow()

    private val _showPaidTillCard = MutableStateFlow(false)
    val showPaidTillCard: StateFlow<Boolean> = _showPaidTillCard.asStateFlow()

    private val _paidTillTitle = MutableStateFlow(R.string.account_page_title_paid_till)
    val paidTillTitle: StateFlow<Int> = _paidTillTitle.asStateFlow()

    /**
     * Holds the paid-till date, or the trial end date while the trial is still running, formatted
     * as "MM.dd.yy". It is null when neither applies, which hides the paid-till card once
     * updateSubscriptionCard runs.
     */
    private val _paidTillDate = MutableStateFlow<String?>(null)
    val paidTillDate: StateFlow<String?> = _paidTillDate.asStateFlow()

    private val _showTotalPriceCard = MutableStateFlow(false)
    val showTotalPriceCard: StateFlow<Boolean> = _showTotalPriceCard.asStateFlow()

    private val _totalPrice = MutableStateFlow(0.0)
    val totalPrice: StateFlow<Double> = _totalPrice.asStateFlow()

    /**
     * Each addon's price is already multiplied by its quantity, and by 12 for annual plans.
     * getTotalPrice sums this list.
     */
    private val _addons = MutableStateFlow(ArrayList<AccountAddon>())
    val addons: StateFlow<ArrayList<AccountAddon>> get() = _addons.asStateFlow()

    private val _showAccountExtrasCard = MutableStateFlow(false)
    val showAccountExtrasCard: StateFlow<Boolean> = _showAccountExtrasCard.asStateFlow()

    private val _showPaymentAlarmCard = MutableStateFlow(false)
    val showPaymentAlarmCard: StateFlow<Boolean> = _showPaymentAlarmCard.asStateFlow()

    private val _beforeSubscriptionCloseDays = MutableStateFlow(0)
    val beforeSubscriptionCloseDays: StateFlow<Int> = _beforeSubscriptionCloseDays.asStateFlow()


    /**
     * Both the billing callbacks and the last-payment callbacks write this flow, so whichever runs
     * last decides its value.
     */
    private val _networkError = MutableStateFlow<VolleyError?>(null)
    val networkError: StateFlow<VolleyError?> get() = _networkError.asStateFlow()

    /**
     * True only after a BadResultError whose message is "503". A billing success or any other
     * non-null billing error resets it.
     */
    private val _accountMaintenance = MutableStateFlow(false)
    val accountMaintenance: StateFlow<Boolean> = _accountMaintenance.asStateFlow()

    fun onOpenRefillDialogClicked() {
        _showRefillDialog.value = true
        AnalyticsManager.getInstance().record(
            "Refill",
            CATEGORY,
            SCREEN
        )
    }

    fun onRefillDialogConfirm(moneyAmount: String) {
        // The dialog closes before the amount is checked. An out-of-range amount therefore only
        // shows a notice, and the dialog stays closed.
        _showRefillDialog.value = false
        makePayment(moneyAmount)
        AnalyticsManager.getInstance().record(
            "Refill_OK",
            CATEGORY,
            "Account_Dialog"
        )
    }

    fun onRefillDialogDismiss() {
        _showRefillDialog.value = false
    }

    fun refresh() {
        Log.d("IDW", "refresh start method")
        // The flag stays true until onRefreshSuccess clears it, one second after the billing
        // request finishes, whether it succeeded or failed. The last-payment request does not
        // affect the flag.
        _isRefreshing.value = true
        requestLastPaymentDetails(LastPaymentDetailsRepository())
        getBillingInfo()
        Log.d("IDW", "refresh end method")
    }

    private fun getBillingInfo() {
        accountRepository.getBillingInfo({ accountBillingInfo ->
            _accountMaintenance.value = false
            _networkError.value = null

            // With null info every field keeps its previous value, but card visibility is still
            // recomputed through onRefreshSuccess.
            accountBillingInfo?.let {
                _subscriptionTitle.value =
                    if (it.isAnnualPlan) R.string.find_by_name_title_balance_annual
                    else R.string.find_by_name_title_balance

                _balance.value = it.balance
                _price.value = it.price
                _planName.value = it.getPlanName()
                _planCode.value = it.getPlanCode()
                _minutesIncluded.value = it.getMinutesIncluded()

                _showPaidTillCard.value = paidTillDate.value != null
                // The trial title is used only when there is no paid date and the trial ends in
                // the future. With no paid date and a trial that ended yesterday, the paid-till
                // title is used, and getPaidTillDate returns null.
                _paidTillTitle.value =
                    if (it.paidTillDate == null
                        && it.trialTillDate != null
                        && it.trialTillDate?.after(Date()) == true
                    ) {
                        R.string.account_page_title_trial_till
                    } else {
                        R.string.account_page_title_paid_till
                    }
                _paidTillDate.value = getPaidTillDate(it.paidTillDate, it.trialTillDate)
                _showTotalPriceCard.value = !it.addons.isNullOrEmpty()
                // The addons must be stored before the total is computed, because getTotalPrice
                // reads the addons flow rather than the billing info. For example, a price of 20.0
                // with addons of 5.0 and 3.0 gives 28.0.
                _addons.value = getAddons(it)
                _totalPrice.value = getTotalPrice(it.price)
                _minutesAvailableAmount.value = it.minutesIncluded.toInt()
                _minutesUsedAmount.value = it.minutesUsed.toInt()
            }

            // The card update waits for the profile manager so the SMS and MMS counters are
            // current. The success flag is ignored, and the UI updates either way.
            updateMessageUsage { onRefreshSuccess() }
        }, { error ->
            error?.let {
                // A "503" result means the account is under maintenance
                if (it is BadResultError && "503" == it.message) {
                    // Maintenance and a network error are kept apart: each branch sets one flow
                    // and clears the other.
                    _accountMaintenance.value = true
                    _networkError.value = null
                } else {
                    _accountMaintenance.value = false
                    _networkError.value = it
                }
            }
            // This also runs on failure, so the cards are rebuilt from the values already stored
            // and the refreshing flag still clears. A null error leaves both status flows
            // untouched.
            onRefreshSuccess()
        })
    }

    private fun makePayment(moneyAmount: String) {
        // Text that cannot be parsed becomes 0.0, so it fails the range check below instead of
        // throwing.
        val value = try {
            moneyAmount.toDouble()
        } catch (e: NumberFormatException) {
            0.0
        }
        // Accepts amounts from 5 up to but not including 1000. "5" and "999.99" pass, while "4.99"
        // and "1000" are rejected. Because the check is written as a negation, a NaN parsed from
        // "NaN" is also rejected.
        if (!(value >= 5 && value < 1000)) {
            NotificationInternalHelper.showCroutonInfo(
                context,
                "Payment amount must in 5 and 999.99"
            )
            return
        }

        // Only a true result schedules a refresh, 3.5 seconds later on the main looper. A false
        // result changes nothing here.
        accountRepository.makePayment(value) {
            if (it) {
                Handler(Looper.getMainLooper()).postDelayed({
                    refresh()
                }, 3500L)
            }
        }
    }

    /**
     * The repository is passed in as a parameter, and refresh supplies a new instance on each
     * call.
     */
    fun requestLastPaymentDetails(lastPaymentDetailsRepository: LastPaymentDetailsRepository) {
        lastPaymentDetailsRepository.requestLastPaymentDetails(object :
            LastPaymentDetailsRepository.LastPaymentDetailsRepositoryListener {
            override fun onResponse(lastPaymentDetails: LastPaymentDetails) {
                _networkError.value = null
                // The alarm card shows whenever the last payment failed. The days count is stored
                // whether or not it failed.
                _showPaymentAlarmCard.value = lastPaymentDetails.isFailed
                _beforeSubscriptionCloseDays.value = lastPaymentDetails.beforeSubscriptionCloseDays
                Log.d(TAG, "Got PaymentDetails: $lastPaymentDetails")
            }

            override fun onErrorResponse(error: VolleyError) {
                // Only a missing connection is surfaced. Other errors are just logged and leave
                // any earlier error value in place.
                if (error is NoConnectionError) {
                    _networkError.value = error
                }
                Log.d(TAG, "Got PaymentDetails error: $error")
            }

        })
    }

    /**
     * Passes the profile manager's success flag straight through to the caller.
     */
    private fun updateMessageUsage(result: (success: Boolean) -> Unit) {
        profileManager.updateMessageUsage { result.invoke(it) }
    }

    /**
     * The counters are pulled from the profile manager before any card is decided. The minutes
     * card needs a positive available count. The SMS and MMS cards each need both the send flag
     * and a positive amount.
     */
    private fun updateInfoCard() {
        updateInfoCardData()

        val minutesAvailableAmountValue = minutesAvailableAmount.value
        _showMinutesCard.value = minutesAvailableAmountValue > 0
        _showTextMessagesCard.value = smsSendAvailable.value && smsAvailableAmount.value > 0
        _showMMSCard.value = mmsSendAvailable.value && mmsAvailableAmount.value > 0

        // When configuration does not allow account info, two extra filters apply. The minutes
        // card needs included minutes strictly below the configured maximum, and the SMS card
        // needs a plan code in the configured list; the MMS card is not filtered. For example, 500
        // included minutes against a maximum of 1000 keeps the card, while 1000 included minutes
        // hides it.
        if (!ConfigurationManager.isAccountInfoAvailable) {
            _showMinutesCard.value =
                (minutesIncluded.value < ConfigurationManager.minutesMaxAmount) && showMinutesCard.value
            _showTextMessagesCard.value =
                ConfigurationManager.listOfSMSVisiblePlans
                    .contains(planCode.value) && showTextMessagesCard.value
        }


        // The parent card is visible if at least one of the three child cards is visible.
        _showAccountInfoCard.value =
            showMinutesCard.value || showTextMessagesCard.value || showMMSCard.value
    }

    private fun updateInfoCardData() {
        // Missing profile values default to false or 0, which hides the matching cards.
        _mmsSendAvailable.value = profileManager.isMMSSendAvailable ?: false
        _mmsAvailableAmount.value = profileManager.MMSAvailableAmount ?: 0
        _mmsUsedAmount.value = profileManager.MMSUsedAmount ?: 0
        _smsSendAvailable.value = profileManager.isSMSSendAvailable ?: false
        _smsAvailableAmount.value = profileManager.SMSAvailableAmount ?: 0
        _smsUsedAmount.value = profileManager.SMSUsedAmount ?: 0
    }

    private fun updateSubscriptionCard() {
        _showAccountSubscriptionCard.value = ConfigurationManager.isAccountSubscriptionAvailable
        // Recomputed here from the date and addons that the billing callback has already stored.
        _showPaidTillCard.value = paidTillDate.value != null
        _showTotalPriceCard.value = !addons.value.isNullOrEmpty()
    }

    private fun updateExtrasCard() {
        // Depends only on configuration, not on billing data.
        _showAccountExtrasCard.value = ConfigurationManager.isAccountExtrasAvailable
    }

    private fun updateUI() {
        updateInfoCard()
        updateSubscriptionCard()
        updateExtrasCard()
    }

    private fun onRefreshSuccess() {
        updateUI()
        // The flag is cleared one second later on the main looper, so the refresh indicator stays
        // on briefly after the cards update.
        Handler(Looper.getMainLooper()).postDelayed({ _isRefreshing.value = false }, 1000)
    }

    private fun getPaidTillDate(paidTillDate: Date?, trialTillDate: Date?): String? {
        // Both dates are formatted in the time zone of the application's current user. When there
        // is no user, null zone values are passed to User.getUserTimeZone.
        val user = MightyCallApplication.getInstance().user
        var date: String? = null
        paidTillDate?.let {
            date = TimeHelper.getDateAndTimeInRequiredFormat(
                it.time,
                "MM.dd.yy",
                User.getUserTimeZone(user?.timeZoneid, user?.timeZone)
            )
        }
        // Fall back to the trial end date while the trial is still running
        if (date == null && trialTillDate?.after(Date()) == true) {
            date = TimeHelper.getDateAndTimeInRequiredFormat(
                trialTillDate.time,
                "MM.dd.yy",
                User.getUserTimeZone(user?.timeZoneid, user?.timeZone)
            )
        }
        // Returns null when there is no paid date and no future trial date.
        return date
    }

    private fun getTotalPrice(mainPrice: Double): Double {
        // With an empty addons list, the main price is returned unchanged.
        var totalPrice = mainPrice
        val addons = addons.value
        if (!addons.isNullOrEmpty()) {
            addons.forEach {
                totalPrice += it.price
            }
        }
        return totalPrice
    }

    private fun getAddons(accountBillingInfo: BillingInfo): ArrayList<AccountAddon> {
        val list = ArrayList<AccountAddon>()

        (accountBillingInfo.addons ?: ArrayList()).apply {
            if (isNotEmpty()) {
                this.forEach {
                    // A quantity of 1 gives "Fax " with a trailing space. A quantity of 3 gives
                    // "Fax (3)".
                    val label =
                        it.label + if (it.quantity == 1) " " else " (" + it.quantity + ")"
                    // Annual plans are billed for twelve months
                    val price = it.quantity * it.price * if (accountBillingInfo.isAnnualPlan) 12 else 1
                    // A quantity of 2 at 4.5 stores 108.0 on an annual plan and 9.0 otherwise.
                    list.add(AccountAddon(label, price))
                }

            }
        }
        return list
    }
}
