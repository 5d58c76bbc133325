/*
 * Turns a billing-info object into a BillingInfo holding plan, price, balance, calling flags,
 * minute counters, paid-till and trial dates, and a list of add-ons. Scalar fields are copied when
 * their key is present, and several string fields are skipped when they read as the text null. The
 * paid-till date is parsed before the trial date because the trial branch uses the paid-till date
 * and the current clock to decide which of the two dates to keep. Add-ons go through parseAddons,
 * which joins name and label and merges repeated entries.
 */
package com.almenix.mightycall.parsers.json;

import com.almenix.mightycall.models.types.Addon;
import com.almenix.mightycall.types.BillingInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingInfoParser extends AbstractParser<BillingInfo> {

    /**
     * Compared case-insensitively with billingtype, so Recurly or RECURLY also set the flag to
     * true. Any other value sets it to false.
     */
    private static final String RECURLY_BILLING_TYPE = "recurly";
    private static final String BILLING_TYPE = "billingtype";
    private static final String IS_ANNUAL_PLAN = "isannualplan";
    private static final String PLAN_NAME = "planname";
    private static final String PLAN_CODE = "plancode";
    private static final String STATE = "state";
    private static final String PLAN_PRICE = "planprice";
    private static final String BALANCE = "balance";
    private static final String IS_LONG_DISTANCE_CALLS_ENABLED = "islongdistancecallsenabled";
    private static final String MINUTES_USED = "minutesused";
    private static final String MINUTES_INCLUDED = "minutesincluded";
    private static final String IS_INTERNATIONAL_CALLS_ENABLED = "isinternationalcallsenabled";
    /**
     * Compared case-insensitively with string values. A value that reads as null is treated as
     * absent and leaves the target field unset.
     */
    private static final String NULL_VALUE = "null";
    private static final String PAID_TILL = "paidtill";
    private static final String TRIAL_END_DATE = "trialenddate";

    private static final String ADDONS = "addons";

    private static final String QUANTITY = "quantity";
    private static final String PRICE = "price";
    private static final String LABEL = "label";
    private static final String NAME = "name";

    private static final String INCLUDED_MONTHLY_MINUTES = "includedMonthlyMinutes";
    private static final String MONTHLY_MINUTES_LEFT = "monthlyMinutesLeft";

    /**
     * Pattern for the paidtill and trialenddate strings: a date, a literal T, a time, seven
     * fraction digits and a zone offset. A string in any other shape raises ParseException, which
     * is printed and leaves that date unset.
     */
    final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSSSZ");

    @Override
    public BillingInfo parse(JSONObject object) throws JSONException {
        BillingInfo billingInfo = new BillingInfo();

        if (object.has(BILLING_TYPE)) {
            billingInfo.setRecurlyBillingType(
                    RECURLY_BILLING_TYPE.equalsIgnoreCase(object.getString(BILLING_TYPE)));
        }

        if (object.has(IS_ANNUAL_PLAN)) {
            billingInfo.setAnnualPlan(object.getBoolean(IS_ANNUAL_PLAN));
        }

        if (object.has(PLAN_NAME)) {
            String planName = object.getString(PLAN_NAME);

            // Only planname is filtered for the null text. plancode and state are stored exactly
            // as read.
            if (!NULL_VALUE.equalsIgnoreCase(planName))
                billingInfo.setPlanName(planName);
        }

        if (object.has(PLAN_CODE)) {
            billingInfo.setPlanCode(object.getString(PLAN_CODE));
        }

        if (object.has(STATE)) {
            billingInfo.setState(object.getString(STATE));
        }

        if (object.has(PLAN_PRICE)) {
            billingInfo.setPrice(object.getDouble(PLAN_PRICE));
        }

        if (object.has(BALANCE)) {
            billingInfo.setBalance(object.getDouble(BALANCE));
        }

        if (object.has(IS_LONG_DISTANCE_CALLS_ENABLED)) {
            billingInfo.setLongDistanceCallsEnabled(object.getBoolean(IS_LONG_DISTANCE_CALLS_ENABLED));
        }

        if (object.has(IS_INTERNATIONAL_CALLS_ENABLED)) {
            billingInfo.setInternationalsCallsEnabled(object.getBoolean(IS_INTERNATIONAL_CALLS_ENABLED));
        }

        if (object.has(MINUTES_USED)) {
            // getLong truncates a fractional value, so 12.9 minutes is stored as 12.
            billingInfo.setMinutesUsed(object.getLong(MINUTES_USED));
        }

        if (object.has(MINUTES_INCLUDED)) {
            billingInfo.setMinutesIncluded(object.getLong(MINUTES_INCLUDED));
        }

        if (object.has(PAID_TILL)) {
            String paidTillInfo = object.getString(PAID_TILL);

            if (!NULL_VALUE.equalsIgnoreCase(paidTillInfo)) {
                try {
                    // A malformed date is printed and skipped, so no paid-till date is stored, and
                    // the trial branch below then takes its no-paid-date path.
                    billingInfo.setPaidTillDate(dateFormat.parse(paidTillInfo));

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }

        if (object.has(TRIAL_END_DATE)) {
            String trialEndDateInfo = object.getString(TRIAL_END_DATE);

            if (!NULL_VALUE.equalsIgnoreCase(trialEndDateInfo)) {
                try {
                    // Reads the paid-till date stored above. If that date exists and has already
                    // passed, the paid date is kept and the trial date cleared. Otherwise, with no
                    // paid date or one still ahead, the paid date is cleared and the trial end
                    // date is parsed. Example: paid-till one day ago plus a trial date keeps only
                    // paid-till, while paid-till one day ahead keeps only the trial date.
                    if (billingInfo.getPaidTillDate() != null &&
                            (new Date()).after(billingInfo.getPaidTillDate())) {
                        billingInfo.setTrialTillDate(null);

                    } else {
                        // Cleared before the parse, so a malformed trial date leaves both dates
                        // unset.
                        billingInfo.setPaidTillDate(null);
                        billingInfo.setTrialTillDate(dateFormat.parse(trialEndDateInfo));
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }

        // Set first so the result always carries a list, which stays empty when addons is missing
        // or is an empty array.
        billingInfo.setAddons(new ArrayList<Addon>());

        if (object.has(ADDONS)) {
            // getJSONArray throws JSONException when the addons value is not an array, and that
            // includes JSON null.
            JSONArray addonsArray = object.getJSONArray(ADDONS);
            if (addonsArray != null && addonsArray.length() > 0) {
                billingInfo.setAddons(parseAddons(addonsArray));
            }
        }

        return billingInfo;
    }

    /**
     * Builds one Addon per array element and merges entries whose combined name and price match,
     * keeping the order in which entries were first seen. Every element must be a JSON object, or
     * getJSONObject throws.
     */
    private ArrayList<Addon> parseAddons(JSONArray addonsJs) throws JSONException {
        ArrayList<Addon> addons = new ArrayList<Addon>();

        for (int i = 0; i < addonsJs.length(); i++) {
            JSONObject addonJo = addonsJs.getJSONObject(i);
            Addon addon = new Addon();

            if (addonJo.has(NAME)) {
                String label = null;

                // The label is appended only when it is non-empty and does not contain null in any
                // letter case, so a label such as Annulled is dropped too. Example: name Extra
                // line with label Toll free becomes "Extra line\nToll free".
                if (addonJo.has(LABEL) &&
                        addonJo.getString(LABEL).length() > 0 &&
                        !addonJo.getString(LABEL).toLowerCase().contains("null")) {

                    label = addonJo.getString(LABEL);
                }

                String name = addonJo.getString(NAME);
                if (label != null) {
                    name += "\n" + label;
                }

                addon.setName(name);
            }

            if (addonJo.has(PRICE)) {
                addon.setPrice(addonJo.getDouble(PRICE));
            }

            if (addonJo.has(QUANTITY)) {
                addon.setQuantity(addonJo.getInt(QUANTITY));
            }

            // A minutes value that is not an int, such as JSON null or non-numeric text, falls
            // back to 0 instead of failing the whole parse.
            if (addonJo.has(INCLUDED_MONTHLY_MINUTES)) {
                try {
                    addon.setIncludedMonthlyMinutes(addonJo.getInt(INCLUDED_MONTHLY_MINUTES));
                } catch (JSONException e) {
                    addon.setIncludedMonthlyMinutes(0);
                }
            }

            if (addonJo.has(MONTHLY_MINUTES_LEFT)) {
                try {
                    addon.setMonthlyMinutesLeft(addonJo.getInt(MONTHLY_MINUTES_LEFT));
                } catch (JSONException e) {
                    addon.setMonthlyMinutesLeft(0);
                }
            }

            // Addons with the same name and price are merged by summing their quantities
            boolean isAlreadyExists = false;
            for (Addon item : addons) {
                if (addon.getName().equals(item.getName()) &&
                        addon.getPrice() == item.getPrice()) {

                    // Example: entries (A, 5.0, qty 1) and (A, 5.0, qty 2) yield one entry with
                    // qty 3. Only quantity is merged, so the minutes fields of the later entry are
                    // discarded.
                    item.setQuantity(item.getQuantity() + addon.getQuantity());
                    isAlreadyExists = true;
                    break;
                }
            }

            if (!isAlreadyExists) {
                addons.add(addon);
            }
        }

        return addons;
    }
}
