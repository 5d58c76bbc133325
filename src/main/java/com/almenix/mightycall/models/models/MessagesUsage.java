/*
 * Message usage report read by Gson: the billing period end and current plan as raw strings, plus
 * one counter block each for MMS and SMS. Both nested classes share one shape (total, inbound and
 * outbound counts, a limit and an over-limit flag) and expose it read-only. Keys missing from the
 * JSON leave 0, false or null, as set by the no-argument constructors.
 */
package com.almenix.mightycall.models.models;

import com.google.gson.annotations.SerializedName;

public final class MessagesUsage {
    public static final int $stable = 8;

    @SerializedName("billingPeriodEnd")
    private String billingPeriodEnd;

    @SerializedName("currentPlan")
    private String currentPlan;

    @SerializedName("mms")
    private MMS mms;

    @SerializedName("sms")
    private SMS sms;

    /**
     * MMS counters; isOverLimit is taken straight from the JSON and is not computed here from
     * count and limit.
     */
    public static final class MMS {
        public static final int $stable = 8;

        @SerializedName("count")
        private int count;

        @SerializedName("inCount")
        private int inCount;

        @SerializedName("isOverLimit")
        private boolean isOverLimit;

        @SerializedName("limit")
        private int limit;

        @SerializedName("outCount")
        private int outCount;

        public MMS() {
        }

        public final int getCount() {
            return this.count;
        }

        public final int getInCount() {
            return this.inCount;
        }

        public final int getLimit() {
            return this.limit;
        }

        public final int getOutCount() {
            return this.outCount;
        }

        public final boolean isOverLimit() {
            return this.isOverLimit;
        }
    }

    /**
     * Same fields and rules as MMS, for SMS messages.
     */
    public static final class SMS {
        public static final int $stable = 8;

        @SerializedName("count")
        private int count;

        @SerializedName("inCount")
        private int inCount;

        @SerializedName("isOverLimit")
        private boolean isOverLimit;

        @SerializedName("limit")
        private int limit;

        @SerializedName("outCount")
        private int outCount;

        public SMS() {
        }

        public final int getCount() {
            return this.count;
        }

        public final int getInCount() {
            return this.inCount;
        }

        public final int getLimit() {
            return this.limit;
        }

        public final int getOutCount() {
            return this.outCount;
        }

        public final boolean isOverLimit() {
            return this.isOverLimit;
        }
    }

    public MessagesUsage() {
    }

    /**
     * Empty static methods; calling them has no effect.
     */
    public static void getBillingPeriodEnd$annotations() {
    }

    public static void getCurrentPlan$annotations() {
    }

    /**
     * Billing period end exactly as sent; no parsing or time-zone handling is done.
     */
    public final String getBillingPeriodEnd() {
        return this.billingPeriodEnd;
    }

    public final String getCurrentPlan() {
        return this.currentPlan;
    }

    public final MMS getMms() {
        return this.mms;
    }

    public final SMS getSms() {
        return this.sms;
    }
}
