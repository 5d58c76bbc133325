/*
 * Turns a billing JSON object into a BillingInfo, copying each field only when its key is present,
 * so absent keys leave BillingInfo's own defaults. Text values equal to "null" are skipped rather
 * than stored. The paid-till date is read before the trial end date because the trial step reads
 * it back and clears one of the two dates. Addons go through parseAddons, which merges entries
 * with the same name and price into one.
 */
package com.almenix.mightycall.network.json;

import com.almenix.mightycall.models.types.Addon;
import com.almenix.mightycall.models.types.BillingInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingInfoParser extends AbstractParser<BillingInfo> {

    /**
     * Marker compared against text values; a field whose text is "null" is treated as absent and
     * never passed to its setter.
     */
    private static final String NULL_VALUE = "null";
    private static final String BILLING_TYPE = "billingtype";
    private static final String RECURLY_BILLING_TYPE = "recurly";
    private static final String IS_ANNUAL_PLAN = "isannualplan";
    private static final String PLAN_NAME = "planname";
    private static final String PLAN_CODE = "plancode";
    private static final String STATE = "state";

    private static final String PLAN_PRICE = "planprice";

    private static final String BALANCE = "balance";
    private static final String IS_LONG_DISTANCE_CALLS_ENABLED = "islongdistancecallsenabled";
    private static final String IS_INTERNATIONAL_CALLS_ENABLED = "isinternationalcallsenabled";
    private static final String MINUTES_USED = "minutesused";
    private static final String MINUTES_INCLUDED = "minutesincluded";

    private static final String TRIAL_END_DATE = "trialenddate";
    private static final String PAID_TILL = "paidtill";
    private static final String ADDONS = "addons";

    private static final String LABEL = "label";
    private static final String NAME = "name";
    private static final String PRICE = "price";
    private static final String QUANTITY = "quantity";
    private static final String INCLUDED_MONTHLY_MINUTES = "includedMonthlyMinutes";
    private static final String MONTHLY_MINUTES_LEFT = "monthlyMinutesLeft";

    /**
     * An instance field, so each parser object has its own formatter; both date fields are parsed
     * with this one pattern, and text that does not match raises a ParseException.
     */
    final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSSSZ");

    @Override
    public BillingInfo parse(JSONObject json) throws JSONException {
        BillingInfo mBillingInfo = new BillingInfo();

        if (json.has(BILLING_TYPE)) {
            String type = json.getString(BILLING_TYPE);

            // Any billing type other than "recurly" (compared ignoring case) gives false; when the
            // key is missing the setter is not called at all.
            mBillingInfo.setRecurlyBillingType(RECURLY_BILLING_TYPE.equalsIgnoreCase(type));
        }

        if (json.has(IS_ANNUAL_PLAN)) {
            mBillingInfo.setAnnualPlan(json.getBoolean(IS_ANNUAL_PLAN));
        }

        if (json.has(PLAN_NAME)) {
            String planName = json.getString(PLAN_NAME);
            // Compared ignoring case, so "NULL" is skipped too.
            if (!NULL_VALUE.equalsIgnoreCase(planName)) {
                mBillingInfo.setPlanName(planName);
            }
        }

        if (json.has(PLAN_CODE)) {
            mBillingInfo.setPlanCode(json.getString(PLAN_CODE));
        }

        if (json.has(STATE)) {
            mBillingInfo.setState(json.getString(STATE));
        }

        if (json.has(PLAN_PRICE)) {
            mBillingInfo.setPrice(json.getDouble(PLAN_PRICE));
        }

        if (json.has(BALANCE)) {
            mBillingInfo.setBalance(json.getDouble(BALANCE));
        }

        if (json.has(IS_LONG_DISTANCE_CALLS_ENABLED)) {
            mBillingInfo.setLongDistanceCallsEnabled(json.getBoolean(IS_LONG_DISTANCE_CALLS_ENABLED));
        }

        if (json.has(IS_INTERNATIONAL_CALLS_ENABLED)) {
            mBillingInfo.setInternationalsCallsEnabled(json.getBoolean(IS_INTERNATIONAL_CALLS_ENABLED));
        }

        if (json.has(MINUTES_USED)) {
            mBillingInfo.setMinutesUsed(json.getLong(MINUTES_USED));
        }

        if (json.has(MINUTES_INCLUDED)) {
            mBillingInfo.setMinutesIncluded(json.getLong(MINUTES_INCLUDED));
        }

        // Must run before the trial block below, which decides between the two dates from the
        // value stored here.
        if (json.has(PAID_TILL)) {
            String paidTillDate = json.getString(PAID_TILL);

            if (!NULL_VALUE.equalsIgnoreCase(paidTillDate)) {
                try {
                    mBillingInfo.setPaidTillDate(dateFormat.parse(paidTillDate));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }

        if (json.has(TRIAL_END_DATE)) {
            String trialEndDate = json.getString(TRIAL_END_DATE);

            if (!NULL_VALUE.equalsIgnoreCase(trialEndDate)) {
                try {
                    // If the paid-till date is known and already past, the trial date is cleared
                    // and the trial text is never parsed. Otherwise, including when paid-till is
                    // missing or failed to parse, paid-till is cleared and the trial date is
                    // parsed. Example: paid-till one month ago gives paid-till kept and no trial
                    // date; paid-till next month gives no paid-till and a trial date.
                    if (mBillingInfo.getPaidTillDate() != null && new Date().after(mBillingInfo.getPaidTillDate())) {
                        mBillingInfo.setTrialTillDate(null);
                    } else {
                        mBillingInfo.setPaidTillDate(null);
                        mBillingInfo.setTrialTillDate(dateFormat.parse(trialEndDate));
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }

        // Set first so the result holds an empty list rather than nothing when "addons" is missing
        // or an empty array.
        mBillingInfo.setAddons(new ArrayList<Addon>());

        if (json.has(ADDONS)) {
            JSONArray addons = json.getJSONArray(ADDONS);
            if (addons != null && addons.length() > 0) {
                mBillingInfo.setAddons(parseAddons(addons));
            }
        }
        return mBillingInfo;
    }

    /**
     * Builds one Addon per array element, then either folds it into an earlier entry or appends
     * it, so the list keeps first-seen order.
     */
    private ArrayList<Addon> parseAddons(JSONArray addons) throws JSONException {
        ArrayList<Addon> addonList = new ArrayList<>();
        for (int i = 0; i < addons.length(); ++i) {
            JSONObject json = addons.getJSONObject(i);

            Addon addon = new Addon();
            if (json.has(NAME)) {
                String name = json.getString(NAME);
                // Unlike the billing fields above, this comparison is case-sensitive, so only the
                // exact text "null" is skipped.
                if (!name.equals(NULL_VALUE)) {
                    addon.setName(name);
                }
            }
            if (json.has(LABEL)) {
                String label = json.getString(LABEL);
                if (!label.equals(NULL_VALUE)) {
                    addon.setLabel(label);
                }
            }
            if (json.has(PRICE)) {
                addon.setPrice(json.getDouble(PRICE));
            }
            if (json.has(QUANTITY)) {
                addon.setQuantity(json.getInt(QUANTITY));
            }
            if (json.has(INCLUDED_MONTHLY_MINUTES)) {
                // A value that cannot be read as an int falls back to 0 instead of failing the
                // whole parse.
                try {
                    addon.setIncludedMonthlyMinutes(json.getInt(INCLUDED_MONTHLY_MINUTES));
                } catch (JSONException e) {
                    addon.setIncludedMonthlyMinutes(0);
                }
            }
            if (json.has(MONTHLY_MINUTES_LEFT)) {
                try {
                    addon.setMonthlyMinutesLeft(json.getInt(MONTHLY_MINUTES_LEFT));
                } catch (JSONException e) {
                    addon.setMonthlyMinutesLeft(0);
                }
            }

            // Addons with the same name and price are merged by summing their quantities
            boolean found = false;
            // Name and price must both match exactly. Example: entries ("x", 5.0, qty 1) and ("x",
            // 5.0, qty 2) give one entry with qty 3, while ("x", 6.0, qty 1) stays separate. A
            // merged entry keeps the first entry's label and minute fields; only the quantity
            // grows.
            for (int j = 0; j < addonList.size(); j++) {
                Addon addonItem = addonList.get(j);
                if (addon.getName().equals(addonItem.getName())) {
                    if (addon.getPrice() == addonItem.getPrice()) {
                        int oldQuantity = addonItem.getQuantity();
                        addonList.get(j).setQuantity(oldQuantity + addon.getQuantity());
                        found = true;
                        break;
                    }
                }
            }
            if (!found) {
                addonList.add(addon);
            }
        }
        return addonList;
    }
}
