/*
 * Defines activity kinds as int bit flags that can be OR-ed into masks, and turns the single-bit
 * ones into a list of strings.
 */
package com.almenix.mightycall.types;

import java.util.ArrayList;

public class ActivityTypes {
    public static final int NONE = 0;
    public static final int EMAIL_ME = 1;
    /**
     * Not one bit: 6 is CALL_ME_WIDGET | CALL_ME_FORM (2 | 4), and MISSED_CALL below is likewise 8
     * | 16.
     */
    public static final int CALL_ME = 6;
    public static final int CALL_ME_FORM = 4;
    public static final int CALL_ME_WIDGET = 2;
    public static final int MISSED_CALL = 24;
    public static final int MISSED_CALL_PHONE = 8;
    public static final int MISSED_CALL_CALLBACK = 16;
    public static final int VOICE_MAIL = 32;
    public static final int ACTION_ITEM = 64;
    public static final int EMAIL_FOLLOW_UP = 128;
    public static final int TWITTER = 256;
    public static final int FACEBOOK = 512;
    public static final int SMS_THREAD = 1024;
    /**
     * ORs every single-bit flag from 1 to 512 into 1023; the bits that CALL_ME shares with its
     * parts add nothing, and SMS_THREAD is left out.
     */
    public static final int ANY_YANDEX = (EMAIL_ME | CALL_ME | CALL_ME_FORM | CALL_ME_WIDGET | MISSED_CALL_PHONE | MISSED_CALL_CALLBACK | VOICE_MAIL | ACTION_ITEM | EMAIL_FOLLOW_UP | TWITTER | FACEBOOK);
    /**
     * Adding SMS_THREAD (1024) gives 2047, all eleven single bits.
     */
    public static final int ANY = (ANY_YANDEX | SMS_THREAD);

    /**
     * Builds a new list on each call holding the decimal strings of the eleven single-bit flags in
     * the order "1", "4", "2", "8" ... "1024", leaving out NONE and the two combined masks.
     */
    public static ArrayList<String> getListOfAWSPushActivitiesType() {
        ArrayList<String> list = new ArrayList<String>();

        list.add(String.valueOf(ActivityTypes.EMAIL_ME));
        list.add(String.valueOf(ActivityTypes.CALL_ME_FORM));
        list.add(String.valueOf(ActivityTypes.CALL_ME_WIDGET));
        list.add(String.valueOf(ActivityTypes.MISSED_CALL_PHONE));
        list.add(String.valueOf(ActivityTypes.MISSED_CALL_CALLBACK));
        list.add(String.valueOf(ActivityTypes.VOICE_MAIL));
        list.add(String.valueOf(ActivityTypes.ACTION_ITEM));
        list.add(String.valueOf(ActivityTypes.EMAIL_FOLLOW_UP));
        list.add(String.valueOf(ActivityTypes.TWITTER));
        list.add(String.valueOf(ActivityTypes.FACEBOOK));
        list.add(String.valueOf(ActivityTypes.SMS_THREAD));

        return list;
    }
}
