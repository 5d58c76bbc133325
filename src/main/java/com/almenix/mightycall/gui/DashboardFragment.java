/*
 * Shows a dashboard with three activity counts (open, all, assigned to me) and a tile for each
 * other team member with their assigned count and status icon. From it the user can open filtered
 * activity lists, create a to-do, callback or email request, or start an SMS. onRefresh asks
 * ProfileManager to reload the user, the user list and the stats. setActivitiesStats draws a stats
 * object, caches it in mActivitiesStats and rebuilds the member tiles in slots whose ids are named
 * user_0, user_1 and so on. onResume and a "StatusChanged" broadcast receiver both redraw from
 * that cache, so status icons update without new stats.
 */
package com.almenix.mightycall.gui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.almenix.mightycall.MightyCallApplication;
import com.almenix.mightycall.R;
import com.almenix.mightycall.gui.activity.CallBackRequestCreatorActivity;
import com.almenix.mightycall.gui.activity.EmailRequestCreatorActivity;
import com.almenix.mightycall.gui.activity.NewActivity;
import com.almenix.mightycall.managers.MixpanelManager;
import com.almenix.mightycall.managers.ProfileManager;
import com.almenix.mightycall.managers.StatusManager;
import com.almenix.mightycall.routing.Router;
import com.almenix.mightycall.types.ActivitiesFilter;
import com.almenix.mightycall.types.ActivitiesStats;
import com.almenix.mightycall.types.User;
import com.almenix.mightycall.types.UserStats;
import com.almenix.mightycall.types.Users;
import com.almenix.mightycall.util.MightyCallUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pull-to-refresh on the dashboard calls onRefresh through this listener interface.
 */
public class DashboardFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Set only in onCreateView, so every use is null-checked or follows view creation.
     */
    private MainActivity mainActivity;
    /**
     * CATEGORY and SCREEN are sent with every analytics event recorded here.
     */
    private final String CATEGORY = "UI";
    private final String SCREEN = "Dashboard";
    private static final String TAG = "DashboardFragment";
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Last non-null stats passed to setActivitiesStats; redrawn by onResume and by the status
     * receiver.
     */
    private ActivitiesStats mActivitiesStats;
    /**
     * String resource id of the option chosen in the add dialog; 0 after cancel, which
     * processNewActivityAction ignores through its default case.
     */
    private int currentNewActivityAction;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Add this line in order for this fragment to handle menu events.
        setHasOptionsMenu(true);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Keeps this instance, and so the cached stats, across configuration changes of the host
        // activity.
        setRetainInstance(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Pairs with the registration in onCreateView; without it the receiver would outlive the
        // view and still be called.
        if (mainActivity != null) {
            mainActivity.unregisterReceiver(changeStatusEmployee);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.dashboard, null);


        mSwipeRefreshLayout = v.findViewById(R.id.refresh_dashboard);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.mainBlueColor);
        // The host must be a MainActivity; the cast throws otherwise.
        mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            // Receives the "StatusChanged" action and redraws the tiles; unregistered in
            // onDestroyView.
            mainActivity.registerReceiver(changeStatusEmployee, new IntentFilter("StatusChanged"));
            if (mainActivity.getSupportActionBar() != null) {
                mainActivity.getSupportActionBar().setElevation(2);
            }
        }

        // One listener is shared by the text, icon and count, so tapping any of them opens the
        // same ALL list and records one event.
        View.OnClickListener allActivitiesClickListener = v1 -> {
            Router.Companion.getInstance().openActivities(ActivitiesFilter.ALL);
            MixpanelManager.getInstance().record("All_Activities", CATEGORY, SCREEN);
        };

        v.findViewById(R.id.all_text).setOnClickListener(allActivitiesClickListener);
        v.findViewById(R.id.all_icon).setOnClickListener(allActivitiesClickListener);
        v.findViewById(R.id.dashboard_all_count).setOnClickListener(allActivitiesClickListener);

        // My Activities
        View.OnClickListener myActivitiesClickListener = v1 -> {
            Router.Companion.getInstance().openActivities(ActivitiesFilter.ASSIGNED);
            MixpanelManager.getInstance().record("My_Activities", CATEGORY, SCREEN);
        };
        v.findViewById(R.id.dashborad_my_layout).setOnClickListener(myActivitiesClickListener);

        // New Activities
        View.OnClickListener newActivitiesClickListener = v1 -> {
            Router.Companion.getInstance().openActivities(ActivitiesFilter.OPEN);
            MixpanelManager.getInstance().record("New_Activities", CATEGORY, SCREEN);
        };


        v.findViewById(R.id.new_icon).setOnClickListener(newActivitiesClickListener);
        v.findViewById(R.id.dashboard_new_count).setOnClickListener(newActivitiesClickListener);
        v.findViewById(R.id.new_text).setOnClickListener(newActivitiesClickListener);


        final ImageView userIcon = v.findViewById(R.id.my_icon);

        String pictureUrl = MightyCallApplication.getInstance().getUser_2().getAvatarLarge();

        if (pictureUrl != null && pictureUrl.contains("///"))
            pictureUrl = "https://" + pictureUrl.substring(3);

        // Glide ties the load to this fragment's lifecycle; the placeholder shows while loading
        // and when the URL is null.
        Glide.with(this).load(pictureUrl).placeholder(R.drawable.ic_i_40_team_member).circleCrop().into(userIcon);


        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;
        // Width in dp is pixels over density: 720 px at density 2.0 gives 360 dp and keeps default
        // sizes, 480 px at 1.5 gives 320 dp and shrinks the counts.
        float dpWidth = outMetrics.widthPixels / density;

        Log.d(TAG, "dpWidth =" + dpWidth);


        // On screens 320 dp wide or narrower, only the all and new counts are reduced to 31 sp;
        // the my count keeps its size.
        if (dpWidth <= 320) {

            TextView all = v.findViewById(R.id.dashboard_all_count);
            all.setTextSize(31);

            TextView new1 = v.findViewById(R.id.dashboard_new_count);
            new1.setTextSize(31);
        }


        return v;

    }

    @Override
    public void onResume() {
        super.onResume();

        if (MightyCallApplication.getInstance().shallShowDashboardHint()) {
            Router.Companion.getInstance().openHintActivity(Router.MCFragments.DASHBOARD);
        }

        // Clears a spinner that may still be showing from before the fragment was paused.
        mSwipeRefreshLayout.setRefreshing(false);


        // Views are found through the activity, which works because this fragment's view is
        // attached to it by now.
        TextView newCount = getActivity().findViewById(R.id.dashboard_new_count);
        TextView allCount = getActivity().findViewById(R.id.dashboard_all_count);
        TextView myCount = getActivity().findViewById(R.id.dashboard_my_count);

        // With no cached stats the counts keep their layout text until setActivitiesStats runs.
        if (mActivitiesStats != null) {
            newCount.setText(String.valueOf(mActivitiesStats.getOpenCount()));
            allCount.setText(String.valueOf(mActivitiesStats.getAllCount()));
            myCount.setText(String.valueOf(mActivitiesStats.getAssignedToCount()));
            // Also rebuilds the member tiles; the three counts are written again inside it.
            setActivitiesStats(mActivitiesStats);
        }
        // Each resume requests fresh data, so cached values are shown only until the reply
        // arrives.
        onRefresh();


    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Inflate menu resource file.
        menuInflater.inflate(R.menu.dashboard_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.dashboard_menu_button) {
            // The three options follow the order of ids, so a row index maps straight back to its
            // resource id.
            final AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity, R.style.alertDialog);
            builder.setTitle(R.string.activity_add);
            int[] ids = {R.string.menu_todo, R.string.menu_callback, R.string.menu_email};
            ArrayList<String> types = new ArrayList<>();
            for (int i = 0; i < ids.length; i++) {
                int id = ids[i];
                types.add(getResources().getString(id));
            }
            final String[] items = types.toArray(new String[types.size()]);
            if (items.length > 0) {
                builder.setSingleChoiceItems(items, 0, (dialog, which) -> {
                    // which is the row index in items, so ids[which] gives that row's resource id.
                    currentNewActivityAction = ids[which];
                });
            }

            builder.setPositiveButton(R.string.activity_details_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    processNewActivityAction(currentNewActivityAction);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(R.string.activity_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    currentNewActivityAction = 0;
                    dialog.dismiss();
                }
            });
            // The first row is preselected, so OK without tapping a row creates a to-do.
            currentNewActivityAction = ids[0];
            builder.show();

            return true;
        } else if (item.getItemId() == R.id.dashboard_menu_button_action_text) {

            // A locked SMS option shows a crouton instead of opening the composer.
            if (MightyCallApplication.getInstance().getUser_2().isSMSLocked()) {

                MightyCallUtils.showCrouton(mainActivity, getString(R.string.locked_option_title));
            } else {
                // The item stays disabled for the 200 ms delay, so a second tap cannot open a
                // second composer; it is enabled again after the call.
                item.setEnabled(false);
                new Handler().postDelayed(() -> {
                    // True only when the number list is non-null and has at least one entry.
                    boolean existExtractedNumbers = MightyCallApplication.getInstance().getUser_2().getSmsNumbers() != null && MightyCallApplication.getInstance().getUser_2().getSmsNumbers().size() > 0;
                    Router.Companion.getInstance().createSMS(null, null, existExtractedNumbers);
                    item.setEnabled(true);
                }, 200);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Maps a dialog resource id to a creator screen. Email and callback are both gated by
     * isContactUSLocked, and to-do by a non-null subscription plan. A locked choice shows a
     * crouton. An allowed one is launched 200 ms later through a Handler on the calling thread.
     * Any other value, including 0, does nothing.
     */
    public void processNewActivityAction(int action) {
        User user = MightyCallApplication.getInstance().getUser_2();

        switch (action) {
            case R.string.menu_email: {
                if (user.isContactUSLocked()) {
                    MightyCallUtils.showCrouton(mainActivity, getString(R.string.locked_option_title));
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            createEmailRequestActivity();
                        }
                    }, 200);
                }
                break;
            }
            case R.string.menu_callback: {
                if (user.isContactUSLocked()) {
                    MightyCallUtils.showCrouton(mainActivity, getString(R.string.locked_option_title));
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            createCallbackActivity();
                        }
                    }, 200);
                }
                break;
            }
            case R.string.menu_todo: {
                // To-dos are only available with a subscription plan
                if (MightyCallApplication.getInstance().getSubscriptionInfo() != null
                        && MightyCallApplication.getInstance().getSubscriptionInfo().getPlan() != null) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            createTODOActivity();
                        }
                    }, 200);
                } else {
                    MightyCallUtils.showCrouton(mainActivity, getString(R.string.locked_option_title));
                }
                break;
            }

            default: {
                // Do nothing.
                return;
            }
        }
    }

    /**
     * The three create methods differ only in the target screen. Each starts it with
     * FLAG_ACTIVITY_PREVIOUS_IS_TOP and a slide-left transition, which must be set right after
     * startActivity to apply.
     */
    private void createCallbackActivity() {
        Intent intent = new Intent(mainActivity, CallBackRequestCreatorActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
        startActivity(intent);
        mainActivity.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
    }

    private void createEmailRequestActivity() {
        Intent intent = new Intent(mainActivity, EmailRequestCreatorActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
        startActivity(intent);
        mainActivity.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
    }

    private void createTODOActivity() {
        Intent intent = new Intent(mainActivity, NewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
        startActivity(intent);
        mainActivity.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
    }

    public void reloadData() {
    }

    /**
     * Tries ids user_0 to user_149 by name. getIdentifier returns 0 for names with no id, and
     * those are skipped. Each slot that is found is emptied and hidden.
     */
    public void clearCache() {
        final Activity activity = getActivity();
        if (activity != null) {
            for (int i = 0; i < 150; i++) {
                int layoutId = activity.getResources().getIdentifier(String.format("user_%d", i), "id", activity.getPackageName());
                if (layoutId != 0) {
                    FrameLayout layout = activity.findViewById(layoutId);
                    if (layout != null) {
                        layout.removeAllViews();
                        layout.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Stops the spinner even for null stats. Null stats or a detached fragment return before
     * anything is cached. Otherwise it writes the three counts and rebuilds one tile per other
     * user with a stats entry.
     */
    public void setActivitiesStats(ActivitiesStats activitiesStats) {

        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        if (activitiesStats == null) {
            return;
        }
        if (getActivity() == null) return;
        mActivitiesStats = activitiesStats;
        if (getActivity() != null) {


            TextView newCount = getActivity().findViewById(R.id.dashboard_new_count);
            TextView allCount = getActivity().findViewById(R.id.dashboard_all_count);
            TextView myCount = getActivity().findViewById(R.id.dashboard_my_count);

            // Counts are written only when the dashboard views exist in the activity, such as
            // before the view is created.
            if (newCount != null) {
                newCount.setText(String.valueOf(activitiesStats.getOpenCount()));
                allCount.setText(String.valueOf(activitiesStats.getAllCount()));
                myCount.setText(String.valueOf(activitiesStats.getAssignedToCount()));
            }
        }
        final Users matchedUsers = MightyCallApplication.getInstance().getUsers();
        // The adapter is used here only as a list to collect and sort users; it is not attached to
        // any view.
        final ArrayAdapter<User> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.select_dialog_multichoice);

        User current_user = MightyCallApplication.getInstance().getUser_2();

        if (matchedUsers != null && current_user != null) {

            List<User> users = matchedUsers.getUsersList();
            if (users != null) {
                for (User user : users) {
                    // Leaves out the signed-in user by comparing getLoginV2, while the stats match
                    // below uses getLogin ignoring case.
                    if (!current_user.getLoginV2().equals(user.getLoginV2())) {
                        adapter.add(user);
                    }
                }
            }

            // Sorting by full name ignoring case, for example "alice", "Bob", "carol", decides
            // which user_i slot each person gets.
            adapter.sort((u1, u2) -> String.CASE_INSENSITIVE_ORDER.compare(u1.getFullName(), u2.getFullName()));
            if (getActivity() != null && getActivity().findViewById(R.id.users_layout) != null) {
                // With no other users the whole members area is hidden.
                if (adapter.getCount() > 0) {
                    getActivity().findViewById(R.id.users_layout).setVisibility(View.VISIBLE);
                    // For each sorted user i, the first stats entry with the same login fills slot
                    // user_i. A user with no matching entry leaves that slot as it was.
                    for (int i = 0; i < adapter.getCount(); i++) {
                        for (UserStats user : activitiesStats.userStatsArrayList) {
                            User currentUser = adapter.getItem(i);
                            if (currentUser.getLogin().equalsIgnoreCase(user.getLogin())) {
                                // If no id named user_i exists, getIdentifier returns 0 and the
                                // tile is skipped, so the layout's slot ids limit how many tiles
                                // appear.
                                int layoutId = getActivity().getResources().getIdentifier(String.format("user_%d", i), "id", getActivity().getPackageName());
                                if (layoutId != 0) {
                                    FrameLayout layout = getActivity().findViewById(layoutId);
                                    if (layout != null) {
                                        // Emptying the slot first stops tiles stacking up, since
                                        // this runs on every resume and status broadcast.
                                        layout.removeAllViews();

                                        layout.setVisibility(View.VISIBLE);
                                        LayoutInflater inflater = getActivity().getLayoutInflater();
                                        View view = inflater.inflate(R.layout.user_stat_layout, null);
                                        layout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                                        String pictureUrl = currentUser.getAvatarLarge();
                                        final ImageView userIcon = view.findViewById(R.id.user_icon);

                                        if (pictureUrl != null && pictureUrl.contains("///"))
                                            pictureUrl = "https://" + pictureUrl.substring(3);

                                        Glide.with(this).load(pictureUrl).circleCrop().placeholder(R.drawable.ic_i_40_team_member).into(userIcon);

                                        String fullName = currentUser.getFullNameInTwoLines();

                                        //set user name
                                        TextView nameTextView = view.findViewById(R.id.user_name_0);
                                        nameTextView.setText(fullName);

                                        //set user assigned count
                                        if (user.getAssignedCount() == 0) {
                                            TextView stat0TextView0 = view.findViewById(R.id.user_stat_0_0);
                                            stat0TextView0.setTextColor(Color.parseColor("#cccccc"));
                                        }
                                        TextView stat0TextView0 = view.findViewById(R.id.user_stat_0_0);
                                        stat0TextView0.setText(String.valueOf(user.getAssignedCount()));

                                        // Status is read fresh from the status manager on each
                                        // redraw, which is why the receiver only needs to call
                                        // setActivitiesStats.
                                        StatusManager.Status userStatus = MightyCallApplication.getInstance().statusManager.getStatusEmployee(currentUser.getUserGuid());
                                        ImageView userStatusIcon = view.findViewById(R.id.user_status_icon);
                                        switch (userStatus) {

                                            case AVAILABLE:
                                                userStatusIcon.setBackground(getResources().getDrawable(R.drawable.ic_i_24dp_status_available));
                                                break;
                                            case BUSY:
                                                userStatusIcon.setBackground(getResources().getDrawable(R.drawable.ic_i_24dp_status_busy));
                                                break;
                                            case DND:
                                                userStatusIcon.setBackground(getResources().getDrawable(R.drawable.ic_i_24dp_status_dnd));
                                                break;
                                            // An undefined status clears the icon, so a reused
                                            // slot does not keep an older status.
                                            case UNDEFINED:
                                                userStatusIcon.setBackground(null);
                                                break;
                                            default:
                                                break;
                                        }

                                        // The lambda captures this tile's user, so each tile
                                        // records its own name and opens that user's activities.
                                        view.findViewById(R.id.dashborad_user_layout).setOnClickListener(v1 -> {
                                            Map<String, String> properties = new HashMap<>();
                                            properties.put("Category", CATEGORY);
                                            properties.put("Screen", SCREEN);
                                            properties.put("User_Name", currentUser.getFullName());
                                            MixpanelManager.getInstance().record("User_Activities", properties);
                                            Router.Companion.getInstance().openUserActivities(currentUser);
                                        });
                                    }
                                }
                                // Stops at the first matching stats entry, so each tile is filled
                                // once per redraw.
                                break;
                            }
                        }
                    }
                } else {
                    getActivity().findViewById(R.id.users_layout).setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        if (mainActivity != null) {

            ProfileManager.Companion.updateUser(mainActivity);
            ProfileManager.Companion.getUsers();
            ProfileManager.Companion.updateActivitiesStats(mainActivity);
        }
    }

    /**
     * Redraws from cached stats so the new employee statuses show. With nothing cached,
     * setActivitiesStats only stops the spinner.
     */
    private BroadcastReceiver changeStatusEmployee = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            setActivitiesStats(mActivitiesStats);
        }
    };


}
