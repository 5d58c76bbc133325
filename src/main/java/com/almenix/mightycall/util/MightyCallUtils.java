/*
 * Static helpers for the app's UI and telephony layer. They cover lazily built lookup tables
 * (bundled and device ringtones, server time-zone names to IANA ids), contact name lookup against
 * the app's contact manager and the device address book, phone number formatting, date rendering
 * in the signed-in user's zone, and small wrappers for toasts, dialogs, intents and device facts.
 * The tables, the single toast and a bounded name cache are static fields filled on first use, so
 * a result can depend on earlier calls in the same process. The time methods pick the user's zone
 * the same way: translateTimeZone on the zone id, then the raw zone string, then a per-method
 * fallback. Display numbers in call and the name lookups come from formatPhoneNumber(String).
 */
package com.almenix.mightycall.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;

import com.android.volley.NetworkError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.almenix.mightycall.MightyCallApplication;
import com.almenix.mightycall.R;
import com.almenix.mightycall.configuration.ConfigurationManager;
import com.almenix.mightycall.ui.contacts.new_.ContactViewActivity;
import com.almenix.mightycall.managers.MixpanelManager;
import com.almenix.mightycall.models.models.Contact;
import com.almenix.mightycall.preferences.Preferences;
import com.almenix.mightycall.types.NativeContact;
import com.almenix.mightycall.models.types.User;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MightyCallUtils {

    /**
     * Parse/format pattern with a literal 'T' and a quoted 'Z', so the zone letter is matched as
     * text and never read as an offset; a formatter using it must have its zone set explicitly, as
     * changeDateAndTimeFormat does with UTC.
     */
    public final static String DEFAULT_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSSSSS'Z'";

    /**
     * Day-of-month plus short month name; getVisibleTime uses it for messages older than the start
     * of the current week.
     */
    private static final String DateMedFormat = "dd MMM";

    /**
     * Columns read by both PhoneLookup queries and by the email query; the lookups fetch the name
     * and photo URI by column name from this set.
     */
    private final static String[] PROJECTION = new String[]{
            ContactsContract.Data.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.PHOTO_URI,
            ContactsContract.Data._ID
    };

    /**
     * Bundled ringtones keyed by their localized title, value an android.resource URI; built once
     * by getAppRingtones and then returned as is for the life of the process.
     */
    private static HashMap<String, String> appRingtones;

    /**
     * Device ringtones from RingtoneManager keyed by title; filled once by getRingtones and never
     * refreshed, so ringtones added later are not seen.
     */
    private static HashMap<String, String> ringtones;

    /**
     * Server zone names to IANA ids, built on the first translateTimeZone call.
     */
    private static HashMap<String, String> timeZones;

    /**
     * The only toast this class keeps a handle to; each show cancels the previous one first, so
     * messages replace each other instead of queuing.
     */
    private static Toast toast;

    /**
     * Shared name cache keyed by phone number or email, filled by both display-name lookups and
     * cleared when it grows past 100 entries; removeNumber and clearNumbers let callers drop stale
     * results.
     */
    static HashMap<String, NameEntry> mContacts = new HashMap<>();

    /**
     * One libphonenumber instance shared by every formatter here and handed out by getPhoneUtil.
     */
    private static PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

    /**
     * Returns the cached map when present; otherwise fills it with 15 entries whose keys come from
     * string resources, so the titles follow the locale in effect on the first call.
     */
    public static HashMap<String, String> getAppRingtones(Context context) {

        if (appRingtones != null) {
            return appRingtones;
        } else {
            RingtoneManager manager = new RingtoneManager(context);
            manager.setType(RingtoneManager.TYPE_RINGTONE);

            appRingtones = new HashMap<>();

            // Each URI joins the app package name with a fixed numeric path segment;
            // getDefaultAppRingToneURI rebuilds this first one with the same segment, so the two
            // must change together.
            String ringtone1URI = "android.resource://" + context.getPackageName() + "/2131820544";

            appRingtones.put(context.getString(R.string.app_ringtone_default), ringtone1URI);

            String ringtone2URI = "android.resource://" + context.getPackageName() + "/2131820550";

            appRingtones.put(context.getString(R.string.app_ringtone_high), ringtone2URI);

            //marimba Ringtone 3
            String ringtone3URI = "android.resource://" + context.getPackageName() + "/2131820553";

            appRingtones.put(context.getString(R.string.app_ringtone_marimba), ringtone3URI);

            String ringtone4URI = "android.resource://" + context.getPackageName() + "/2131820551";

            appRingtones.put(context.getString(R.string.app_ringtone_joy), ringtone4URI);

            String ringtone5URI = "android.resource://" + context.getPackageName() + "/2131820558";

            appRingtones.put(context.getString(R.string.app_ringtone_vibro), ringtone5URI);

            String ringtone6URI = "android.resource://" + context.getPackageName() + "/2131820548";

            appRingtones.put(context.getString(R.string.app_ringtone_gladness), ringtone6URI);

            String ringtone7URI = "android.resource://" + context.getPackageName() + "/2131820554";

            appRingtones.put(context.getString(R.string.app_ringtone_mosquito), ringtone7URI);

            String ringtone8URI = "android.resource://" + context.getPackageName() + "/2131820552";

            appRingtones.put(context.getString(R.string.app_ringtone_low), ringtone8URI);

            String ringtone9URI = "android.resource://" + context.getPackageName() + "/2131820547";

            appRingtones.put(context.getString(R.string.app_ringtone_deskphone), ringtone9URI);

            String ringtone10URI = "android.resource://" + context.getPackageName() + "/2131820546";

            appRingtones.put(context.getString(R.string.app_ringtone_crystal), ringtone10URI);

            String ringtone11URI = "android.resource://" + context.getPackageName() + "/2131820555";

            appRingtones.put(context.getString(R.string.app_ringtone_river), ringtone11URI);

            String ringtone12URI = "android.resource://" + context.getPackageName() + "/2131820556";

            appRingtones.put(context.getString(R.string.app_ringtone_tictaс), ringtone12URI);

            String ringtone13URI = "android.resource://" + context.getPackageName() + "/2131820549";

            appRingtones.put(context.getString(R.string.app_ringtone_happy), ringtone13URI);

            String ringtone14URI = "android.resource://" + context.getPackageName() + "/2131820557";

            appRingtones.put(context.getString(R.string.app_ringtone_truephone), ringtone14URI);

            String ringtone15URI = "android.resource://" + context.getPackageName() + "/2131820545";

            appRingtones.put(context.getString(R.string.app_ringtone_bonus), ringtone15URI);
        }

        // The first call builds the map and every later call returns that same instance, so a
        // caller that edits it changes what everyone else sees.
        return appRingtones;
    }

    /**
     * Looks up a drawable id by field name through reflection on R.drawable, e.g. "ic_i_24_close"
     * gives the same int as R.drawable.ic_i_24_close; any name with no such field, or any
     * reflection failure, gives -1 instead of throwing.
     */
    public static int getResId(String drawableName) {
        try {
            Class res = R.drawable.class;
            Field field = res.getField(drawableName);
            return field.getInt(null);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Maps a server zone name such as "Eastern Standard Time" to an id that TimeZone.getTimeZone
     * understands ("America/New_York"); the table is filled once and an unknown name yields null.
     */
    public static String translateTimeZone(String timeZoneId) {
        if (timeZones == null) {
            timeZones = new HashMap<>();
            timeZones.put("AUS Central Standard Time", "Australia/Darwin");
            timeZones.put("Afghanistan Standard Time", "Asia/Kabul");
            timeZones.put("Alaskan Standard Time", "America/Anchorage");
            timeZones.put("Arab Standard Time", "Asia/Riyadh");
            timeZones.put("Arabic Standard Time", "Asia/Baghdad");
            timeZones.put("Argentina Standard Time", "America/Buenos_Aires");
            timeZones.put("Atlantic Standard Time", "America/Halifax");
            timeZones.put("Azerbaijan Standard Time", "Asia/Baku");
            timeZones.put("Azores Standard Time", "Atlantic/Azores");
            timeZones.put("Bahia Standard Time", "America/Bahia");
            timeZones.put("Bangladesh Standard Time", "Asia/Dhaka");
            timeZones.put("Canada Central Standard Time", "America/Regina");
            timeZones.put("Cape Verde Standard Time", "Atlantic/Cape_Verde");
            timeZones.put("Caucasus Standard Time", "Asia/Yerevan");
            timeZones.put("Cen. Australia Standard Time", "Australia/Adelaide");
            timeZones.put("Central America Standard Time", "America/Guatemala");
            timeZones.put("Central Asia Standard Time", "Asia/Almaty");
            timeZones.put("Central Brazilian Standard Time", "America/Cuiaba");
            timeZones.put("Central Europe Standard Time", "Europe/Budapest");
            timeZones.put("Central European Standard Time", "Europe/Warsaw");
            timeZones.put("Central Pacific Standard Time", "Pacific/Guadalcanal");
            timeZones.put("Central Standard Time", "America/Chicago");
            timeZones.put("Central Standard Time (Mexico)", "America/Mexico_City");
            timeZones.put("China Standard Time", "Asia/Shanghai");
            timeZones.put("E. Africa Standard Time", "Africa/Nairobi");
            timeZones.put("E. Australia Standard Time", "Australia/Brisbane");
            timeZones.put("E. Europe Standard Time", "Asia/Nicosia");
            timeZones.put("E. South America Standard Time", "America/Sao_Paulo");
            timeZones.put("Eastern Standard Time", "America/New_York");
            timeZones.put("Egypt Standard Time", "Africa/Cairo");
            timeZones.put("Ekaterinburg Standard Time", "Asia/Yekaterinburg");
            timeZones.put("FLE Standard Time", "Europe/Kiev");
            timeZones.put("Fiji Standard Time", "Pacific/Fiji");
            timeZones.put("GMT Standard Time", "Europe/London");
            timeZones.put("GTB Standard Time", "Europe/Bucharest");
            timeZones.put("Georgian Standard Time", "Asia/Tbilisi");
            timeZones.put("Greenland Standard Time", "America/Godthab");
            timeZones.put("Greenwich Standard Time", "Atlantic/Reykjavik");
            timeZones.put("Hawaiian Standard Time", "Pacific/Honolulu");
            timeZones.put("India Standard Time", "Asia/Calcutta");
            timeZones.put("Iran Standard Time", "Asia/Tehran");
            timeZones.put("Israel Standard Time", "Asia/Jerusalem");
            timeZones.put("Jordan Standard Time", "Asia/Amman");
            timeZones.put("Kaliningrad Standard Time", "Europe/Kaliningrad");
            timeZones.put("Korea Standard Time", "Asia/Seoul");
            timeZones.put("Mauritius Standard Time", "Indian/Mauritius");
            timeZones.put("Middle East Standard Time", "Asia/Beirut");
            timeZones.put("Montevideo Standard Time", "America/Montevideo");
            timeZones.put("Morocco Standard Time", "Africa/Casablanca");
            timeZones.put("Mountain Standard Time", "America/Denver");
            timeZones.put("Mountain Standard Time (Mexico)", "America/Chihuahua");
            timeZones.put("Myanmar Standard Time", "Asia/Rangoon");
            timeZones.put("N. Central Asia Standard Time", "Asia/Novosibirsk");
            timeZones.put("Namibia Standard Time", "Africa/Windhoek");
            timeZones.put("Nepal Standard Time", "Asia/Katmandu");
            timeZones.put("New Zealand Standard Time", "Pacific/Auckland");
            timeZones.put("Newfoundland Standard Time", "America/St_Johns");
            timeZones.put("North Asia East Standard Time", "Asia/Irkutsk");
            timeZones.put("North Asia Standard Time", "Asia/Krasnoyarsk");
            timeZones.put("Pacific SA Standard Time", "America/Santiago");
            timeZones.put("Pacific Standard Time", "America/Los_Angeles");
            timeZones.put("Pacific Standard Time (Mexico)", "America/Santa_Isabel");
            timeZones.put("Pakistan Standard Time", "Asia/Karachi");
            timeZones.put("Paraguay Standard Time", "America/Asuncion");
            timeZones.put("Romance Standard Time", "Europe/Paris");
            timeZones.put("Russian Standard Time", "Europe/Moscow");
            timeZones.put("Belarus Standard Time", "Europe/Minsk");
            timeZones.put("SA Eastern Standard Time", "America/Cayenne");
            timeZones.put("SA Pacific Standard Time", "America/Bogota");
            timeZones.put("SA Western Standard Time", "America/La_Paz");
            timeZones.put("SE Asia Standard Time", "Asia/Bangkok");
            timeZones.put("Samoa Standard Time", "Pacific/Apia");
            timeZones.put("Singapore Standard Time", "Asia/Singapore");
            timeZones.put("South Africa Standard Time", "Africa/Johannesburg");
            timeZones.put("Sri Lanka Standard Time", "Asia/Colombo");
            timeZones.put("Syria Standard Time", "Asia/Damascus");
            timeZones.put("Taipei Standard Time", "Asia/Taipei");
            timeZones.put("Tasmania Standard Time", "Australia/Hobart");
            timeZones.put("Tokyo Standard Time", "Asia/Tokyo");
            timeZones.put("Tonga Standard Time", "Pacific/Tongatapu");
            timeZones.put("Turkey Standard Time", "Europe/Istanbul");
            timeZones.put("US Eastern Standard Time", "America/Indianapolis");
            timeZones.put("US Mountain Standard Time", "America/Phoenix");
            // The Etc ids carry the inverted POSIX sign, so "UTC+12" maps to "Etc/GMT-12" and
            // "UTC-02" to "Etc/GMT+2".
            timeZones.put("UTC", "Etc/GMT");
            timeZones.put("UTC+12", "Etc/GMT-12");
            timeZones.put("UTC-02", "Etc/GMT+2");
            timeZones.put("UTC-11", "Etc/GMT+11");
            timeZones.put("Ulaanbaatar Standard Time", "Asia/Ulaanbaatar");
            timeZones.put("Venezuela Standard Time", "America/Caracas");
            timeZones.put("Vladivostok Standard Time", "Asia/Vladivostok");
            timeZones.put("W. Australia Standard Time", "Australia/Perth");
            timeZones.put("W. Central Africa Standard Time", "Africa/Lagos");
            timeZones.put("W. Europe Standard Time", "Europe/Berlin");
            timeZones.put("West Asia Standard Time", "Asia/Tashkent");
            timeZones.put("West Pacific Standard Time", "Pacific/Port_Moresby");
            timeZones.put("Yakutsk Standard Time", "Asia/Yakutsk");
            timeZones.put("Line Islands Standard Time", "Pacific/Kiritimati");
            timeZones.put("Hawaii-Aleutian Standard Time", "America/Adak");
            timeZones.put("Aleutian Standard Time", "America/Adak");
            // Same key and value as the earlier put, so this line leaves the table as it was.
            timeZones.put("Hawaiian Standard Time", "Pacific/Honolulu");
            timeZones.put("Marquesas Standard Time", "Pacific/Marquesas");
            // Second put for this key; it replaces the America/Santa_Isabel value entered earlier,
            // so lookups return America/Mazatlan.
            timeZones.put("Pacific Standard Time (Mexico)", "America/Mazatlan");
        }
        // Null for any name outside the table; the time methods check for null and then try the
        // user's raw zone string instead.
        return timeZones.get(timeZoneId);
    }

    /**
     * Walks every ringtone row once and caches title to URI; a later call returns the cached map
     * without touching the cursor again.
     */
    public static HashMap<String, String> getRingtones(Context context) {
        if (ringtones != null) {
            return ringtones;
        } else {
            RingtoneManager manager = new RingtoneManager(context);
            manager.setType(RingtoneManager.TYPE_RINGTONE);

            Cursor cursor = manager.getCursor();

            ringtones = new HashMap<>();

            while (cursor.moveToNext()) {
                String title = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
                // getRingtoneUri(position) gives the full per-ringtone URI; the raw column value
                // is kept only when that call returns null.
                Uri lookupUri = manager.getRingtoneUri(cursor.getPosition());
                String songUrl = cursor.getString(RingtoneManager.URI_COLUMN_INDEX);
                if (lookupUri != null) {
                    songUrl = lookupUri.toString();
                }
                // Keyed by title, so when two ringtones share a title the later row overwrites the
                // earlier one.
                ringtones.put(title, songUrl);
            }

            return ringtones;
        }
    }

    /**
     * Shorthand for the four-argument overload with the back-arrow icon rather than the close
     * icon.
     */
    public static ActionBar setupActionBar(Context context, ActionBar actionBar, String title) {
        return setupActionBar(context, actionBar, title, false);
    }

    /**
     * Sets the title, up navigation and zero elevation, then swaps in a blue-tinted back or close
     * icon on API 18 and above; below API 18 the default up indicator stays.
     */
    public static ActionBar setupActionBar(Context context, ActionBar actionBar, String title, boolean close) {

        actionBar.setTitle(title);

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setElevation(0);

        // API 18 to 20 only: the tinted icon is installed and the home area is shown.
        if (Build.VERSION.SDK_INT > 17 && Build.VERSION.SDK_INT < 21) {
            Drawable arrow = context.getResources().getDrawable(R.drawable.ic_i_24_dp_arrow_back);

            if (close) {
                arrow = context.getResources().getDrawable(R.drawable.ic_i_24_close);
            }

            arrow.setColorFilter(context.getResources().getColor(R.color.mainBlueColor), PorterDuff.Mode.SRC_ATOP);
            actionBar.setHomeAsUpIndicator(arrow);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        // From API 21 the home logo is hidden while up navigation stays on, so only the tinted
        // arrow or cross shows.
        if (Build.VERSION.SDK_INT >= 21) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);

            Drawable arrow = context.getResources().getDrawable(R.drawable.ic_i_24_dp_arrow_back);

            if (close) {
                arrow = context.getResources().getDrawable(R.drawable.ic_i_24_close);
            }

            arrow.setColorFilter(context.getResources().getColor(R.color.mainBlueColor), PorterDuff.Mode.SRC_ATOP);
            actionBar.setHomeAsUpIndicator(arrow);
        }

        return actionBar;
    }

    /**
     * Always returns the default title string; the map fill is a side effect that makes sure
     * getAppRingtones holds an entry under this same key.
     */
    public static String getDefaultAppRingToneName(Context context) {

        if (appRingtones == null) {
            appRingtones = getAppRingtones(context);
        }

        return context.getString(R.string.app_ringtone_default);
    }

    /**
     * Builds the same URI as the default entry in getAppRingtones, so the result can be matched
     * against that map's values.
     */
    public static String getDefaultAppRingToneURI(Context context) {

        if (appRingtones == null) {
            appRingtones = getAppRingtones(context);
        }

        return "android.resource://" + context.getPackageName() + "/2131820544";
    }

    /**
     * Returns the title of the ringtone at cursor position 0, the first one in RingtoneManager's
     * order, and fills the device ringtone cache on the way.
     */
    public static String getDefaultDeviceRingToneName(Context context) {
        if (ringtones == null) {
            ringtones = getRingtones(context);
        }

        RingtoneManager manager = new RingtoneManager(context);
        manager.setType(RingtoneManager.TYPE_RINGTONE);

        Cursor cursor = manager.getCursor();

        // True whenever the cursor has rows; when the count is zero, moveToFirst fails as well, so
        // an empty list returns null.
        if (cursor.getCount() != 0 || cursor.moveToFirst()) {
            Ringtone ringtone = manager.getRingtone(0);
            cursor.close();
            return ringtone.getTitle(context);
        } else {
            return null;
        }
    }

    /**
     * Same selection as getDefaultDeviceRingToneName but returns the URI of the first ringtone, or
     * null when none exist.
     */
    public static String getDefaultDeviceRingToneURI(Context context) {
        if (ringtones == null) {
            ringtones = getRingtones(context);
        }

        RingtoneManager manager = new RingtoneManager(context);
        manager.setType(RingtoneManager.TYPE_RINGTONE);

        Cursor cursor = manager.getCursor();

        if (cursor.getCount() != 0 || cursor.moveToFirst()) {
            Uri uri = manager.getRingtoneUri(0);
            cursor.close();
            return uri.toString();
        } else {
            return null;
        }
    }

    /**
     * Cancels and forgets the tracked toast; any exception from cancel is swallowed, and if one is
     * thrown the handle stays set.
     */
    public static void cancelToast() {
        if (toast != null) {
            try {
                toast.cancel();
                toast = null;
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Shows message as a toast for the given Toast duration, cancelling the previous toast first;
     * a null context does nothing.
     */
    public static void showCrouton(Context context, String message, int duration) {
        if (context == null) {
            return;
        }

        if (toast != null) {
            try {
                toast.cancel();
                toast = null;
            } catch (Exception ignored) {
            }
        }

        toast = Toast.makeText(context, message, duration);
        // Bottom centre, lifted 30 pixels from the edge.
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 30);
        toast.show();
    }

    /**
     * Same as the three-argument form with Toast.LENGTH_LONG.
     */
    public static void showCrouton(Context context, String message) {
        if (context == null) {
            return;
        }

        if (toast != null) {
            try {
                toast.cancel();
                toast = null;
            } catch (Exception ignored) {
            }
        }

        toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 30);
        toast.show();
    }

    /**
     * Uses getRealMetrics, so the size covers the whole display, system bars included, in physical
     * pixels.
     */
    public static Point getScreenSize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point screenSize = new Point();
        DisplayMetrics display_metrics = new DisplayMetrics();

        display.getRealMetrics(display_metrics);
        screenSize.x = display_metrics.widthPixels;
        screenSize.y = display_metrics.heightPixels;
        return screenSize;
    }

    /**
     * Divides by the system density and truncates; at density 1.5, 100 px gives 66 (66.67 cut
     * down).
     */
    public static int pxToDp(int px) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        return (int) (px / displayMetrics.density);
    }

    /**
     * Multiplies by the system density and truncates; at density 1.5, dpToPx(5) is 7, while
     * convertDpToPixel(5) rounds 7.5 to 8.
     */
    public static int dpToPx(int dp) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        return (int) (dp * displayMetrics.density);
    }

    /**
     * Chooses the toast text from the Volley error type: timeout, then network failure, then a
     * generic retry message for everything else, null included.
     */
    public static void showNetworkError(Activity activity, VolleyError volleyError) {
        if (activity == null) {
            return;
        }

        if (volleyError instanceof TimeoutError) {
            showCrouton(activity, activity.getString(R.string.connection_timeout_error));
        } else if (volleyError instanceof NetworkError) {
            showCrouton(activity, activity.getString(R.string.no_internet_connection_error));
        } else {
            showCrouton(activity, activity.getString(R.string.try_again_later_message));
        }
    }

    /**
     * Hides the soft keyboard only when a focused view with a window token exists, because
     * hideSoftInputFromWindow needs that token.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }

        InputMethodManager inputManager = (InputMethodManager)
                activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (activity.getCurrentFocus() != null && activity.getCurrentFocus().getWindowToken() != null) {
            inputManager.hideSoftInputFromWindow(activity.getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Returns one NativeContact per device contact, sorted by display name, each with its phone
     * numbers stripped of separators; it issues one extra phone query per contact.
     */
    public static ArrayList<NativeContact> getAllPhoneContacts(Context context) {
        ArrayList<NativeContact> nativeContacts = new ArrayList<>();
        Uri uri = ContactsContract.Contacts.CONTENT_URI;
        String[] projection = new String[]{
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.PHOTO_URI
        };
        String sortOrder = ContactsContract.Contacts.DISPLAY_NAME + " ASC";
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, sortOrder);
        if (cursor != null) {
            cursor.moveToFirst();
            // A moveToFirst on an empty cursor leaves isAfterLast true, so the loop body never
            // runs and an empty list is returned.
            while (!cursor.isAfterLast()) {
                String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                String uri_string = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));
                NativeContact nativeContact = new NativeContact();
                nativeContact.setNativeContactID(id);
                nativeContact.setContactDisplayName(name);
                if (uri_string != null && uri_string.length() > 0) {
                    nativeContact.setPhotoUri(Uri.parse(uri_string));
                }
                nativeContacts.add(nativeContact);
                // Phone rows are matched by contact id; the id comes straight from the contacts
                // table cursor above.
                Cursor phones = context.getContentResolver().query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                + " = " + id, null, null);
                if (phones != null) {
                    final ArrayList<String> phoneNumbers = new ArrayList<>();
                    while (phones.moveToNext()) {
                        String phone = phones
                                .getString(phones
                                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        // Separators such as spaces, dashes and parentheses are removed, so the
                        // stored numbers match the form the other lookups strip to.
                        phone = MightyCallUtils.stripPhoneNumber(phone);
                        if (phone != null) {
                            phoneNumbers.add(phone);
                        }
                    }
                    nativeContact.setPhones(phoneNumbers);
                    phones.close();
                }
                cursor.moveToNext();
            }
            cursor.close();
        }
        return nativeContacts;
    }

    /**
     * Photo URI of the device contact matching the number, or null when there is no match, no
     * photo or no permission.
     */
    public static Uri getContactAvatar(Context context, String phoneNumber) {
        NativeContact nativeContact = getPhoneContactInfoByNumber(context, phoneNumber);
        if (nativeContact != null && nativeContact.getPhotoUri() != null) {
            return nativeContact.getPhotoUri();
        }
        return null;
    }

    /**
     * Looks a number up through the address book's PhoneLookup filter and wraps the first match;
     * without a match the returned object still carries the number.
     */
    public static NativeContact getPhoneContactInfoByNumber(Context context, String phoneNumber) {

        String name = null;
        String cId = "";
        Uri uri;
        Cursor cursor = null;
        String uri_string = null;

        // Numbers shorter than five characters give null without a query.
        if (phoneNumber == null || phoneNumber.length() < 5) {
            return null;
        }

        // Without READ_CONTACTS on API 23 and above, or with a null context, the result holds only
        // the number, so callers still get a non-null object to display.
        if (Build.VERSION.SDK_INT >= 23 &&
                (context == null || ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)) {
            NativeContact nativeContact = new NativeContact();
            nativeContact.setPhoneNumber(phoneNumber);

            return nativeContact;
        }

        // Uri.encode keeps characters such as '+' and spaces intact inside the path segment of the
        // filter URI.
        uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        ContentResolver contentResolver = context.getApplicationContext().getContentResolver();

        try {
            cursor = contentResolver.query(uri, PROJECTION, null, null, null);

            // Only the first matching row is used when several contacts share the number.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToNext();
                name = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
                uri_string = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
                cId = cursor.getString(cursor.getColumnIndex(ContactsContract.Data._ID));

            }
        } catch (Exception e) {
            // Query failures are printed and treated as "no match"; the finally block still closes
            // the cursor.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Returned even when nothing matched: the name is then null and the contact id is the
        // empty string set at the start.
        NativeContact nativeContact = new NativeContact();
        nativeContact.setContactDisplayName(name);
        nativeContact.setNativeContactID(cId);
        nativeContact.setPhoneNumber(phoneNumber);
        if (uri_string != null && uri_string.length() > 0) {
            nativeContact.setPhotoUri(Uri.parse(uri_string));
        }

        return nativeContact;
    }

    /**
     * Resolves a caller name in stages: the app's own contacts, then the static cache, then the
     * device address book. The result's phone field is always formatPhoneNumber of the input.
     */
    public static NameEntry getContactDisplayNameByNumber(Context context, String phoneNumber) {

        String name = null;
        String cId = null;
        Uri uri;
        Cursor cursor = null;

        // When the contacts manager is not ready, or the context is null, the raw number is the
        // name and the entry is not marked as a contact.
        if (MightyCallApplication.getInstance().contactsManager == null || context == null) {
            return new NameEntry(phoneNumber, false, formatPhoneNumber(phoneNumber));
        }

        ArrayList<Contact> contacts = ((MightyCallApplication) context.getApplicationContext())
                .contactsManager.searchContactsByNumber(phoneNumber);
        // Exactly one app contact wins; two or more give the "several contacts" label; zero falls
        // through to the device lookup.
        if (contacts.size() == 1) {
            Contact contact = contacts.get(0);
            if (contact != null) {
                String contact_first_name = "";
                String contact_last_name = "";
                if (contact.getFirstName() != null) {
                    contact_first_name = contact.getFirstName();
                }
                if (contact.getLastName() != null) {
                    contact_last_name = contact.getLastName();
                }
                // A match with blank first and last names is still a contact, shown with the "name
                // not defined" text.
                if (contact_first_name.length() == 0 && contact_last_name.length() == 0) {
                    return new NameEntry(context.getString(R.string.name_not_defined), true, formatPhoneNumber(phoneNumber));
                }
                // A contact with a first or last name but a null display name falls through to the
                // cache and device lookup below.
                if (contact.getDisplayName() != null) {
                    return new NameEntry(contact.getDisplayName(), true, formatPhoneNumber(phoneNumber));
                }
            }
        } else if (contacts.size() > 1) {
            return new NameEntry(context.getString(R.string.several_contacts), true, formatPhoneNumber(phoneNumber));
        }

        // Only entries carrying a device contact id are served from the cache; misses are stored
        // without an id, so a number with no match is queried again on every call.
        if (mContacts.containsKey(phoneNumber) && mContacts.get(phoneNumber).getContactID() != null) {
            return mContacts.get(phoneNumber);
        }

        // Any number under five characters returns as is, unformatted and not a contact, without
        // touching the address book.
        if (phoneNumber == null || phoneNumber.length() < 5) {
            if (phoneNumber == null || phoneNumber.length() < 10) {
                return new NameEntry(phoneNumber, false, formatPhoneNumber(phoneNumber));
            } else {
                return new NameEntry((phoneNumber != null) ? formatPhoneNumber(phoneNumber) : "", false, formatPhoneNumber(phoneNumber));
            }
        }

        // Without READ_CONTACTS the raw number is returned and nothing is cached.
        if (Build.VERSION.SDK_INT >= 23 &&
                ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            return new NameEntry(phoneNumber, false, formatPhoneNumber(phoneNumber));
        }

        uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        try {
            cursor = context.getApplicationContext().getContentResolver().query(uri, PROJECTION, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToNext();
                name = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
                cId = cursor.getString(cursor.getColumnIndex(ContactsContract.Data._ID));
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // The cache is emptied entirely once it holds more than 100 entries, so it never exceeds
        // 101; the email lookup shares it and the same limit.
        if (mContacts.size() > 100) {
            mContacts.clear();
        }

        // A miss caches the formatted number as the name; a hit caches the device name together
        // with its contact id.
        if (name == null) {
            mContacts.put(phoneNumber, new NameEntry(formatPhoneNumber(phoneNumber), false, formatPhoneNumber(phoneNumber)));
        } else {
            mContacts.put(phoneNumber, new NameEntry(name, true, formatPhoneNumber(phoneNumber), cId));
        }
        return mContacts.get(phoneNumber);
    }

    /**
     * Email counterpart of the number lookup: it checks the shared cache, then the device's email
     * rows, and caches the outcome with an empty phone field.
     */
    public static NameEntry getContactDisplayNameByEmail(Context context, String email) {
        String name = null;
        Cursor cursor = null;

        // Unlike the number path, any cached entry is returned here, misses included, so a failed
        // lookup is not retried until the entry is evicted.
        if (MightyCallUtils.mContacts.containsKey(email)) {
            return MightyCallUtils.mContacts.get(email);
        }

        ContentResolver cr = context.getApplicationContext().getContentResolver();

        try {
            // data1 is the column holding the address in Email rows; the address is passed as a
            // bound argument rather than spliced into the selection.
            cursor = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, PROJECTION, "data1 = ?", new String[]{email}, null);

            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToNext()) {
                    name = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (MightyCallUtils.mContacts.size() > 100) {
            MightyCallUtils.mContacts.clear();
        }

        if (name == null) {
            // A miss keeps the address itself as the name and marks it as not a contact.
            MightyCallUtils.mContacts.put(email, new NameEntry(email, false, ""));
        } else {
            MightyCallUtils.mContacts.put(email, new NameEntry(name, true, ""));
        }
        return MightyCallUtils.mContacts.get(email);
    }

    /**
     * Drops one cached number (or email) so the next lookup queries again, for example after a
     * contact has changed.
     */
    public static void removeNumber(String number) {
        mContacts.remove(number);
    }

    /**
     * Empties the whole name cache, emails included.
     */
    public static void clearNumbers() {
        mContacts.clear();
    }

    /**
     * Empty input is invalid; emergency numbers pass even when they do not fit the general
     * pattern; anything else must match android.util.Patterns.PHONE in full.
     */
    public static final boolean isValidPhoneNumber(String target) {
        if (target == null || TextUtils.isEmpty(target)) {
            return false;
        } else {
            if (PhoneNumberUtils.isEmergencyNumber(target)) {
                return true;
            } else {
                return android.util.Patterns.PHONE.matcher(target).matches();
            }
        }
    }

    /**
     * Tints the toolbar overflow button by finding it through its content description; the
     * listener is never removed, so the tint is applied again on every layout pass of the decor
     * view.
     */
    public static void setOverflowButtonColor(final Activity activity, final int color) {
        final String overflowDescription = activity.getString(R.string.abc_action_menu_overflow_description);
        final ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        final ViewTreeObserver viewTreeObserver = decorView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                final ArrayList<View> outViews = new ArrayList<>();
                decorView.findViewsWithText(outViews, overflowDescription,
                        View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
                if (outViews.isEmpty()) {
                    return;
                }
                // The first view found with the overflow description is cast to
                // AppCompatImageView.
                AppCompatImageView overflow = (AppCompatImageView) outViews.get(0);
                overflow.setColorFilter(color);
            }
        });
    }

    /**
     * Short label for a message list: the time of day for today, the "yesterday" text for the
     * previous 24 hours, a weekday name within the current week, otherwise day and month, all in
     * the user's zone.
     */
    public static String getVisibleTime(Context context, long unixSeconds) {

        // Zeroing the time fields moves the calendar to midnight at the start of the current day.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);

        MightyCallApplication application = MightyCallApplication.getInstance();

        if (application != null && application.getUser() != null) {
            User user = application.getUser();

            if (user.getTimeZoneid() != null) {

                if (translateTimeZone(user.getTimeZoneid()) != null) {
                    calendar.setTimeZone(TimeZone.getTimeZone(translateTimeZone(user.getTimeZoneid())));
                } else if (user.getTimeZone() != null) {
                    calendar.setTimeZone(TimeZone.getTimeZone(application.getUser().getTimeZone()));
                } else {
                    calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
                }

            } else if (user.getTimeZone() != null) {
                calendar.setTimeZone(TimeZone.getTimeZone(application.getUser().getTimeZone()));
            }
        } else {
            // With no application instance or no user, both the calendar and, further down, the
            // formatter use UTC.
            calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        // Read before DAY_OF_WEEK is changed below, because that change moves the same calendar
        // back to the start of the week.
        long ct_milis = calendar.getTimeInMillis();

        // Moves to the first day of the current week, still at midnight, e.g. Sunday in a locale
        // whose weeks start on Sunday.
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        long start_week_milis = calendar.getTimeInMillis();
        // The argument is in seconds; all comparisons are done in milliseconds.
        long messages_milis = unixSeconds * 1000;

        String messageDate;

        // A message between one and 24 hours... precisely, any time strictly inside the 24 hours
        // before today's midnight is "yesterday"; one at exactly midnight misses both bounds and
        // falls through to the week check.
        if (messages_milis > ct_milis - 24 * 3600 * 1000 && messages_milis < ct_milis) {
            messageDate = context.getString(R.string.utils_yesterday);
        } else {
            final DateFormat dateFormat;
            // Anything after today's midnight, future times included, shows as time of day in the
            // user's 12 or 24 hour setting.
            if (messages_milis > ct_milis) {
                dateFormat = android.text.format.DateFormat.getTimeFormat(context);
            } else if (messages_milis > start_week_milis) {
                // Abbreviated weekday name in the default locale.
                dateFormat = new SimpleDateFormat("EE");
            } else {
                dateFormat = new SimpleDateFormat(MightyCallUtils.DateMedFormat);
            }

            // The formatter gets its zone by the same steps as the calendar, so the label and the
            // day boundaries agree.
            if (application != null && application.getUser() != null) {
                User user = application.getUser();

                if (user.getTimeZoneid() != null) {
                    if (translateTimeZone(user.getTimeZoneid()) != null) {
                        dateFormat.setTimeZone(TimeZone.getTimeZone(translateTimeZone(user.getTimeZoneid())));
                    } else if (user.getTimeZone() != null) {
                        dateFormat.setTimeZone(TimeZone.getTimeZone(application.getUser().getTimeZone()));
                    } else {
                        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    }
                } else if (user.getTimeZone() != null) {
                    dateFormat.setTimeZone(TimeZone.getTimeZone(application.getUser().getTimeZone()));
                }
            } else {
                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            }

            messageDate = dateFormat.format(messages_milis);
        }
        return messageDate;

    }

    /**
     * Long date plus time, e.g. a long date followed by "10:30", in the user's zone. When the zone
     * id neither translates nor has a raw zone, both formats keep the device default zone instead
     * of UTC.
     */
    public static String getFullTime(Context context, long unixSeconds) {
        final DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
        final DateFormat dateFormat = android.text.format.DateFormat.getLongDateFormat(context);

        MightyCallApplication application = MightyCallApplication.getInstance();
        User user = application.getUser();

        if (application != null && user != null) {

            if (user.getTimeZoneid() != null) {
                if (translateTimeZone(user.getTimeZoneid()) != null) {
                    dateFormat.setTimeZone(TimeZone.getTimeZone(translateTimeZone(user.getTimeZoneid())));
                    timeFormat.setTimeZone(TimeZone.getTimeZone(translateTimeZone(user.getTimeZoneid())));
                } else if (user.getTimeZone() != null) {
                    dateFormat.setTimeZone(TimeZone.getTimeZone(application.getUser().getTimeZone()));
                    timeFormat.setTimeZone(TimeZone.getTimeZone(application.getUser().getTimeZone()));
                }
            } else if (user.getTimeZone() != null) {
                dateFormat.setTimeZone(TimeZone.getTimeZone(application.getUser().getTimeZone()));
                timeFormat.setTimeZone(TimeZone.getTimeZone(application.getUser().getTimeZone()));
            }
        } else {
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        // The argument is in seconds, converted here for both formatters.
        long messages_milis = unixSeconds * 1000;
        String date = dateFormat.format(messages_milis);
        String time = timeFormat.format(messages_milis);
        return date + " " + time;
    }

    /**
     * Re-renders a date string: it is parsed with fromFormat as UTC and written with toFormat in
     * the given zone. It returns null for empty, the literal "null", or text that will not parse.
     */
    public static String changeDateAndTimeFormat(String strDate, String fromFormat, String toFormat, TimeZone timeZone) {

        String result;

        if (strDate == null || strDate.length() == 0 || "null".equals(strDate)) {
            return null;
        }

        // A 20-character value shaped like yyyy-MM-ddTHH:mm:ssZ gets ".000" inserted before the
        // trailing Z, so it fits patterns that expect fractional seconds.
        if (20 == strDate.length()) {
            StringBuilder stringBuilder = new StringBuilder(strDate);
            stringBuilder.insert(19, ".000");
            strDate = stringBuilder.toString();
        }

        Date resultDate = null;
        SimpleDateFormat fromFormatter = new SimpleDateFormat(fromFormat, Locale.getDefault());
        // Source text is always read as UTC, whatever zone the caller passes for output.
        fromFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        SimpleDateFormat toFormatter = new SimpleDateFormat(toFormat, Locale.getDefault());
        toFormatter.setTimeZone(timeZone);

        try {
            resultDate = fromFormatter.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // A parse failure is printed and the method returns null instead of throwing.
        if (resultDate != null) {
            result = toFormatter.format(resultDate);
        } else {
            return null;
        }

        return result;
    }

    /**
     * Parses a UTC date string into epoch milliseconds. Null input gives 0, and a string that
     * fails to parse gives the current time, because resultD starts as new Date().
     */
    public static long convertDateAndTimeToMilliseconds(String resultDate, String toFormat) {
        if (resultDate == null) return 0;
        Date resultD = new Date();
        SimpleDateFormat toFormatter = new SimpleDateFormat(toFormat, Locale.getDefault());
        toFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        try {
            resultD = toFormatter.parse(resultDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return resultD.getTime();
    }

    /**
     * The argument is treated as seconds and multiplied by 1000 before formatting; the zone is
     * picked the same way as in getFullTime, UTC only when there is no user.
     */
    public static String getDateAndTimeInRequiredFormat(long timeInMilliseconds, String destinationFormat) {
        MightyCallApplication application = MightyCallApplication.getInstance();
        User user = application.getUser();

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(destinationFormat);

        if (application != null && user != null) {
            if (user.getTimeZoneid() != null) {
                if (translateTimeZone(user.getTimeZoneid()) != null) {
                    simpleDateFormat.setTimeZone(TimeZone.getTimeZone(translateTimeZone(user.getTimeZoneid())));
                } else if (user.getTimeZone() != null) {
                    simpleDateFormat.setTimeZone(TimeZone.getTimeZone(application.getUser().getTimeZone()));
                }
            } else if (user.getTimeZone() != null) {
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone(application.getUser().getTimeZone()));
            }
        } else {
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        return simpleDateFormat.format(timeInMilliseconds * 1000);
    }


    /**
     * Formats now at a fixed GMT-08:00 offset, which ignores daylight saving.
     */
    public static String getCurrentDateAndTime(String pattern, Locale locale) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, locale);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT-08:00"));

        return simpleDateFormat.format(new Date());
    }

    /**
     * Formats the package's first install time at the same fixed GMT-08:00 offset; an empty string
     * comes back if the package cannot be found.
     */
    public static String getFirstInstallAppDateAndTime(Context context, String pattern, Locale locale) {
        final PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo;
        String appInstallDate = "";
        try {
            packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, locale);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT-08:00"));

            appInstallDate = simpleDateFormat.format(new Date(packageInfo.firstInstallTime));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return appInstallDate;
    }

    /**
     * Computes HMAC-SHA1 over the second argument, keyed with the UTF-8 bytes of the first, and
     * returns it as lowercase hex: 40 characters for the 20-byte digest.
     */
    public static String encryptString(String apiKey, String httpRequestType) {

        try {

            SecretKeySpec signingKey = new SecretKeySpec(apiKey.getBytes("UTF-8"), "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);

            byte[] rawHmac = mac.doFinal(httpRequestType.getBytes("UTF-8"));
            return byteToHex(rawHmac);

        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }

        // Any crypto or encoding failure is printed and the empty string is returned, so callers
        // cannot tell a failure from a value by type alone.
        return "";
    }

    /**
     * Two lowercase hex digits per byte; Formatter treats a negative byte as unsigned, so -1
     * becomes "ff" and 10 becomes "0a".
     */
    private static String byteToHex(final byte[] hash) {
        Formatter formatter = new Formatter();
        for (byte b : hash) {
            formatter.format("%02x", b);
        }
        String result = formatter.toString();
        formatter.close();
        return result;
    }

    /**
     * One-button dialog with an "OK" label that closes when tapped.
     */
    public static void showDialog(Context context, String title, String message) {
        showDialog(context, title, message, "OK", null, null, true);
    }

    /**
     * Builds and shows the dialog in the app's alert style and returns the shown instance, so the
     * caller can dismiss it later.
     */
    public static AlertDialog showDialog(Context context, String title, String message,
                                         String positiveBtn, String negativeBtn, DialogInterface.OnClickListener callback, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.alertDialog);
        builder.setTitle(title);
        builder.setMessage(message);

        // The negative button does nothing but dismiss; the positive callback may be null, and the
        // dialog still closes on tap.
        builder.setNegativeButton(negativeBtn, (dialog, which) -> dialog.dismiss());

        builder.setPositiveButton(positiveBtn, callback);

        builder.setCancelable(cancelable);

        return builder.show();
    }

    /**
     * Stretches a dialog's window to the display width minus 16 pixels by copying its current
     * attributes and changing only the width.
     */
    public static void setDialogWindow(AlertDialog dialog, WindowManager manager) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(displayMetrics);
        int displayWidth = displayMetrics.widthPixels;
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        // The 16 is in raw pixels, not dp, so the margin looks smaller on denser screens.
        int dialogWindowWidth = (int) (displayWidth - 16f);
        layoutParams.width = dialogWindowWidth;

        dialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * Places a call through ACTION_CALL. It returns false when starting the activity throws, e.g.
     * a SecurityException when the call permission is missing.
     */
    public static boolean call(Activity activity, String number) {
        try {

            // When the app is set not to append a country code, a leading "+1" or "+7" is dropped,
            // so "+1" followed by ten digits becomes those ten digits.
            if (number != null && (number.startsWith("+1") || number.startsWith("+7"))
                    && !((MightyCallApplication) activity.getApplication()).getAppendCountryCode()) {
                number = number.substring(2);
            }

            // Also without the country code setting, an 11-digit number starting with "1" loses
            // that digit; a number already cut to ten digits by the previous step is not touched
            // again.
            if (number != null && number.startsWith("1") && number.length() == 11
                    && !((MightyCallApplication) activity.getApplication()).getAppendCountryCode()) {
                number = number.substring(1);
            }

            final Intent callIntent = new Intent(Intent.ACTION_CALL);
            // The dialled string is the display format from formatPhoneNumber, which can contain
            // spaces and dashes.
            callIntent.setData(Uri.parse("tel:" + MightyCallUtils.formatPhoneNumber(number)));
            activity.startActivity(callIntent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Opens a chooser for composing an email to one address with empty subject and body; when no
     * app can handle it, nothing happens.
     */
    public static void sendEmail(Activity activity, String email) {
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
        try {
            activity.startActivity(Intent.createChooser(emailIntent, ""));
        } catch (ActivityNotFoundException ex) {
        }
    }

    /**
     * Starts an email compose intent to one address without a chooser; it returns false when the
     * activity cannot be started.
     */
    public static boolean reply(Activity activity, String email) {
        try {
            final Intent smsIntent = new Intent(Intent.ACTION_SEND);
            smsIntent.setType("message/rfc822");
            smsIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
            activity.startActivity(smsIntent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Same intent and result as reply.
     */
    public static boolean getMessage(Activity activity, String email) {
        try {
            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email});
            activity.startActivity(emailIntent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Result of a name lookup: the name to show, whether it came from a contact, the formatted
     * phone, and optionally a device contact id and an avatar.
     */
    public static class NameEntry {

        private String contactID;
        private final String mName;
        private final boolean mIsContact;

        private String mPhone;

        private Uri avatar;

        /**
         * Used when a device contact matched; the id set here is what lets the number cache serve
         * this entry.
         */
        NameEntry(String name, boolean isContact, String phone, String contact) {
            mName = name;
            mIsContact = isContact;
            mPhone = phone;
            contactID = contact;
        }

        /**
         * Leaves contactID null, so entries built this way are never returned from the number
         * cache.
         */
        NameEntry(String name, boolean isContact, String phone) {
            mName = name;
            mIsContact = isContact;
            mPhone = phone;
        }

        public String getPhone() {
            return mPhone;
        }

        public String getName() {
            return mName;
        }

        public boolean isContact() {
            return mIsContact;
        }

        public String getContactID() {
            return contactID;
        }

        public Uri getAvatar() {
            return avatar;
        }

        public void setAvatar(Uri avatar) {
            this.avatar = avatar;
        }
    }

    /**
     * Divides by densityDpi/160 and rounds, e.g. 100 px at 240 dpi gives round(66.67) = 67, while
     * pxToDp gives 66.
     */
    public static int convertPixelsToDp(float px) {
        Resources resources = Resources.getSystem();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / (metrics.densityDpi / 160f);
        return Math.round(dp);
    }

    /**
     * Multiplies by densityDpi/160 and rounds, e.g. 5 dp at 240 dpi gives round(7.5) = 8.
     */
    public static int convertDpToPixel(float dp) {
        Resources resources = Resources.getSystem();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return Math.round(px);
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. Read or write errors end the copy
     * silently, and neither stream is closed; both stay owned by the caller.
     */
    public static void CopyStream(InputStream is, OutputStream os) {
        final int buffer_size = 1024;
        try {
            byte[] bytes = new byte[buffer_size];
            while (true) {
                int count = is.read(bytes, 0, buffer_size);
                if (count == -1)
                    return;
                os.write(bytes, 0, count);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Removes separators, keeping digits and dialable symbols such as '+', e.g. "+1 (234)
     * 567-8901" becomes "+12345678901".
     */
    public static String stripPhoneNumber(String phoneNumber) {
        return PhoneNumberUtils.stripSeparators(phoneNumber);
    }

    /**
     * Shares the single PhoneNumberUtil instance with callers, so they use the same parser as the
     * formatters here.
     */
    public static PhoneNumberUtil getPhoneUtil() {
        return phoneUtil;
    }

    /**
     * Formats with libphonenumber in the requested style for the region, handling Russian trunk
     * prefixes. Input containing anything other than digits, '+', spaces, commas, parentheses or
     * dashes is returned unchanged, as is input that fails to parse.
     */
    public static String formatPhoneNumber(String phoneNumber, String regionCode, PhoneNumberUtil.PhoneNumberFormat format) {
        String output_number = phoneNumber;
        if (phoneNumber != null && phoneNumber.length() > 0 && phoneNumber.matches("[0-9+ ,()-]+")) {
            String source_phone_number_string = phoneNumber;
            // For region RU a leading trunk '8' is removed before parsing, so the remaining digits
            // are read as the national number.
            if ("RU".equalsIgnoreCase(regionCode) && phoneNumber.startsWith("8")) {
                source_phone_number_string = phoneNumber.substring(1);
            }
            try {
                Phonenumber.PhoneNumber phoneNumberProto = phoneUtil.parse(source_phone_number_string, regionCode);

                output_number = phoneUtil.format(phoneNumberProto, format);
            } catch (NumberParseException e) {
                System.err.println("NumberParseException was thrown: " + e.toString());
            }

            // For RU, when the number without its leading 8 is longer than 14 characters and has
            // an '8' at index 2 or 3, the result is rebuilt as "+7 8" followed by the formatted
            // text after its first two characters.
            if ("RU".equalsIgnoreCase(regionCode) && source_phone_number_string.length() > 14 &&
                    (source_phone_number_string.charAt(3) == '8' || source_phone_number_string.charAt(2) == '8')) {
                output_number = "+7 8" + output_number.substring(2).trim();
            }
        }
        return output_number;
    }

    /**
     * E.164 form for the region, e.g. "(234) 567-8901" with "US" gives "+12345678901"; unparsable
     * or non-phone input comes back as it was.
     */
    public static String formatPhoneNumber(String phoneNumber, String regionCode) {
        String output_number = phoneNumber;
        if (phoneNumber != null && phoneNumber.length() > 0 && phoneNumber.matches("[0-9+ ,()-]+")) {
            try {
                Phonenumber.PhoneNumber phoneNumberProto = phoneUtil.parse(phoneNumber, regionCode);

                output_number = phoneUtil.format(phoneNumberProto, PhoneNumberUtil.PhoneNumberFormat.E164);
            } catch (NumberParseException e) {
                System.err.println("NumberParseException was thrown: " + e.toString());
            }
        }
        return output_number;
    }

    /**
     * Applies the one-argument formatter to each element and keeps the order; the input list is
     * left unchanged.
     */
    public static ArrayList<String> formatPhoneNumbers(ArrayList<String> phoneNumbers) {
        ArrayList<String> formattedNumbers = new ArrayList<>();
        for (String phoneNumber : phoneNumbers) {
            formattedNumbers.add(formatPhoneNumber(phoneNumber));
        }
        return formattedNumbers;
    }

    /**
     * Hand-rolled display format chosen by length after separators are stripped. No region data is
     * used, only where spaces and dashes go for each length.
     */
    public static String formatPhoneNumber(String phoneNumber) {
        // input that is not a phone number is returned unchanged
        final String originalNumber = phoneNumber;
        phoneNumber = stripPhoneNumber(phoneNumber);
        // Any stripped number longer than ten characters without '+' gets one, so eleven digits
        // are then formatted as a 12-character international number.
        if (phoneNumber != null && phoneNumber.length() > 10 && phoneNumber.charAt(0) != '+') {
            phoneNumber = "+" + phoneNumber;
        }
        if (phoneNumber != null && phoneNumber.length() > 0 && phoneNumber.matches("[0-9+ ,()-]+")) {
            String dst_phone_number = phoneNumber;
            dst_phone_number = PhoneNumberUtils.stripSeparators(dst_phone_number);
            // Stripping has already removed dashes and parentheses, so this test only fails when
            // stripping was skipped, in which case the number is returned without layout changes.
            if (!dst_phone_number.contains("-") && !dst_phone_number.contains(")")) {
                boolean isInternational = phoneNumber.startsWith("+");
                // Examples: "1234567" gives "123-4567"; "2345678901" gives "234567-8901";
                // "+12345678901" (12 characters) gives "+1 234-567-8901"; "+123456789012" (13)
                // gives "+12 345-678-9012".
                switch (phoneNumber.length()) {
                    case 3:
                        if (isInternational) {
                            dst_phone_number = phoneNumber.substring(0, 2) + " " + phoneNumber.substring(2, 3);
                        }
                        break;
                    case 4:
                        if (isInternational) {
                            dst_phone_number = phoneNumber.substring(0, 2) + " " + phoneNumber.substring(2, 4);
                        } else {
                            dst_phone_number = phoneNumber.substring(0, 1) + " " + phoneNumber.substring(1, 4);
                        }
                        break;
                    case 5:
                        if (isInternational) {
                            dst_phone_number = phoneNumber.substring(0, 2) + " " + phoneNumber.substring(2, 5);
                        } else {
                            // Five digits "12345" become "1 2345".
                            dst_phone_number = phoneNumber.substring(0, 1) + " " + phoneNumber.substring(1, 4) + phoneNumber.substring(4);
                        }
                        break;
                    case 6:
                        if (isInternational) {
                            dst_phone_number = phoneNumber.substring(0, 2) + " " + phoneNumber.substring(2, 5) + "-" + phoneNumber.substring(5);
                        } else {
                            // Six digits "123456" become "12-3456".
                            dst_phone_number = phoneNumber.substring(0, 2) + "-" + phoneNumber.substring(2);
                        }
                        break;
                    case 7:
                        if (isInternational) {
                            dst_phone_number = phoneNumber.substring(0, 2) + " " + phoneNumber.substring(2, 5) + "-" + phoneNumber.substring(5);
                        } else {
                            dst_phone_number = phoneNumber.substring(0, 3) + "-" + phoneNumber.substring(3);
                        }
                        break;
                    case 8:
                        if (isInternational) {
                            dst_phone_number = phoneNumber.substring(0, 2) + " " + phoneNumber.substring(2, 5) + "-" + phoneNumber.substring(5);
                        } else {
                            // Eight digits "12345678" become "123456-78": the first two substrings
                            // are joined with no separator.
                            dst_phone_number = phoneNumber.substring(0, 3) + phoneNumber.substring(3, 6) + "-" + phoneNumber.substring(6);
                        }
                        break;
                    case 9:
                        if (isInternational) {
                            dst_phone_number = phoneNumber.substring(0, 2) + " " + phoneNumber.substring(2, 5) + "-" + phoneNumber.substring(5, 8) + "-" + phoneNumber.substring(8);
                        } else {
                            dst_phone_number = phoneNumber.substring(0, 3) + phoneNumber.substring(3, 6) + "-" + phoneNumber.substring(6);
                        }
                        break;
                    case 10:
                        if (isInternational) {
                            dst_phone_number = phoneNumber.substring(0, 2) + " " + phoneNumber.substring(2, 5) + "-" + phoneNumber.substring(5, 8) + "-" + phoneNumber.substring(8);
                        } else {
                            dst_phone_number = phoneNumber.substring(0, 3) + phoneNumber.substring(3, 6) + "-" + phoneNumber.substring(6);
                        }
                        break;
                    case 11:
                        if (isInternational) {
                            dst_phone_number = phoneNumber.substring(0, 2) + " " + phoneNumber.substring(2, 5) + "-" + phoneNumber.substring(5, 8) + "-" + phoneNumber.substring(8);
                        } else {
                            dst_phone_number = phoneNumber.substring(0, 1) + phoneNumber.substring(1, 4) + phoneNumber.substring(4, 7) + "-" + phoneNumber.substring(7);
                        }
                        break;
                    case 12:
                        dst_phone_number = phoneNumber.substring(0, 2) + " " + phoneNumber.substring(2, 5) + "-" + phoneNumber.substring(5, 8) + "-" + phoneNumber.substring(8);
                        break;
                    case 13:
                        dst_phone_number = phoneNumber.substring(0, 3) + " " + phoneNumber.substring(3, 6) + "-" + phoneNumber.substring(6, 9) + "-" + phoneNumber.substring(9);
                        break;
                    case 14:
                        dst_phone_number = phoneNumber.substring(0, 4) + " " + phoneNumber.substring(4, 7) + "-" + phoneNumber.substring(7, 10) + "-" + phoneNumber.substring(10);
                        break;
                    default:
                        // Anything longer than 14 characters, or shorter than 3, is returned
                        // stripped but otherwise unchanged.
                        dst_phone_number = phoneNumber;
                        break;
                }
                return dst_phone_number;
            } else {
                return phoneNumber;
            }

        } else {
            return originalNumber;
        }
    }

    /**
     * Validates an edited phone number and toasts the first rule it breaks. An unchanged number
     * always passes; an empty new number fails without a message; otherwise it needs 9 to 16
     * characters, a leading '+', and only digits after clean-up. Example: "+1234" fails as too
     * short, "12345678901" fails for the missing '+'.
     */
    public static boolean checkPhoneNumber(final Activity activity, String newPhone, String originalPhone) {
        if (!newPhone.equals(originalPhone)) {
            if (newPhone.length() < 9 && newPhone.length() != 0) {
                MightyCallUtils.showCrouton(activity, activity.getString(R.string.forgot_phone_short_message));
                return false;
            } else if (newPhone.length() > 16) {
                MightyCallUtils.showCrouton(activity, activity.getString(R.string.forgot_phone_long_message));
                return false;
            } else if (newPhone.length() != 0 && newPhone.charAt(0) != '+') {
                MightyCallUtils.showCrouton(activity, activity.getString(R.string.forgot_phone_international_message));
                return false;
            } else if (newPhone.length() != 0 && !isNumeric(newPhone)) {
                MightyCallUtils.showCrouton(activity, activity.getString(R.string.forgot_phone_incorrect_message));
                return false;
            } else if (newPhone.length() == 0) {
                return false;
            } else {
                return true;
            }
        }

        return true;
    }

    /**
     * Removes '+', spaces, dashes and parentheses and returns the digits if nothing else is left,
     * e.g. "+1 (234) 567-8901" gives "12345678901"; any other character makes it return the input
     * untouched.
     */
    public static String getOnlyNumbers(String phoneNumber) {
        String dst_str = phoneNumber.replace('(', '-');
        dst_str = dst_str.replace(')', '-');

        dst_str = dst_str.replace("+", "");
        dst_str = dst_str.replace(" ", "");
        dst_str = dst_str.replace("-", "");

        if (dst_str.matches("\\d+")) {
            return dst_str;
        }

        return phoneNumber;
    }

    /**
     * Uses the same clean-up and digits-only pattern as getOnlyNumbers, so "12.5" does not count
     * as numeric.
     */
    public static boolean isNumeric(String str) {
        String dst_str = str.replace('(', '-');
        dst_str = dst_str.replace(')', '-');

        dst_str = dst_str.replace("+", "");
        dst_str = dst_str.replace(" ", "");
        dst_str = dst_str.replace("-", "");

        if (dst_str.matches("\\d+")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Opens the device's contact screen for the given address-book id.
     */
    public static void openNativeContact(Context context, String id) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(id));
        intent.setData(uri);
        context.startActivity(intent);
    }

    /**
     * Opens the app's contact screen for a non-null contact, passing its id as "contact_id", with
     * a slide-in transition.
     */
    public static void openContact(Activity activity, Contact contact) {
        if (contact != null) {
            Intent contactIntent = new Intent(activity, ContactViewActivity.class);
            contactIntent.putExtra("contact_id", contact.getContactId());
            // Request code 13 identifies the result from ContactViewActivity in the caller's
            // onActivityResult.
            activity.startActivityForResult(contactIntent, 13);
            activity.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
        }
    }

    /**
     * Lets the user pick among two or more contacts by display name; fewer than two shows nothing.
     */
    public static void showChoiceContactAlert(Activity activity, ArrayList<Contact> contacts) {
        if (contacts != null && contacts.size() >= 2) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(
                    activity,
                    android.R.layout.select_dialog_item);
            for (Contact contact : contacts) {
                arrayAdapter.add(contact.getDisplayName());
            }

            builder
                    .setTitle("")
                    .setAdapter(
                            arrayAdapter,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int item) {
                                    // The adapter was filled in list order, so the tapped position
                                    // indexes the same contact.
                                    Contact contact = contacts.get(item);
                                    if (contact != null) {
                                        openContact(activity, contact);
                                    }
                                }
                            }).show();
        }
    }

    /**
     * Parses the error body as UTF-8 JSON. It always returns an object: an empty one when there is
     * no response body or it is not valid JSON.
     */
    public static JSONObject parseJSONFromVolleyError(VolleyError error) {
        if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
            String jsonString = null;
            try {
                jsonString = new String(error.networkResponse.data, "utf-8");
                return new JSONObject(jsonString);
            } catch (JSONException e1) {
                e1.printStackTrace();
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        }
        return new JSONObject();
    }

    /**
     * Fixed informational dialog about exceeding SMS usage, with a single OK button that just
     * closes it.
     */
    public static void showSMSExceededDialog(Activity context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.sms_usage_exceeded);
        builder.setTitle(R.string.sms_usage_exceeded_title);
        builder.setPositiveButton(R.string.activity_details_ok, null);
        builder.show();
    }

    /**
     * Height comes first, e.g. "1920x1080"; getSize excludes parts of the display such as system
     * bars, unlike getScreenSize.
     */
    public static String getScreenResolution(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        return size.y + "x" + size.x;
    }

    /**
     * Online when the application context reports an active, connected network.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) MightyCallApplication.getInstance().getApplicationContext().
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Accepts anything Double.parseDouble accepts, e.g. "12.5", "1e3" and "NaN", unlike isNumeric.
     */
    public static boolean isNumericDouble(String str) {
        try {
            Double.parseDouble(str);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    /**
     * Gives a line like "Android SDK: 30 (11)".
     */
    public static String getAndroidVersion() {
        String release = Build.VERSION.RELEASE;
        int sdkVersion = Build.VERSION.SDK_INT;
        return "Android SDK: " + sdkVersion + " (" + release + ")";
    }

    /**
     * Avoids repeating the maker when the model already starts with it (case-sensitive), e.g.
     * manufacturer "abc" and model "abc 9" give "Abc 9", and model "Z9" gives "Abc Z9".
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Installed version name, or "0" when the package cannot be found.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return "0";
    }

    /**
     * Current date and time in the given zone, in the default locale's medium style; an id
     * TimeZone does not know falls back to GMT.
     */
    public static String getTime(String timeZoneId) {
        DateFormat dateFormat = DateFormat.getDateTimeInstance();
        dateFormat.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        return dateFormat.format(new Date());
    }

    /**
     * Upper-cases only the first character and leaves the rest as is; null or empty gives "".
     */
    public static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Shows a one-off update prompt when the remote configuration lists the hard-coded version
     * string as deprecated and the user has not ticked "don't show again" for it. The checkbox
     * state is saved as soon as it changes, and each button records an analytics event.
     */
    public static void notifyAboutUpdate(final Activity activity) {
        final SharedPreferences sharedPreferences = android.preference.PreferenceManager.getDefaultSharedPreferences(activity);
        final List<String> storedVersions = new ArrayList<>(Preferences.getDeprecatedStoredVersions(sharedPreferences));
        final List<String> notifyVersions = new ArrayList<>(ConfigurationManager.INSTANCE.getDeprecatedVersions());
        // A stored entry means the user opted out of this prompt earlier, so it is skipped before
        // any configuration check.
        if (storedVersions.contains("5.39.0"))
            return;
        if (notifyVersions.contains("5.39.0")) {
            final String title = ConfigurationManager.INSTANCE.getUpdateTitle();
            final String message = ConfigurationManager.INSTANCE.getUpdateText();
            @SuppressLint("InflateParams") final View customView = View.inflate(activity, R.layout.dialog_checkbox, null);
            CheckBox checkBox = customView.findViewById(R.id.checkbox_dialog);
            checkBox.setText(R.string.mix_call_dialog_checkbox);
            // Each toggle rewrites the whole stored set right away, so the choice holds even if
            // the dialog is dismissed without a button.
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked)
                    storedVersions.add("5.39.0");
                else
                    storedVersions.remove("5.39.0");
                Preferences.setDeprecatedStoredVersions(sharedPreferences.edit(), new HashSet<String>(storedVersions));
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.alertDialog);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setView(customView);
            // Opens the store listing through the market scheme and falls back to the web listing
            // when no app handles that scheme.
            builder.setPositiveButton(R.string.update_goto_store, (dialog, which) -> {
                MixpanelManager.getInstance().record("Configurable_Popup_Update", "UI", "");
                final String appPackageName = activity.getPackageName();
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + appPackageName)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            });
            // When the box is ticked, the "don't show again" event is recorded as well as the
            // plain OK event.
            builder.setNegativeButton(R.string.update_ok, (dialog, which) -> {
                if (storedVersions.contains("5.39.0")) {
                    MixpanelManager.getInstance().record("Configurable_Popup_Don’t_Show_Again", "UI", "");
                }
                MixpanelManager.getInstance().record("Configurable_Popup_OK", "UI", "");
            });
            builder.show();
            // Recorded once each time the prompt is shown.
            MixpanelManager.getInstance().record("Configurable_Popup", "UI", "");
        }
    }

    /**
     * Reports online when context is null; otherwise true only for an active, connected network.
     */
    public static boolean getNetworkStatus(Context context) {
        boolean isOnline = true;
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            isOnline = activeNetwork != null && activeNetwork.isConnected();
        }
        return isOnline;
    }

    /**
     * Lower-cases the whole value, then capitalizes the first letter, e.g. "INCOMING_CALL" gives
     * "Incoming_call".
     */
    public static String getStringFromEnum(String value) {
        return StringUtils.capitalize(value.toLowerCase());
    }
}
