package com.almenix.mightycall.models.types;

import java.util.ArrayList;

/**
 * Activity type enumeration. {@link #VOICE_MAIL}, {@link #SMS_THREAD},
 * {@link #MISSED_CALL_PHONE} types supported by the MightyCall.
 *
 */
public class ActivityTypes {

        /**
         * Any supported activity.
         */
        public static final int ANY = 1064;
        /**
         * The type values are distinct bits: 8, 32 and 1024. ANY is their sum, 1064 = 1024 + 32 +
         * 8, so each type can be tested against it with a bitwise AND.
         */
        public static final int MISSED_CALL_PHONE = 8;

    /**
         * No activity.
         */
        public static final int NONE = 0;
        /**
         * SMS thread.
         */
        public static final int SMS_THREAD = 1024;

        /**
         * Voice mail.
         */
        public static final int VOICE_MAIL = 32;

        /**
         * Get list of activity types that we receive as AWS push
         *
         * @return List of activity types (Strings)
         */
        public static ArrayList<String> getListOfAWSPushActivitiesType() {
                // Builds a new list on each call, holding the decimal strings "8", "32" and "1024"
                // in that order.
                ArrayList<String> listOfActivitiesType = new ArrayList<>();
                listOfActivitiesType.add(String.valueOf(MISSED_CALL_PHONE));
                listOfActivitiesType.add(String.valueOf(VOICE_MAIL));
                listOfActivitiesType.add(String.valueOf(SMS_THREAD));
                return listOfActivitiesType;
        }
}
