/*
 * Builds an AutopayState from a response that may carry two nested objects, Settings and Paycard.
 * Each nested object becomes its own Settings or Paycard value only when its key is present, and
 * is then attached to the state; when a key is absent, that part of the state is never set here.
 * Inside each nested object, a field is copied only when it is present and not JSON null, so
 * missing or null fields keep whatever default the target object has. A value of the wrong type
 * makes a typed getter throw JSONException, which ends the whole parse.
 */
package com.almenix.mightycall.parsers.json;

import com.almenix.mightycall.types.AutopayState;
import com.almenix.mightycall.types.Paycard;
import com.almenix.mightycall.types.Settings;

import org.json.JSONException;
import org.json.JSONObject;

public class AutopayInfoStateParser extends AbstractParser<AutopayState> {
    /**
     * BankCardNum through MaxAmountMm are looked up inside the Settings object, and LinkPayCardUrl
     * through UseAutopay inside the Paycard object. Key lookup in org.json is case-sensitive, so
     * these must match the response exactly.
     */
    private static final String BANKCARD_NUM_TAG = "BankCardNum";
    private static final String VIEW_STATE_TAG = "ViewState";
    private static final String EXECUTION_STATE_TAG = "ExecutionState";
    /**
     * Used in both nested objects: the label is read once from Settings and separately from
     * Paycard, into two different targets.
     */
    private static final String PAYCARD_LABEL_TAG = "PaycardLabel";
    private static final String LAST_PAYMENT_STATUS_TAG = "LastPaymentStatus";
    private static final String BALANCE_TAG = "Balance";
    private static final String SUM_AMOUNT_MM_TAG = "SumAmountMm";
    private static final String AUTOPAY_ENABLED_TAG = "IsAutopayEnabled";
    private static final String FORMATTED_BALANCE_TAG = "FormattedBalance";
    private static final String ACTIVE_TAG = "Active";
    private static final String AMOUNT_FIX_BAL_TAG = "AmountFixBal";
    private static final String BALANCE_THRESHOLD_TAG = "BalanceThreshold";
    private static final String MAX_AMOUNT_MM_TAG = "MaxAmountMm";
    private static final String SETTINGS_TAG = "Settings";
    private static final String PAYCARD_TAG = "Paycard";
    private static final String LINK_PAYCARD_URL_TAG = "LinkPayCardUrl";
    private static final String PAYCARD_NUMBER_TAG = "PaycardNumber";
    private static final String PAYCARD_LINKED_TAG = "PaycardLinked";
    private static final String USE_AUTOPAY_TAG = "UseAutopay";

    @Override
    public AutopayState parse(JSONObject object) throws JSONException {
        AutopayState autopayInfoState = new AutopayState();

        if (object.has(SETTINGS_TAG)) {
            // has() is also true when the value is JSON null, and getJSONObject then throws
            // JSONException, so a Settings key must hold an object.
            JSONObject jsonSettings = object.getJSONObject(SETTINGS_TAG);
            Settings settings = new Settings();

            // Pairing has() with isNull() means an explicit JSON null leaves the setter uncalled
            // instead of reaching the typed getter.
            if (jsonSettings.has(BANKCARD_NUM_TAG) && (!jsonSettings.isNull(BANKCARD_NUM_TAG))) {
                settings.setBankCardNum(jsonSettings.getString(BANKCARD_NUM_TAG));
            }
            if (jsonSettings.has(PAYCARD_LABEL_TAG) && (!jsonSettings.isNull(PAYCARD_LABEL_TAG))) {
                settings.setPaycardLabel(jsonSettings.getString(PAYCARD_LABEL_TAG));
            }
            if (jsonSettings.has(BALANCE_TAG) && (!jsonSettings.isNull(BALANCE_TAG))) {
                // getDouble accepts a JSON number or a numeric string. Anything else throws
                // JSONException and ends the parse.
                settings.setBalance(jsonSettings.getDouble(BALANCE_TAG));
            }
            if (jsonSettings.has(FORMATTED_BALANCE_TAG) && (!jsonSettings.isNull(FORMATTED_BALANCE_TAG))) {
                settings.setFormattedBalance(jsonSettings.getString(FORMATTED_BALANCE_TAG));
            }
            if (jsonSettings.has(LAST_PAYMENT_STATUS_TAG) && (!jsonSettings.isNull(LAST_PAYMENT_STATUS_TAG))) {
                // LastPaymentStatus, ExecutionState and ViewState are read with getInt, which
                // truncates a fractional number, for example 2.7 becomes 2.
                settings.setLastPaymentStatus(jsonSettings.getInt(LAST_PAYMENT_STATUS_TAG));
            }
            if (jsonSettings.has(SUM_AMOUNT_MM_TAG) && (!jsonSettings.isNull(SUM_AMOUNT_MM_TAG))) {
                settings.setSumAmountMm(jsonSettings.getDouble(SUM_AMOUNT_MM_TAG));
            }
            if (jsonSettings.has(AUTOPAY_ENABLED_TAG) && (!jsonSettings.isNull(AUTOPAY_ENABLED_TAG))) {
                // getBoolean accepts true or false, or those words as strings in any letter case.
                // Other values throw.
                settings.setAutopayEnabled(jsonSettings.getBoolean(AUTOPAY_ENABLED_TAG));
            }
            if (jsonSettings.has(EXECUTION_STATE_TAG) && (!jsonSettings.isNull(EXECUTION_STATE_TAG))) {
                settings.setExecutionState(jsonSettings.getInt(EXECUTION_STATE_TAG));
            }
            if (jsonSettings.has(VIEW_STATE_TAG) && (!jsonSettings.isNull(VIEW_STATE_TAG))) {
                settings.setViewState(jsonSettings.getInt(VIEW_STATE_TAG));
            }
            if (jsonSettings.has(AMOUNT_FIX_BAL_TAG) && (!jsonSettings.isNull(AMOUNT_FIX_BAL_TAG))) {
                settings.setAmountFixBal(jsonSettings.getDouble(AMOUNT_FIX_BAL_TAG));
            }
            if (jsonSettings.has(BALANCE_THRESHOLD_TAG) && (!jsonSettings.isNull(BALANCE_THRESHOLD_TAG))) {
                settings.setBalanceThreshold(jsonSettings.getDouble(BALANCE_THRESHOLD_TAG));
            }
            if (jsonSettings.has(MAX_AMOUNT_MM_TAG) && (!jsonSettings.isNull(MAX_AMOUNT_MM_TAG))) {
                settings.setMaxAmountMm(jsonSettings.getDouble(MAX_AMOUNT_MM_TAG));
            }
            if (jsonSettings.has(ACTIVE_TAG) && (!jsonSettings.isNull(ACTIVE_TAG))) {
                settings.setActive(jsonSettings.getBoolean(ACTIVE_TAG));
            }

            // Attached only inside this branch, so the settings of the result are left untouched
            // when the response has no Settings key.
            autopayInfoState.setSettings(settings);
        }

        if (object.has(PAYCARD_TAG)) {
            Paycard paycard = new Paycard();
            // Same rule as Settings: a Paycard key holding JSON null or a non-object makes
            // getJSONObject throw.
            JSONObject paycardObj = object.getJSONObject(PAYCARD_TAG);

            if (paycardObj.has(LINK_PAYCARD_URL_TAG) && (!paycardObj.isNull(LINK_PAYCARD_URL_TAG))) {
                paycard.setLinkPayCardUrl(paycardObj.getString(LINK_PAYCARD_URL_TAG));
            }
            if (paycardObj.has(PAYCARD_NUMBER_TAG) && (!paycardObj.isNull(PAYCARD_NUMBER_TAG))) {
                paycard.setPaycardNumber(paycardObj.getString(PAYCARD_NUMBER_TAG));
            }
            if (paycardObj.has(PAYCARD_LABEL_TAG) && (!paycardObj.isNull(PAYCARD_LABEL_TAG))) {
                paycard.setPaycardLabel(paycardObj.getString(PAYCARD_LABEL_TAG));
            }
            if (paycardObj.has(PAYCARD_LINKED_TAG) && (!paycardObj.isNull(PAYCARD_LINKED_TAG))) {
                paycard.setPaycardLinked(paycardObj.getBoolean(PAYCARD_LINKED_TAG));
            }
            if (paycardObj.has(USE_AUTOPAY_TAG) && (!paycardObj.isNull(USE_AUTOPAY_TAG))) {
                paycard.setUseAutopay(paycardObj.getBoolean(USE_AUTOPAY_TAG));
            }

            autopayInfoState.setPaycard(paycard);
        }

        return autopayInfoState;
    }
}
