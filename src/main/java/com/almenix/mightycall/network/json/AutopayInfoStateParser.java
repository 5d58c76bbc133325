/*
 * Builds an AutopayState from a response that may hold a Settings object and a Paycard object.
 * parse handles each section on its own: a section is turned into its model and attached only when
 * its key exists, so a missing section leaves that part of the state unset. Inside a section, each
 * field is copied only when its key is present and not JSON null, so the server can omit or null
 * any field without failing the parse. Money amounts are read as doubles, status and state values
 * as ints, and flags as booleans; a value that cannot be converted throws JSONException and ends
 * the parse.
 */
package com.almenix.mightycall.network.json;

import com.almenix.mightycall.models.types.AutopayState;
import com.almenix.mightycall.models.types.Paycard;
import com.almenix.mightycall.models.types.Settings;

import org.json.JSONException;
import org.json.JSONObject;

public class AutopayInfoStateParser extends AbstractParser<AutopayState> {
    private static final String SETTINGS_TAG = "Settings";
    private static final String BANKCARD_NUM_TAG = "BankCardNum";
    /**
     * PaycardLabel is looked up in both the Settings and the Paycard objects, and each result is
     * stored on its own model.
     */
    private static final String PAYCARD_LABEL_TAG = "PaycardLabel";
	private static final String BALANCE_TAG = "Balance";
	private static final String LAST_PAYMENT_STATUS_TAG = "LastPaymentStatus";
	private static final String SUM_AMOUNT_MM_TAG = "SumAmountMm";
	private static final String AUTOPAY_ENABLED_TAG = "IsAutopayEnabled";
	private static final String EXECUTION_STATE_TAG = "ExecutionState";
	private static final String VIEW_STATE_TAG = "ViewState";
	private static final String AMOUNT_FIX_BAL_TAG = "AmountFixBal";
	private static final String BALANCE_THRESHOLD_TAG = "BalanceThreshold";
	private static final String MAX_AMOUNT_MM_TAG = "MaxAmountMm";
	private static final String FORMATTED_BALANCE_TAG = "FormattedBalance";
	private static final String ACTIVE_TAG = "Active";
	private static final String PAYCARD_TAG = "Paycard";
	private static final String LINK_PAYCARD_URL_TAG = "LinkPayCardUrl";
	private static final String PAYCARD_NUMBER_TAG = "PaycardNumber";
	private static final String PAYCARD_LINKED_TAG = "PaycardLinked";
	private static final String USE_AUTOPAY_TAG = "UseAutopay";

    @Override
    public AutopayState parse(JSONObject jsonObject) throws JSONException {
        AutopayState autopayState = new AutopayState();
        // Settings must be a JSON object when present; a JSON null at this key makes getJSONObject
        // throw, unlike the null-checked fields inside it.
        if (jsonObject.has(SETTINGS_TAG)) {
            JSONObject settingsObject = jsonObject.getJSONObject(SETTINGS_TAG);
            Settings settings = new Settings();
            if(settingsObject.has(BANKCARD_NUM_TAG) && !settingsObject.isNull(BANKCARD_NUM_TAG)) {
                settings.setBankCardNum(settingsObject.getString(BANKCARD_NUM_TAG));
            }
			if(settingsObject.has(PAYCARD_LABEL_TAG) && !settingsObject.isNull(PAYCARD_LABEL_TAG)) {
				settings.setPaycardLabel(settingsObject.getString(PAYCARD_LABEL_TAG));
			}
			// Balance and FormattedBalance are stored separately: one as the number read by
			// getDouble, the other as the server's text unchanged.
			if(settingsObject.has(BALANCE_TAG) && !settingsObject.isNull(BALANCE_TAG)) {
				settings.setBalance(settingsObject.getDouble(BALANCE_TAG));
			}
			if(settingsObject.has(FORMATTED_BALANCE_TAG) && !settingsObject.isNull(FORMATTED_BALANCE_TAG)) {
				settings.setFormattedBalance(settingsObject.getString(FORMATTED_BALANCE_TAG));
			}
			if(settingsObject.has(LAST_PAYMENT_STATUS_TAG) && !settingsObject.isNull(LAST_PAYMENT_STATUS_TAG)) {
				settings.setLastPaymentStatus(settingsObject.getInt(LAST_PAYMENT_STATUS_TAG));
			}
			if(settingsObject.has(SUM_AMOUNT_MM_TAG) && !settingsObject.isNull(SUM_AMOUNT_MM_TAG)) {
				settings.setSumAmountMm(settingsObject.getDouble(SUM_AMOUNT_MM_TAG));
			}
			if(settingsObject.has(AUTOPAY_ENABLED_TAG) && !settingsObject.isNull(AUTOPAY_ENABLED_TAG)) {
				settings.setAutopayEnabled(settingsObject.getBoolean(AUTOPAY_ENABLED_TAG));
			}
			if(settingsObject.has(EXECUTION_STATE_TAG) && !settingsObject.isNull(EXECUTION_STATE_TAG)) {
				settings.setExecutionState(settingsObject.getInt(EXECUTION_STATE_TAG));
			}
			if(settingsObject.has(VIEW_STATE_TAG) && !settingsObject.isNull(VIEW_STATE_TAG)) {
				settings.setViewState(settingsObject.getInt(VIEW_STATE_TAG));
			}
			if(settingsObject.has(AMOUNT_FIX_BAL_TAG) && !settingsObject.isNull(AMOUNT_FIX_BAL_TAG)) {
				settings.setAmountFixBal(settingsObject.getDouble(AMOUNT_FIX_BAL_TAG));
			}
			if(settingsObject.has(BALANCE_THRESHOLD_TAG) && !settingsObject.isNull(BALANCE_THRESHOLD_TAG)) {
				settings.setBalanceThreshold(settingsObject.getDouble(BALANCE_THRESHOLD_TAG));
			}
			if(settingsObject.has(MAX_AMOUNT_MM_TAG) && !settingsObject.isNull(MAX_AMOUNT_MM_TAG)) {
				settings.setMaxAmountMm(settingsObject.getDouble(MAX_AMOUNT_MM_TAG));
			}
			if(settingsObject.has(ACTIVE_TAG) && !settingsObject.isNull(ACTIVE_TAG)) {
				settings.setActive(settingsObject.getBoolean(ACTIVE_TAG));
			}

            autopayState.setSettings(settings);
        }

        // The Paycard section follows the same rules as Settings and does not depend on it, so
        // either one can appear without the other.
        if (jsonObject.has(PAYCARD_TAG)) {
			Paycard paycard = new Paycard();
			JSONObject paycardObject = jsonObject.getJSONObject(PAYCARD_TAG);
			if (paycardObject.has(LINK_PAYCARD_URL_TAG) && !paycardObject.isNull(LINK_PAYCARD_URL_TAG)) {
				paycard.setLinkPayCardUrl(paycardObject.getString(LINK_PAYCARD_URL_TAG));
			}
			if (paycardObject.has(PAYCARD_NUMBER_TAG) && !paycardObject.isNull(PAYCARD_NUMBER_TAG)) {
				paycard.setPaycardNumber(paycardObject.getString(PAYCARD_NUMBER_TAG));
			}
			if (paycardObject.has(PAYCARD_LABEL_TAG) && !paycardObject.isNull(PAYCARD_LABEL_TAG)) {
				paycard.setPaycardLabel(paycardObject.getString(PAYCARD_LABEL_TAG));
			}
			if (paycardObject.has(PAYCARD_LINKED_TAG) && !paycardObject.isNull(PAYCARD_LINKED_TAG)) {
				paycard.setPaycardLinked(paycardObject.getBoolean(PAYCARD_LINKED_TAG));
			}
			if (paycardObject.has(USE_AUTOPAY_TAG) && !paycardObject.isNull(USE_AUTOPAY_TAG)) {
				paycard.setUseAutopay(paycardObject.getBoolean(USE_AUTOPAY_TAG));
			}

			autopayState.setPaycard(paycard);
        }
        // Returns a state object even when neither section is present; its settings and paycard
        // are then simply never set.
        return autopayState;
    }
}
