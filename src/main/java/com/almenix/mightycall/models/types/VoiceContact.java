/*
 * Describes one voice contact endpoint with an address type, on/off flags, a phone string and a
 * timeout, and maps numeric address types to display names. getDeviceName returns fixed English
 * labels, while getLocalizedName looks the same four types up in the app's string resources. Both
 * fall back to an unknown label for any other value, including 0, the default addressType of a new
 * instance.
 */
package com.almenix.mightycall.models.types;

import android.content.Context;

import com.almenix.mightycall.R;

public class VoiceContact implements MightyCallType {

    public static final int CONTACT_TYPE_PHONE = 1;

    public static final int CONTACT_TYPE_SIP_PHONE = 5;

    public static final int CONTACT_TYPE_WEB_PHONE = 4;

    public static final int CONTACT_TYPE_A3RDPARTY_SIP_PHONE = 7;

    /**
     * The recognised type codes are not consecutive: only 1, 4, 5 and 7 are matched, so, for
     * example, 2 or 3 returns "Unknown".
     */
    public static String getDeviceName(int addressType) {

        switch (addressType) {

            case CONTACT_TYPE_PHONE:
                return "Cellphone";
            case CONTACT_TYPE_WEB_PHONE:
                return "Webphone";
            case CONTACT_TYPE_SIP_PHONE:
                return "MobileApp";
            case CONTACT_TYPE_A3RDPARTY_SIP_PHONE:
                return "Softphone";

        }

        return "Unknown";
    }

    /**
     * Needs a non-null Context to resolve the resources. The switch mirrors getDeviceName case for
     * case, so a new type code must be added to both.
     */
    public static String getLocalizedName(Context context, int addressType) {

        switch (addressType) {

            case CONTACT_TYPE_PHONE:
                return context.getString(R.string.label_cellphone);
            case CONTACT_TYPE_WEB_PHONE:
                return context.getString(R.string.label_webphone);
            case CONTACT_TYPE_SIP_PHONE:
                return context.getString(R.string.label_mobileapp);
            case CONTACT_TYPE_A3RDPARTY_SIP_PHONE:
                return context.getString(R.string.label_softphone);

        }

        return context.getString(R.string.label_unknown);
    }

    private int addressType;

    private boolean isOn;

    private boolean isOnOffEnabled;

    private String phone;

    private int timeout;

    public VoiceContact() {}

    public int getAddressType() {
        return addressType;
    }

    public String getPhone() {
        return phone;
    }

    public int getTimeout() {
        return timeout;
    }

    public boolean isOn() {
        return isOn;
    }

    public boolean isOnOffEnabled() {
        return isOnOffEnabled;
    }

    public void setAddressType(int addressType) {
        this.addressType = addressType;
    }

    public void setOn(boolean isOn) {
        this.isOn = isOn;
    }

    public void setOnOffEnabled(boolean isOnOffEnabled) {
        this.isOnOffEnabled = isOnOffEnabled;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
