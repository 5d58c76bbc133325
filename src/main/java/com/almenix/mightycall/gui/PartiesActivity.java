/*
 * Shows the participants of one call, passed as a parcelable list in the PARTIES extra. With
 * CALL_PARTIES set, it renders two text blocks, one for participants whose call status is 1 and
 * one for the rest, and hides any block that ends up empty. Otherwise it lists every participant
 * through ParticipantAdapter, in bold for status 1, with a user's extension looked up in the
 * application's user list. The title comes from the CALL_PARTIES and CALL_MISSED flags, and
 * leaving by back or the home button uses a slide-out animation.
 */
package com.almenix.mightycall.gui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.almenix.mightycall.MightyCallApplication;
import com.almenix.mightycall.R;
import com.almenix.mightycall.types.Participant;
import com.almenix.mightycall.types.User;
import com.almenix.mightycall.util.MightyCallUtils;

import java.util.ArrayList;

public class PartiesActivity extends BaseFragmentActivity {

    private TextView connectedTextView;

    private TextView notConnectedTextView;

    /**
     * Intent extra key for the ArrayList of Participant shown on this screen.
     */
    public static final String PARTIES = "PARTIES";

    /**
     * Boolean extra that selects the two-block text layout instead of the list.
     */
    public static final String CALL_PARTIES = "CALL_PARTIES";

    public static final String CALL_ANSWER = "CALL_ANSWER";

    /**
     * Boolean extra that only changes the title, and only when CALL_PARTIES is false.
     */
    public static final String CALL_MISSED = "CALL_MISSED";

    private ArrayList<Participant> partiesList;

    private boolean isCallParties;

    private ParticipantAdapter mTeamAdapter;

    private ListView mContactsListView;

    @Override
    public void onResume() {
        super.onResume();
        Tracker t = ((MightyCallApplication) getApplication()).getTracker();
        t.setScreenName("Parties screen");
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setElevation(0);

        isCallParties = getIntent().getBooleanExtra(CALL_PARTIES, false);
        boolean isCallMissed = getIntent().getBooleanExtra(CALL_MISSED, false);

        // CALL_PARTIES wins over CALL_MISSED: both true gives the call-parties title, and neither
        // gives the call-answer title.
        int titleTextId = isCallParties ? R.string.call_history_call_parties
                : isCallMissed ? R.string.activity_prefix_missed_by : R.string.call_history_call_answer;
        getSupportActionBar().setTitle(titleTextId);

        // The CALL_PARTIES branch iterates this list directly, so the extra must be present there;
        // the list branch tolerates null through getCount.
        partiesList = getIntent().getParcelableArrayListExtra(PARTIES);
        if (isCallParties) {
            setContentView(R.layout.parties);
            connectedTextView = (TextView) findViewById(R.id.parties_answer_value_textview);
            notConnectedTextView = (TextView) findViewById(R.id.parties_callto_value_textview);
            String notConnectedText = "";
            String connectedText = "";
            // Names are joined with "\n" only between entries, so three connected participants
            // give "A\nB\nC" with no trailing break. Users show their display name; others show
            // the contact name found by phone number.
            for (final Participant p : partiesList) {
                // Status 1 means the participant was connected
                if (p.getCallStatus() == 1) {
                    if (connectedText.length() != 0)
                        connectedText = connectedText + "\n";
                    connectedText = connectedText
                            + (p.isUser() ? p.getDisplayName() : MightyCallUtils.getContactDisplayNameByNumber(this, p.getPhone())
                                    .getName());

                } else {
                    if (notConnectedText.length() != 0)
                        notConnectedText = notConnectedText + "\n";
                    notConnectedText = notConnectedText
                            + (p.isUser() ? p.getDisplayName() : MightyCallUtils.getContactDisplayNameByNumber(this, p.getPhone())
                                    .getName());
                }
            }

            notConnectedTextView.setText(notConnectedText);
            connectedTextView.setText(connectedText);
            
            // An empty block hides its header, its divider and its value text together.
            if (connectedText.length() == 0) {
                findViewById(R.id.parties_answer_textview).setVisibility(View.GONE);
                findViewById(R.id.parties_divider_0).setVisibility(View.GONE);
                connectedTextView.setVisibility(View.GONE);
            }
            if (notConnectedText.length() == 0) {
                findViewById(R.id.parties_callto_textview).setVisibility(View.GONE);
                findViewById(R.id.parties_divider_1).setVisibility(View.GONE);
                notConnectedTextView.setVisibility(View.GONE);
            }
            
        } else {
            setContentView(R.layout.contacts);
            // Reuses the contacts layout with its control buttons hidden.
            findViewById(R.id.control_buttons_layout).setVisibility(View.GONE);
            
            mTeamAdapter = new ParticipantAdapter(this, partiesList);
            mContactsListView = (ListView) findViewById(R.id.contacts_list);
            mContactsListView.setAdapter(mTeamAdapter);
            mTeamAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes first, then overrides the transition so the closing animation slides to the
        // right.
        finish();
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only home has an action; the method returns true for every item, so none falls through
        // to default handling.
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
            default: {

            }
        }

        return true;
    }

    /**
     * Returns the extension of the user whose GUID matches case-insensitively, or null when the
     * application has no user list or no user matches.
     */
    private String getUserExtention(final String userGuid) {
        if (((MightyCallApplication) getApplicationContext()).getUsers() != null)
            for (final User user : ((MightyCallApplication) getApplicationContext()).getUsers().getUsersList())
                if (user.getUserGuid().equalsIgnoreCase(userGuid)) {
                    return user.getExtention();
                }
        return null;

    }

    /**
     * Adapts the participant list for the ListView. Entries in sectionIndexes that lie below a
     * requested position are subtracted from it to find the data index; the constructor starts
     * that list empty.
     */
    class ParticipantAdapter extends BaseAdapter {
        private ArrayList<Participant> stringArray;
        private Context context;
        private ArrayList<Integer> sectionIndexes;

        ParticipantAdapter(Context context, ArrayList<Participant> stringArray) {
            super();
            this.stringArray = stringArray;
            this.context = context;
            sectionIndexes = new ArrayList<Integer>();

            sectionIndexes.clear();

        }

        public boolean isNumeric(String str) {
            // For example "-3.5", "+7" and ".5" match, while "1." and "" do not, because at least
            // one digit must end the string.
            return str.matches("[-+]?\\d*\\.?\\d+"); // match a number with
                                                     // optional sign and
                                                     // decimal.
        }

        @Override
        public int getCount() {
            // A null or empty list yields 0 rows.
            return this.stringArray == null || this.stringArray.size() == 0 ? 0 : this.stringArray.size();
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public Object getItem(int position) {

            // Indexes the list directly, without the sectionIndexes adjustment used by getRealItem
            // and getView.
            return stringArray.get(position);
        }

        public Object getRealItem(int position) {
            // Counts entries strictly below position. For example, entries 0 and 4 with position 6
            // give minus 2, so item 4 is returned; an entry equal to position is not counted.
            int minus = 0;
            for (Integer integer : sectionIndexes) {
                if (integer < position)
                    minus++;
            }

            return stringArray.get(position - minus);
        }

        @Override
        public View getView(int position, View layoutView, ViewGroup parent) {
            LayoutInflater layoutinflater = ((Activity) this.context).getLayoutInflater();
            int offset = 0;
            for (Integer integer : sectionIndexes) {
                if (integer < position)
                    offset++;
            }

            // Same offset rule as getRealItem.
            Participant user = stringArray.get(position - offset);

            String name = user.isUser() ? user.getDisplayName() : MightyCallUtils
                    .getContactDisplayNameByNumber(PartiesActivity.this, user.getPhone()).getName();

            // Non-users get an empty string, which clears the time field; a user with no matching
            // extension gets null, which leaves the field as inflated.
            String extention = user.isUser() ? getUserExtention(user.getCallUserId()) : "";

            // A new row is inflated on every call; layoutView is not reused.
            View view = layoutinflater.inflate(R.layout.contacts_parties_row, null);

            TextView text = (TextView) view.findViewById(R.id.contact_row_name);

            text.setText(name);
            text.setTextColor(0xff222222);
            // Status 1 participants appear in bold, the rest in normal weight.
            text.setTypeface(null, user.getCallStatus() == 1 ? Typeface.BOLD : Typeface.NORMAL);
            if (extention != null)
                ((TextView) view.findViewById(R.id.comments_row_time)).setText(extention);

            return view;
        }
    }

}
