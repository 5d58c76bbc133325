/*
 * Two private constants: a log tag and the billing subscription URL path.
 */
package com.almenix.mightycall.ui.journal;

public final class TimeToUpgradeActivityKt {
    private static final String TAG = "TimeToUpgradeActivity";
    private static final String PATH = "/Panel/PanelApp/billing/subscription";
}
