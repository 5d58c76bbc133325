/*
 * Collects app-wide settings in a single-instance class. The public primitive and String fields
 * are compile-time constants that Java copies into the code reading them, so changing one needs
 * every user rebuilt. ENABLE_ENV_SELECTION and the two Date fields are private and read through
 * getters; the dates are computed once, in the static block, by DateExtKt.startOfDay and endOfDay
 * called with a fresh Date and fixed numbers.
 */
package com.almenix.mightycall.constants;

import com.almenix.mightycall.util.ext.DateExtKt;

import java.util.Date;

public final class MightyCallSettings {
    public static final boolean ASYNC_LOAD_CONTACTS_IN_JOURNAL = true;

    public static final String CALLER_PHONE_DEFAULT = "Unknown";
    public static final boolean CALL_WAITING = true;

    public static final String EMAIL_REGEX = "^[a-zA-Z0-9_+-]+(\\.[a-zA-Z0-9_+-]+)*@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.([a-zA-Z]{2,8})$";
    private static final boolean ENABLE_ENV_SELECTION = false;
    public static final boolean ENABLE_GCM = true;
    public static final float COMPRESSED_IMAGES_MAX_HEIGHT = 720.0f;
    public static final float COMPRESSED_IMAGES_MAX_WIDTH = 1280.0f;
    public static final int COMPRESSED_IMAGES_QUALITY = 60;
    public static final boolean LOGIN_USE_EXTERNAL_BROWSER = false;
    public static final boolean NEED_COMPRESS_IMAGES = true;
    public static final int NOTIFICATION_MAX_COUNT = 20;

    public static final String NUMBER_ECHOTEST = "99999";

    public static final String NUMBER_RESET = "00000000000";
    public static final int PAGE_SIZE = 15;
    public static final int PDF_HEIGHT = 1920;

    /**
     * PHONE_REGEX also allows commas, which PHONE_REGEX_STRICT does not, so 12,34 matches only the
     * first; neither is anchored, so whole-string checks depend on the matching call used.
     */
    public static final String PHONE_REGEX = "[0-9+ ,()-]+";

    public static final String PHONE_REGEX_STRICT = "[0-9+ ()-]+";
    public static final long RIPPLE_EFFECT_DELAY = 100;
    public static final boolean SYNC_CONTACTS_BOTH_WAYS = false;
    public static final boolean TCR_NOTIFY = true;

    private static final Date TCR_DT_START;

    private static final Date TCR_DT_END;
    public static final boolean TOASTS_HAS_ICONS = true;
    public static final boolean USE_URL_WORKAROUND = true;
    public static final boolean VERBOSE_CFG_LOGS = true;
    public static final boolean VERBOSE_CRM_API_LOGS = true;
    public static final int WHATSNEW_VERSION = 4;

    public static final MightyCallSettings INSTANCE = new MightyCallSettings();
    public static final int $stable;

    static {
        // Set when the class loads and never again, so both dates stay fixed while the process
        // runs.
        TCR_DT_START = DateExtKt.startOfDay(new Date(), 2024, 9, 16);
        TCR_DT_END = DateExtKt.endOfDay(new Date(), 2024, 11, 1);
        $stable = 8;
    }

    private MightyCallSettings() {
    }

    public final boolean getENABLE_ENV_SELECTION() {
        return ENABLE_ENV_SELECTION;
    }

    public final Date getTCR_DT_START() {
        return TCR_DT_START;
    }

    public final Date getTCR_DT_END() {
        return TCR_DT_END;
    }
}
