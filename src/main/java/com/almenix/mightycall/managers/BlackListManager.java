/*
 * Keeps the set of blocked phone numbers in SharedPreferences and answers lookups from that local
 * copy. Add and remove calls send a request through MobileAPI and update the local set at once,
 * without waiting for the server's reply. The set is never changed in place; each change builds a
 * new HashSet, then stores and persists it. When isAdmin is true, processUpdate fetches the full
 * list from the server and replaces the local set with it.
 */
package com.almenix.mightycall.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.almenix.mightycall.models.types.BlackList;
import com.almenix.mightycall.models.types.Result;
import com.almenix.mightycall.network.api.MobileAPI;
import com.almenix.mightycall.util.Log;

import java.util.HashSet;
import java.util.Set;

public class BlackListManager {
    private static final String BLACKLIST = "BLACKLIST_PREFERENCES";
    private static final String BLACKLIST_KEY = "BLACKLIST_KEY";
    private static final String TAG = "Blacklist";
    private final Context context;
    private Set<String> blockedPhones;
    private SharedPreferences sharedPreferences;
    private BlackListUpdater blackListUpdater;
    public boolean isAdmin;
    private String lastUpdatedNumber;

    public BlackListManager(Context context){

        this.context = context;
        isAdmin = false;
        // isAdmin was just set to false, so the refresh inside loadBlackList does not run during
        // construction.
        loadBlackList();
    }

    private void loadBlackList() {

        if(sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences(BLACKLIST, Context.MODE_PRIVATE);
        }

        // The value is null when nothing has been stored yet, and isBlocked then answers false for
        // every number.
        blockedPhones = sharedPreferences.getStringSet(BLACKLIST_KEY, null);

        processUpdate();

    }

    /**
     * Does nothing while the set is null, so nothing is stored until the first add or server
     * refresh.
     */
    private void saveBlackList() {
        if(blockedPhones != null)
        {
            if(sharedPreferences == null) {
                sharedPreferences = context.getSharedPreferences(BLACKLIST, Context.MODE_PRIVATE);
            }

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putStringSet(BLACKLIST_KEY, blockedPhones);
            editor.apply();
        }
    }

    private void setPhones(Set<String> set)
    {
        this.blockedPhones = set;
        saveBlackList();
    }

    /**
     * The server request is sent even for an empty number. The method returns true only for a
     * non-empty number, which it then adds to a copied set and persists. For an empty number it
     * may still create an empty set in memory without saving it.
     */
    public Boolean addToBlackList(String number, Response.Listener<Result> listener, Response.ErrorListener errorListener)
    {
        this.lastUpdatedNumber = number;
        MobileAPI.getInstance().addToBlackList(number, listener, errorListener, false);

        Boolean bContains = false;

        if(blockedPhones == null)
        {
            blockedPhones = new HashSet<>();
        }

        if(number.length() > 0)
        {
            bContains = true;
            Set<String> phones = new HashSet<>(blockedPhones);
            phones.add(number);
            setPhones(phones);
        }

        return  bContains;
    }

    public Boolean isBlocked(String number)
    {
        if(blockedPhones == null) {
            return false;
        }

        return blockedPhones.contains(number);
    }

    /**
     * Callers must set isAdmin to true before calling this, or no fetch happens.
     */
    public void processUpdate()
    {
        if(isAdmin)
        {
            new UpdateTask().execute();
        }
    }

    public class UpdateTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        public Void doInBackground(Void... voids) {

            // This only queues the request. The result arrives through handleBlackList, and
            // failures are only logged.
            MobileAPI.getInstance().getBlackList(this::handleBlackList, UpdateTask::logBlackListError, false);

            return null;
        }

        static void logBlackListError(VolleyError error) {
           Log.d(TAG, "error");
        }

        /**
         * The server list replaces the local set completely, so numbers added locally but missing
         * on the server are dropped.
         */
        private void handleBlackList(BlackList blacklist) {

            Log.d(TAG, blacklist.getPhones().toString());

            HashSet<String> phones = new HashSet<>(blacklist.getPhones());

            setPhones(phones);
        }
    }

    /**
     * The request is sent before the checks. The method returns false for an empty number, for a
     * missing local set, or for a number that is not in the set.
     */
    public Boolean removeFromBlackList(String number, Response.Listener<Result> listener, Response.ErrorListener errorListener)
    {
        this.lastUpdatedNumber = number;
        MobileAPI.getInstance().removeFromBlackList(number, listener, errorListener, false);

        Boolean bRemoved = false;
        if(number.length() == 0)
        {
            return bRemoved;
        }

        if(blockedPhones == null)
        {
            return bRemoved;
        }

        if(blockedPhones.contains(number))
        {
            bRemoved = true;
            Set<String> phones = new HashSet<>(blockedPhones);
            phones.remove(number);
            setPhones(phones);
        }

        return  bRemoved;
    }

    public interface BlackListUpdater
    {
        void updateBlackListButtonsState();
    }
}
