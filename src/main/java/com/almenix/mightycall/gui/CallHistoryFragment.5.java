package com.almenix.mightycall.gui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.almenix.mightycall.MightyCallApplication;
import com.almenix.mightycall.R;
import com.almenix.mightycall.managers.MixpanelManager;
import com.almenix.mightycall.routing.Router;
import com.almenix.mightycall.types.Filter;
import com.almenix.mightycall.types.User;
import com.almenix.mightycall.util.MightyCallUtils;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * History screen fragment. It handles the options menu for composing a text, searching, group
 * delete and the filter dialog, and it also serves as the swipe-refresh and search view listener.
 */
public class CallHistoryFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, 
																 SearchView.OnQueryTextListener,
																 SearchView.OnCloseListener {

	private Context context;
	private MainActivity mainActivity;

	private Menu mMenu;

	/**
	 * type, time and result hold the last labels chosen in the filter dialog and go only to
	 * analytics.
	 */
	private String time;
	private String type;
	private String result;
    private String currentTab;

	private Filter mFilter;

	private CallsAdapter mCallsAdapter;
	private VMAdapter mVMsAdapter;
	private SMSAdapter mSMSAdapter;
	
	/**
	 * Stays -1 until a tab is set. It picks the adapter for group delete and the rows shown in the
	 * filter dialog, while currentTab holds the tab name used in analytics.
	 */
	private int currentTAB = -1;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        // Without an activity nothing is done, but the item is still reported as handled.
        if(getActivity()!=null) {
            MightyCallApplication ctrl = (MightyCallApplication) getActivity().getApplication();
            Tracker trakcer = ctrl.getTracker();
            if (item.getItemId() == R.id.dashboard_menu_button_action_text) {


                if (MightyCallApplication.getInstance().getUser().isSMSLocked()) {
                    MightyCallUtils.showCrouton(mainActivity, getString(R.string.locked_option_title));
                } else {
                    //creates delay for animation
                    item.setEnabled(false);
                    new Handler().postDelayed(() -> {
                        // True whenever the user has at least one SMS number; a null list counts
                        // as none.
                        boolean isOneNumber = MightyCallApplication.getInstance().getUser().getSmsNumbers() != null && MightyCallApplication.getInstance().getUser().getSmsNumbers().size() > 0;
                        Router.Companion.getInstance().createSMS(null, null, isOneNumber);
                        item.setEnabled(true);
                    }, 200);

                }


                return true;
            }

            // Search only records an event here.
            if (item.getItemId() == R.id.call_history_search) {
                MixpanelManager.getInstance().record( "Search", "UI", "History", "Current_tab", currentTab);
            }
            if (item.getItemId() == R.id.call_history_archive) {
                // Tab 0 uses the calls adapter, 1 voicemail and 2 SMS. Any other tab deletes
                // nothing but still sends the event.
                if (currentTAB == 0) {
                    deleteItem(mCallsAdapter, -1);
                } else if (currentTAB == 1) {
                    deleteItem(mVMsAdapter, -1);
                } else if (currentTAB == 2) {
                    deleteItem(mSMSAdapter, -1);
                }
                trakcer.send(new HitBuilders.EventBuilder()
                        .setCategory("ui_action")
                        .setAction("history_control_pressed")
                        .setLabel("group_delete")
                        .build());
            } else if (item.getItemId() == R.id.call_history_filter) {
                trakcer.send(new HitBuilders.EventBuilder()
                        .setCategory("ui_action")
                        .setAction("history_control_pressed")
                        .setLabel("filter")
                        .build());

                MixpanelManager.getInstance().record( "Filter", "UI", "History", "Current_Tab", currentTab);

                // opens dialog for change filter settings
                android.app.AlertDialog.Builder adb = new android.app.AlertDialog.Builder(getActivity());
                adb.setTitle(getString(R.string.call_history_filter));
                final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.call_history_filter_dialog, null);

                // Tailors the rows to the tab. Tab 0 hides only unread. Tab 3 hides the type rows,
                // cancelled, voicemail and the all status, and relabels missed and dropped. Any
                // other tab, -1 included, hides all status rows; tab 2 also hides unread, and tab
                // 1 hides incoming and outgoing.
                if (currentTAB == 0) {
                    dialogView.findViewById(R.id.layout_unread).setVisibility(View.GONE);
                } else if (currentTAB == 3) {
                    dialogView.findViewById(R.id.layout_cancelled).setVisibility(View.GONE);
                    dialogView.findViewById(R.id.textView30).setVisibility(View.GONE);
                    dialogView.findViewById(R.id.frameLayout30).setVisibility(View.GONE);
                    dialogView.findViewById(R.id.layout_all).setVisibility(View.GONE);
                    dialogView.findViewById(R.id.layout_voicemail).setVisibility(View.GONE);
                    ((TextView)dialogView.findViewById(R.id.layout_missed_text)).setText(R.string.call_history_filter_missed_by_used);
                    ((TextView)dialogView.findViewById(R.id.layout_dropped_text)).setText(R.string.call_history_filter_missed_by_client);
                    dialogView.findViewById(R.id.layout_unread).setVisibility(View.GONE);
                    dialogView.findViewById(R.id.layout_incoming).setVisibility(View.GONE);
                    dialogView.findViewById(R.id.layout_outgoing).setVisibility(View.GONE);
                } else {
                    dialogView.findViewById(R.id.layout_cancelled).setVisibility(View.GONE);
                    dialogView.findViewById(R.id.layout_connected).setVisibility(View.GONE);
                    dialogView.findViewById(R.id.layout_missed).setVisibility(View.GONE);
                    dialogView.findViewById(R.id.layout_dropped).setVisibility(View.GONE);
                    dialogView.findViewById(R.id.layout_voicemail).setVisibility(View.GONE);
                    dialogView.findViewById(R.id.textView31).setVisibility(View.GONE);
                    dialogView.findViewById(R.id.frameLayout31).setVisibility(View.GONE);
                    if (currentTAB == 2) {
                        dialogView.findViewById(R.id.layout_unread).setVisibility(View.GONE);
                    }
                    if (currentTAB == 1) {
                        dialogView.findViewById(R.id.layout_incoming).setVisibility(View.GONE);
                        dialogView.findViewById(R.id.layout_outgoing).setVisibility(View.GONE);
                    }
                }

                CompoundButton.OnCheckedChangeListener onCheckedTypeFilterChangeListener = new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The listeners are detached while the other buttons are unchecked.
                        // Otherwise each setChecked(false) would re-enter this method, and its
                        // else branch would check that button again. These buttons behave as one
                        // group only through this code.
                        if (isChecked) {
                            ((RadioButton) dialogView.findViewById(R.id.checkBox_type_outgoing)).setOnCheckedChangeListener(null);
                            ((RadioButton) dialogView.findViewById(R.id.checkBox_type_unread)).setOnCheckedChangeListener(null);
                            ((RadioButton) dialogView.findViewById(R.id.checkBox_type_all)).setOnCheckedChangeListener(null);
                            ((RadioButton) dialogView.findViewById(R.id.checkBox_type_incoming)).setOnCheckedChangeListener(null);
                            ((RadioButton) dialogView.findViewById(R.id.checkBox_type_outgoing)).setChecked(false);
                            ((RadioButton) dialogView.findViewById(R.id.checkBox_type_unread)).setChecked(false);
                            ((RadioButton) dialogView.findViewById(R.id.checkBox_type_all)).setChecked(false);
                            ((RadioButton) dialogView.findViewById(R.id.checkBox_type_incoming)).setChecked(false);

                            ((RadioButton) dialogView.findViewById(R.id.checkBox_type_outgoing)).setOnCheckedChangeListener(this);
                            ((RadioButton) dialogView.findViewById(R.id.checkBox_type_unread)).setOnCheckedChangeListener(this);
                            ((RadioButton) dialogView.findViewById(R.id.checkBox_type_all)).setOnCheckedChangeListener(this);
                            ((RadioButton) dialogView.findViewById(R.id.checkBox_type_incoming)).setOnCheckedChangeListener(this);

                            buttonView.setChecked(true);
                        } else {
                            // A call with isChecked false checks the button again, so one type
                            // always stays selected.
                            buttonView.setChecked(true);
                        }
                        // On the calls tab the status rows are rebuilt from all-visible on every
                        // change. Outgoing hides missed, dropped and voicemail, and incoming hides
                        // cancelled. The apply handler stores false for exactly the flags whose
                        // rows are hidden.
                        if (currentTAB == 0) {
                            dialogView.findViewById(R.id.layout_cancelled).setVisibility(View.VISIBLE);
                            dialogView.findViewById(R.id.layout_connected).setVisibility(View.VISIBLE);
                            dialogView.findViewById(R.id.layout_missed).setVisibility(View.VISIBLE);
                            dialogView.findViewById(R.id.layout_dropped).setVisibility(View.VISIBLE);
                            dialogView.findViewById(R.id.layout_voicemail).setVisibility(View.VISIBLE);

                            RadioButton outgoingRadioButton = dialogView.findViewById(R.id.checkBox_type_outgoing);
                            RadioButton incomingRadioButton = dialogView.findViewById(R.id.checkBox_type_incoming);
                            if (outgoingRadioButton.isChecked()) {
                                dialogView.findViewById(R.id.layout_missed).setVisibility(View.GONE);
                                dialogView.findViewById(R.id.layout_dropped).setVisibility(View.GONE);
                                dialogView.findViewById(R.id.layout_voicemail).setVisibility(View.GONE);
                            }
                            if (incomingRadioButton.isChecked()) {
                                dialogView.findViewById(R.id.layout_cancelled).setVisibility(View.GONE);
                            }
                        }

                        RadioButton allRadioButton = dialogView.findViewById(R.id.checkBox_type_all);
                        RadioButton outgoingRadioButton = dialogView.findViewById(R.id.checkBox_type_outgoing);
                        RadioButton incomingRadioButton = dialogView.findViewById(R.id.checkBox_type_incoming);
                        RadioButton unread = dialogView.findViewById(R.id.checkBox_type_unread);
                        // Only one type button is checked here, so at most one assignment takes
                        // effect. The string is used only as an analytics label.
                        if (allRadioButton.isChecked()){
                            type = "All";
                        }if (outgoingRadioButton.isChecked()){
                            type = "Outgoing";
                        }if (incomingRadioButton.isChecked()){
                            type = "Incoming";
                        }if (unread.isChecked()){
                            type = "Unread";
                        }
                    }
                };


                CompoundButton.OnCheckedChangeListener onCheckedTimeFilterChangeListener = new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            ((RadioButton) dialogView.findViewById(R.id.checkBox_period_all)).setOnCheckedChangeListener(null);
                            ((RadioButton) dialogView.findViewById(R.id.checkBox_period_last_seven)).setOnCheckedChangeListener(null);
                            ((RadioButton) dialogView.findViewById(R.id.checkBox_period_last_thirty)).setOnCheckedChangeListener(null);
                            ((RadioButton) dialogView.findViewById(R.id.checkBox_period_this_week)).setOnCheckedChangeListener(null);
                            ((RadioButton) dialogView.findViewById(R.id.checkBox_period_this_month)).setOnCheckedChangeListener(null);

                            ((RadioButton) dialogView.findViewById(R.id.checkBox_period_all)).setChecked(false);
                            ((RadioButton) dialogView.findViewById(R.id.checkBox_period_last_seven)).setChecked(false);
                            ((RadioButton) dialogView.findViewById(R.id.checkBox_period_last_thirty)).setChecked(false);
                            ((RadioButton) dialogView.findViewById(R.id.checkBox_period_this_week)).setChecked(false);
                            ((RadioButton) dialogView.findViewById(R.id.checkBox_period_this_month)).setChecked(false);

                            // This is checked again while the preset listeners are still detached,
                            // so it does not recurse. Unchecking the custom period button next
                            // runs customPeriodCheckedListener with false, and because a preset is
                            // now checked, that listener hides the date rows.
                            buttonView.setChecked(true);

                            ((RadioButton) dialogView.findViewById(R.id.checkBox_period_period)).setChecked(false);
                            ((RadioButton) dialogView.findViewById(R.id.checkBox_period_all)).setOnCheckedChangeListener(this);
                            ((RadioButton) dialogView.findViewById(R.id.checkBox_period_last_seven)).setOnCheckedChangeListener(this);
                            ((RadioButton) dialogView.findViewById(R.id.checkBox_period_last_thirty)).setOnCheckedChangeListener(this);
                            ((RadioButton) dialogView.findViewById(R.id.checkBox_period_this_week)).setOnCheckedChangeListener(this);
                            ((RadioButton) dialogView.findViewById(R.id.checkBox_period_this_month)).setOnCheckedChangeListener(this);


                            // A preset period hides the custom date rows.
                            dialogView.findViewById(R.id.start_period_time).setVisibility(View.GONE);
                            dialogView.findViewById(R.id.end_period_time).setVisibility(View.GONE);
                        } else {
                            buttonView.setChecked(true);
                        }

                        RadioButton allRadioButton = dialogView.findViewById(R.id.checkBox_period_all);
                        RadioButton lastSeven = dialogView.findViewById(R.id.checkBox_period_last_seven);
                        RadioButton lastThirty = dialogView.findViewById(R.id.checkBox_period_last_thirty);
                        RadioButton periodWeek = dialogView.findViewById(R.id.checkBox_period_this_week);
                        RadioButton monthWeek = dialogView.findViewById(R.id.checkBox_period_this_month);
                        RadioButton period = dialogView.findViewById(R.id.checkBox_period_period);
                        if (allRadioButton.isChecked()){
                            time = "AllTime";
                        }if (lastSeven.isChecked()){
                            time = "Last7Days";
                        }if (lastThirty.isChecked()){
                            time = "Last30Days";
                        }if (periodWeek.isChecked()){
                            time = "ThisWeek";
                        }if (monthWeek.isChecked()){
                            time = "ThisMonth";
                        }if (period.isChecked()){
                            time = "Period";
                        }

                    }
                };


                ((RadioButton) dialogView.findViewById(R.id.checkBox_period_all)).setOnCheckedChangeListener(onCheckedTimeFilterChangeListener);
                ((RadioButton) dialogView.findViewById(R.id.checkBox_period_last_seven)).setOnCheckedChangeListener(onCheckedTimeFilterChangeListener);
                ((RadioButton) dialogView.findViewById(R.id.checkBox_period_last_thirty)).setOnCheckedChangeListener(onCheckedTimeFilterChangeListener);
                ((RadioButton) dialogView.findViewById(R.id.checkBox_period_this_week)).setOnCheckedChangeListener(onCheckedTimeFilterChangeListener);
                ((RadioButton) dialogView.findViewById(R.id.checkBox_period_this_month)).setOnCheckedChangeListener(onCheckedTimeFilterChangeListener);
                ((RadioButton) dialogView.findViewById(R.id.checkBox_type_incoming)).setOnCheckedChangeListener(onCheckedTypeFilterChangeListener);
                ((RadioButton) dialogView.findViewById(R.id.checkBox_type_outgoing)).setOnCheckedChangeListener(onCheckedTypeFilterChangeListener);
                ((RadioButton) dialogView.findViewById(R.id.checkBox_type_all)).setOnCheckedChangeListener(onCheckedTypeFilterChangeListener);
                ((RadioButton) dialogView.findViewById(R.id.checkBox_type_unread)).setOnCheckedChangeListener(onCheckedTypeFilterChangeListener);

                // Uses the default locale. It is shared by all date listeners of this dialog,
                // which run on the main thread.
                final SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy");
                CompoundButton.OnCheckedChangeListener customPeriodCheckedListener = new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        boolean allButton = ((RadioButton)dialogView.findViewById(R.id.checkBox_period_all)).isChecked();
                        boolean lastSevenButton = ((RadioButton)dialogView.findViewById(R.id.checkBox_period_last_seven)).isChecked();
                        boolean lastThirtyButton  = ((RadioButton)dialogView.findViewById(R.id.checkBox_period_last_thirty)).isChecked();
                        boolean thisWeekButton = ((RadioButton)dialogView.findViewById(R.id.checkBox_period_this_week)).isChecked();
                        boolean thisMonthButton = ((RadioButton)dialogView.findViewById(R.id.checkBox_period_this_month)).isChecked();
                        boolean isPeriodButtonSelected = ((RadioButton)dialogView.findViewById(R.id.checkBox_period_period)).isChecked();

                        // If no period button is checked, buttonView is checked again so one
                        // period always stays selected. When a preset unchecks the custom button,
                        // the preset is already checked and this branch is skipped.
                        if (!(isPeriodButtonSelected || lastThirtyButton
                                || lastSevenButton || allButton
                                || thisWeekButton || thisMonthButton ))
                            buttonView.setChecked(true);
                        else
                            if (isChecked) {
                                ((RadioButton) dialogView.findViewById(R.id.checkBox_period_all)).setOnCheckedChangeListener(null);
                                ((RadioButton) dialogView.findViewById(R.id.checkBox_period_last_seven)).setOnCheckedChangeListener(null);
                                ((RadioButton) dialogView.findViewById(R.id.checkBox_period_last_thirty)).setOnCheckedChangeListener(null);
                                ((RadioButton) dialogView.findViewById(R.id.checkBox_period_this_week)).setOnCheckedChangeListener(null);
                                ((RadioButton) dialogView.findViewById(R.id.checkBox_period_this_month)).setOnCheckedChangeListener(null);
                                ((RadioButton) dialogView.findViewById(R.id.checkBox_period_period)).setOnCheckedChangeListener(null);

                                ((RadioButton) dialogView.findViewById(R.id.checkBox_period_all)).setChecked(false);
                                ((RadioButton) dialogView.findViewById(R.id.checkBox_period_last_seven)).setChecked(false);
                                ((RadioButton) dialogView.findViewById(R.id.checkBox_period_last_thirty)).setChecked(false);
                                ((RadioButton) dialogView.findViewById(R.id.checkBox_period_this_week)).setChecked(false);
                                ((RadioButton) dialogView.findViewById(R.id.checkBox_period_this_month)).setChecked(false);

                                ((RadioButton) dialogView.findViewById(R.id.checkBox_period_period)).setOnCheckedChangeListener(this);
                                ((RadioButton) dialogView.findViewById(R.id.checkBox_period_all)).setOnCheckedChangeListener(onCheckedTimeFilterChangeListener);
                                ((RadioButton) dialogView.findViewById(R.id.checkBox_period_last_seven)).setOnCheckedChangeListener(onCheckedTimeFilterChangeListener);
                                ((RadioButton) dialogView.findViewById(R.id.checkBox_period_last_thirty)).setOnCheckedChangeListener(onCheckedTimeFilterChangeListener);
                                ((RadioButton) dialogView.findViewById(R.id.checkBox_period_this_week)).setOnCheckedChangeListener(onCheckedTimeFilterChangeListener);
                                ((RadioButton) dialogView.findViewById(R.id.checkBox_period_this_month)).setOnCheckedChangeListener(onCheckedTimeFilterChangeListener);

                                // Both filter dates must be non-null once the custom period is
                                // checked. Only the first character is upper-cased and the rest
                                // lower-cased, so "MARCH" and "march" both show as "March".
                                String dateString = sdf.format(mFilter.getStartDate());
                                String capitalizedDateString = dateString.substring(0, 1).toUpperCase() + dateString.substring(1).toLowerCase();
                                ((TextView) dialogView.findViewById(R.id.start_period_textview)).setText(capitalizedDateString);

                                String dateStringEnd = sdf.format(mFilter.getEndDate());
                                String capitalizedDateStringEnd = dateStringEnd.substring(0, 1).toUpperCase() + dateStringEnd.substring(1).toLowerCase();
                                ((TextView) dialogView.findViewById(R.id.end_period_textview)).setText(capitalizedDateStringEnd);

                                dialogView.findViewById(R.id.start_period_time).setVisibility(View.VISIBLE);
                                dialogView.findViewById(R.id.end_period_time).setVisibility(View.VISIBLE);

                                // The delay lets the date rows just made visible be laid out
                                // before scrolling to the bottom of the scroll view.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ScrollView scrollView = ((ScrollView)dialogView.findViewById(R.id.filter_scrollView));
                                        scrollView.scrollTo(0, scrollView.getBottom());
                                    }
                                }, 300);
                            } else {
                                dialogView.findViewById(R.id.start_period_time).setVisibility(View.GONE);
                                dialogView.findViewById(R.id.end_period_time).setVisibility(View.GONE);
                            }

                    }
                };
                dialogView.findViewById(R.id.end_period_time).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // The year, month and day are read while the calendar is still in the
                        // device's default zone, so the picker opens on that day. The user's zone
                        // set below only changes how onDateSet turns the picked day into an
                        // instant.
                        final Calendar calendar = Calendar.getInstance();

                        calendar.setTime(mFilter.getEndDate());
                        int year = calendar.get(Calendar.YEAR);
                        int monthOfYear = calendar.get(Calendar.MONTH);
                        int dayOfMonth  = calendar.get(Calendar.DAY_OF_MONTH);


                        MightyCallApplication application = MightyCallApplication.getInstance();
                        if (application != null && application.getUser() != null){
                            User user = application.getUser();
                                // The zone id is preferred only when translateTimeZone gives a
                                // result for it; otherwise the plain time zone is tried.
                                if(user.getTimeZoneid() != null && MightyCallUtils.translateTimeZone(user.getTimeZoneid()) != null) {
                                    calendar.setTimeZone(TimeZone.getTimeZone(MightyCallUtils.translateTimeZone(user.getTimeZoneid())));
                                }else if (user.getTimeZone() != null) {
                                    calendar.setTimeZone(TimeZone.getTimeZone(application.getUser().getTimeZone()));
                                }
                        } else {
                            // UTC is used only when there is no application or no user. A user
                            // with neither a translatable zone id nor a time zone keeps the device
                            // default zone.
                            calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
                        }

                        DatePickerDialog dialog = new DatePickerDialog(
                                getActivity(),
                                new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker view, int year,
                                                          int monthOfYear, int dayOfMonth) {

                                        // Fixes the end of the picked day at 23:59 in the zone
                                        // chosen above. set() leaves seconds and milliseconds as
                                        // they were in the loaded end date.
                                        calendar.set(year, monthOfYear,dayOfMonth,23,59);
                                        mFilter.setEndDate(calendar.getTime());
                                        Log.d("gui.CallHistoryFragment", ">>"+mFilter.getEndDate());
                                        String dateString = sdf.format(mFilter.getEndDate());
                                        String capitalizedDateString = dateString.substring(0,1).toUpperCase()+dateString.substring(1).toLowerCase();
                                        ((TextView) dialogView.findViewById(R.id.end_period_textview)).setText(capitalizedDateString);
                                    }
                                },
                                year, monthOfYear, dayOfMonth);

                        calendar.add(Calendar.DATE, 1);

                        dialog.getDatePicker().setMaxDate((new Date().getTime())  + 82800L);

                        dialog.show();
                        // AlertDialog buttons exist only after show(), so the colors are set after
                        // it; null is still checked.
                        Button btnPositive = dialog.getButton(DatePickerDialog.BUTTON_POSITIVE);
                        if( btnPositive != null) {
                            btnPositive.setTextColor(getResources().getColor(R.color.mainBlueColor));
                        }

                        Button btnNegative = dialog.getButton(DatePickerDialog.BUTTON_NEGATIVE);
                        if(btnNegative != null) {
                            btnNegative.setTextColor(getResources().getColor(R.color.mainBlueColor));
                        }
                    }
                });

                dialogView.findViewById(R.id.start_period_time).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        final Calendar calendar = Calendar.getInstance();


                        calendar.setTime(mFilter.getStartDate());
                        int year = calendar.get(Calendar.YEAR);
                        int monthOfYear = calendar.get(Calendar.MONTH);
                        int dayOfMonth  = calendar.get(Calendar.DAY_OF_MONTH);

                        MightyCallApplication application = MightyCallApplication.getInstance();
                        if (application != null && application.getUser() != null){
                            User user = application.getUser();
                                if(user.getTimeZoneid() != null && MightyCallUtils.translateTimeZone(user.getTimeZoneid()) != null) {
                                    calendar.setTimeZone(TimeZone.getTimeZone(MightyCallUtils.translateTimeZone(user.getTimeZoneid())));
                                }else if (user.getTimeZone() != null) {
                                    calendar.setTimeZone(TimeZone.getTimeZone(application.getUser().getTimeZone()));
                                }
                        } else {
                            calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
                        }

                        DatePickerDialog dialog = new DatePickerDialog(
                                getActivity(),
                                new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker view, int year,
                                                          int monthOfYear, int dayOfMonth) {

                                        // Fixes the start of the picked day at 00:00 in the chosen
                                        // zone. Seconds and milliseconds carry over from the
                                        // loaded start date.
                                        calendar.set(year, monthOfYear,dayOfMonth,0,0);
                                        mFilter.setStartDate(calendar.getTime());
                                        Log.d("gui.CallHistoryFragment", ">>"+mFilter.getStartDate());
                                        String dateString = sdf.format(mFilter.getStartDate());
                                        String capitalizedDateString = dateString.substring(0,1).toUpperCase()+dateString.substring(1).toLowerCase();
                                        ((TextView) dialogView.findViewById(R.id.start_period_textview)).setText(capitalizedDateString);
                                    }
                                },
                                year, monthOfYear, dayOfMonth);

                        calendar.add(Calendar.DATE,1);

                        dialog.getDatePicker().setMaxDate((new Date().getTime())  + 82800L);

                        dialog.show();

                    }
                });


                ((RadioButton)dialogView.findViewById(R.id.checkBox_period_period)).setOnCheckedChangeListener(customPeriodCheckedListener);

                // type: 0 all, 1 unread, 3 incoming, 4 outgoing; period: 0 all, 1 last 7 days, 2 last 30 days, 3 this week, 4 this month, 5 custom period
                if (mFilter.getFilterByType() == 0 && mFilter.getFilterByPeriod() == 0) {
                    ((RadioButton) dialogView.findViewById(R.id.checkBox_type_all)).setChecked(true);
                    ((RadioButton) dialogView.findViewById(R.id.checkBox_period_all)).setChecked(true);
                } else {

                    // Any type other than 0, 3 or 4 shows as unread. Any period other than 0 to 4
                    // shows as the custom period.
                    if (mFilter.getFilterByType() != 0) {
                        if (mFilter.getFilterByType() == 3) {
                            ((RadioButton) dialogView.findViewById(R.id.checkBox_type_incoming)).setChecked(true);
                        } else if (mFilter.getFilterByType() == 4) {
                            ((RadioButton) dialogView.findViewById(R.id.checkBox_type_outgoing)).setChecked(true);
                        } else {
                            ((RadioButton) dialogView.findViewById(R.id.checkBox_type_unread)).setChecked(true);
                        }
                    } else {
                        ((RadioButton) dialogView.findViewById(R.id.checkBox_type_all)).setChecked(true);
                    }

                    if (mFilter.getFilterByPeriod() != 0) {
                        if (mFilter.getFilterByPeriod() == 1) {
                            ((RadioButton) dialogView.findViewById(R.id.checkBox_period_last_seven)).setChecked(true);
                        } else if (mFilter.getFilterByPeriod() == 2) {
                            ((RadioButton) dialogView.findViewById(R.id.checkBox_period_last_thirty)).setChecked(true);
                        } else if (mFilter.getFilterByPeriod() == 3) {
                            ((RadioButton) dialogView.findViewById(R.id.checkBox_period_this_week)).setChecked(true);
                        } else if (mFilter.getFilterByPeriod() == 4) {
                            ((RadioButton) dialogView.findViewById(R.id.checkBox_period_this_month)).setChecked(true);
                        } else {
                            ((RadioButton) dialogView.findViewById(R.id.checkBox_period_period)).setChecked(true);
                        }
                    } else {
                        ((RadioButton) dialogView.findViewById(R.id.checkBox_period_all)).setChecked(true);
                    }
                }

                ((CheckBox) dialogView.findViewById(R.id.checkBox_type_connected)).setChecked(mFilter.isFilterConnectedStatus());
                ((CheckBox) dialogView.findViewById(R.id.checkBox_type_cancelled)).setChecked(mFilter.isFilterCanceledStatus());
                ((CheckBox) dialogView.findViewById(R.id.checkBox_type_dropped)).setChecked(mFilter.isFilterDroppedStatus());
                ((CheckBox) dialogView.findViewById(R.id.checkBox_type_voicemail)).setChecked(mFilter.isFilterVoiceMailStatus());
                ((CheckBox) dialogView.findViewById(R.id.checkBox_type_missed)).setChecked(mFilter.isFilterMissedStatus());

                adb.setView(dialogView);

                adb.setPositiveButton(getString(R.string.call_history_apply), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Only type, period and the five status flags are copied. The dates are
                        // not copied, so a changed custom range is caught by the period 5 rule
                        // below rather than by comparison.
                        Filter oldFilter = new Filter(context);
                        oldFilter.setFilterByType(mFilter.getFilterByType());
                        oldFilter.setFilterByPeriod(mFilter.getFilterByPeriod());

                        oldFilter.setFilterVoiceMailStatus(mFilter.isFilterVoiceMailStatus());
                        oldFilter.setFilterCanceledStatus(mFilter.isFilterCanceledStatus());
                        oldFilter.setFilterConnectedStatus(mFilter.isFilterConnectedStatus());
                        oldFilter.setFilterMissedStatus(mFilter.isFilterMissedStatus());
                        oldFilter.setFilterDroppedStatus(mFilter.isFilterDroppedStatus());

                        // Outgoing takes cancelled and connected from the dialog and clears
                        // missed, dropped and voicemail, matching the rows hidden for outgoing.
                        if (((RadioButton) dialogView.findViewById(R.id.checkBox_type_outgoing)).isChecked()) {
                            mFilter.setFilterByType(4);
                            mFilter.setFilterCanceledStatus(((CheckBox) dialogView.findViewById(R.id.checkBox_type_cancelled)).isChecked());
                            mFilter.setFilterConnectedStatus(((CheckBox) dialogView.findViewById(R.id.checkBox_type_connected)).isChecked());
                            mFilter.setFilterMissedStatus(false);
                            mFilter.setFilterDroppedStatus(false);
                            mFilter.setFilterVoiceMailStatus(false);
                        } else if (((RadioButton) dialogView.findViewById(R.id.checkBox_type_unread)).isChecked()) {
                            // Unread leaves every status flag as it was.
                            mFilter.setFilterByType(1);
                        } else if (((RadioButton) dialogView.findViewById(R.id.checkBox_type_incoming)).isChecked()) {
                            // Incoming takes four flags from the dialog and clears cancelled, the
                            // one row hidden for incoming.
                            mFilter.setFilterMissedStatus(((CheckBox) dialogView.findViewById(R.id.checkBox_type_missed)).isChecked());
                            mFilter.setFilterDroppedStatus(((CheckBox) dialogView.findViewById(R.id.checkBox_type_dropped)).isChecked());
                            mFilter.setFilterVoiceMailStatus(((CheckBox) dialogView.findViewById(R.id.checkBox_type_voicemail)).isChecked());
                            mFilter.setFilterConnectedStatus(((CheckBox) dialogView.findViewById(R.id.checkBox_type_connected)).isChecked());
                            mFilter.setFilterCanceledStatus(false);
                            mFilter.setFilterByType(3);
                        } else if (((RadioButton) dialogView.findViewById(R.id.checkBox_type_all)).isChecked()) {
                            mFilter.setFilterByType(0);
                            mFilter.setFilterMissedStatus(((CheckBox) dialogView.findViewById(R.id.checkBox_type_missed)).isChecked());
                            mFilter.setFilterDroppedStatus(((CheckBox) dialogView.findViewById(R.id.checkBox_type_dropped)).isChecked());
                            mFilter.setFilterVoiceMailStatus(((CheckBox) dialogView.findViewById(R.id.checkBox_type_voicemail)).isChecked());
                            mFilter.setFilterConnectedStatus(((CheckBox) dialogView.findViewById(R.id.checkBox_type_connected)).isChecked());
                            mFilter.setFilterCanceledStatus(((CheckBox) dialogView.findViewById(R.id.checkBox_type_cancelled)).isChecked());
                        }

                        if (((RadioButton) dialogView.findViewById(R.id.checkBox_period_all)).isChecked()) {
                            mFilter.setFilterByPeriod(0);
                        } else if (((RadioButton) dialogView.findViewById(R.id.checkBox_period_last_seven)).isChecked()) {
                            mFilter.setFilterByPeriod(1);
                        } else if (((RadioButton) dialogView.findViewById(R.id.checkBox_period_last_thirty)).isChecked()) {
                            mFilter.setFilterByPeriod(2);
                        } else if (((RadioButton) dialogView.findViewById(R.id.checkBox_period_this_week)).isChecked()) {
                            mFilter.setFilterByPeriod(3);
                        } else if (((RadioButton) dialogView.findViewById(R.id.checkBox_period_this_month)).isChecked()) {
                            mFilter.setFilterByPeriod(4);
                        } else if (((RadioButton) dialogView.findViewById(R.id.checkBox_period_period)).isChecked()) {
                            mFilter.setFilterByPeriod(5);
                        }

                        // The plain icon shows only for all types and all time. On tabs 0 and 3,
                        // where status rows apply, all five status flags must also be set. Any
                        // other combination shows the filtered icon.
                        if (mMenu != null && mMenu.findItem(R.id.call_history_filter) != null) {
                            if (mFilter.getFilterByType() == 0 && mFilter.getFilterByPeriod() == 0
                                    && ((currentTAB != 0 && currentTAB != 3)
                                    || (mFilter.isFilterCanceledStatus() && mFilter.isFilterConnectedStatus()
                                    && mFilter.isFilterDroppedStatus() && mFilter.isFilterMissedStatus() && mFilter.isFilterVoiceMailStatus()))) {
                                mMenu.findItem(R.id.call_history_filter).setIcon(ContextCompat.getDrawable(getActivity(), R.drawable.action_filter));
                            } else {
                                mMenu.findItem(R.id.call_history_filter).setIcon(ContextCompat.getDrawable(getActivity(), R.drawable.action_filtered));
                            }
                        }
                        boolean needReloading = false;

                        Date startDate = mFilter.getStartDate();
                        Date newFinishDate = mFilter.getEndDate();
                        // Swaps the dates so start is never after end, whichever order they were
                        // picked in.
                        if(startDate.getTime()>newFinishDate.getTime()){
                            mFilter.setStartDate(newFinishDate);
                            mFilter.setEndDate(startDate);
                        }

                        // Every apply, preset periods included, moves the start to 00:01 and the
                        // end to 23:59. This also turns the picker's 00:00 start into 00:01.
                        // Date's setters work in the device zone. The dates are written back
                        // through the setters, so this holds whether or not the getters hand out
                        // their own instance.
                        startDate = mFilter.getStartDate();
                        startDate.setHours(0);
                        startDate.setMinutes(1);
                        mFilter.setStartDate(startDate);
                        newFinishDate = mFilter.getEndDate();
                        newFinishDate.setHours(23);
                        newFinishDate.setMinutes(59);
                        mFilter.setEndDate(newFinishDate);

                        // A custom period always reloads, even when unchanged, because the dates
                        // are not in oldFilter.
                        if (oldFilter.getFilterByPeriod() != mFilter.getFilterByPeriod() || oldFilter.getFilterByPeriod() == 5) {
                            needReloading = true;
                        }

                        if (oldFilter.getFilterByType() != mFilter.getFilterByType()) {
                            needReloading = true;
                        }

                        // Any change in a status flag reloads.
                        if (!(mFilter.isFilterDroppedStatus() == oldFilter.isFilterDroppedStatus()
                                && mFilter.isFilterMissedStatus() == oldFilter.isFilterMissedStatus()
                                && mFilter.isFilterCanceledStatus() == oldFilter.isFilterCanceledStatus()
                                && mFilter.isFilterConnectedStatus() == oldFilter.isFilterConnectedStatus()
                                && mFilter.isFilterVoiceMailStatus() == oldFilter.isFilterVoiceMailStatus())) {
                            needReloading = true;
                        }

                        Log.d("CallHistoryFragment", "update status = " + String.valueOf(needReloading));

                        if (needReloading) {
                            refreshList();
                        }

                        // Builds a semicolon-terminated analytics list in a fixed order. For
                        // example, connected and missed on Calls give "Connected;Missed;". The
                        // Callbacks tab renames missed and dropped and leaves out cancelled and
                        // voicemail, as its dialog does.
                        result = "";
                        String canceled = mFilter.isFilterCanceledStatus() ? "Cancelled;" : "";
                        String connected = mFilter.isFilterConnectedStatus() ? "Connected;" : "";
                        // currentTab must be non-null here, since equals is called on it.
                        String missed = mFilter.isFilterMissedStatus() ? (currentTab.equals("Callbacks") ? "MissedByTeamMember;" :"Missed;") : "";
                        String dropped = mFilter.isFilterDroppedStatus() ? (currentTab.equals("Callbacks") ? "MissedByClient;" :"Dropped;") : "";
                        String voicemail = mFilter.isFilterVoiceMailStatus() ? "Voicemail;" : "";
                        if (currentTab.equals("Callbacks")) {
                            result = connected + missed + dropped;
                        } else {
                            result = canceled + connected + missed + dropped + voicemail;
                        }

                        Map<String, String> params =  new HashMap<>();
                        params.put("Category", "UI");
                        params.put("Screen", "History_Dialog");
                        params.put("Current_Tab", currentTab);
                        // Type is sent only for Calls, Texts and Voicemails, and Result only for
                        // Calls and Callbacks.
                        if(currentTab.equals("Calls") || currentTab.equals("Texts") || currentTab.equals("Voicemails")) {
                            params.put("Type", type);
                        }
                        if(currentTab.equals("Calls") || currentTab.equals("Callbacks")) {
                            params.put("Result",result);
                        }
                        params.put("Time", time);
                        MixpanelManager.getInstance().record( "Filter_OK", params);

                    }
                });
                // The negative button records Filter_Reset and resets the filter, not just closing
                // the dialog. result here holds the value from the last apply in this fragment, or
                // null if there was none.
                adb.setNegativeButton(getString(R.string.call_history_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Map<String, String> params =  new HashMap<>();
                        params.put("Category", "UI");
                        params.put("Screen", "History_Dialog");
                        params.put("Current_Tab", currentTab);
                        if(currentTab.equals("Calls") || currentTab.equals("Texts") || currentTab.equals("Voicemails")) {
                            params.put("Type", type);
                        }
                        if(currentTab.equals("Calls") || currentTab.equals("Callbacks")) {
                            params.put("Result",result);
                        }
                        params.put("Time", time);
                        MixpanelManager.getInstance().record( "Filter_Reset", params);

                        resetFilter();
                    }
                });
                android.app.AlertDialog ad = adb.create();
                ad.show();
            }
        }
		// Returns true for every item, including ones not matched above.
		return true;
	}

}
