package com.almenix.mightycall.gui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.almenix.mightycall.MightyCallApplication;
import com.almenix.mightycall.MightyCallHttpApiV2;
import com.almenix.mightycall.R;
import com.almenix.mightycall.gui.contacts.ContactEditActivity;
import com.almenix.mightycall.managers.MixpanelManager;
import com.almenix.mightycall.types.Filter;
import com.almenix.mightycall.util.MightyCallUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class CallHistoryFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, SearchView.OnQueryTextListener, SearchView.OnCloseListener {

    private String result;
    private String currentTab;
    private VMAdapter mVMsAdapter;
    private Filter mFilter;
    private Menu mMenu;
    private SMSAdapter mSMSAdapter;
    private SearchView mSearchView;

    /**
     * These hold the ids of items marked for bulk deletion, one list for voicemails and one for
     * SMS. While either list is non-empty, the options menu is in selection mode.
     */
    protected ArrayList<String> mMarkedVMItems = new ArrayList<>();
    protected ArrayList<String> mMarkedSMSItems = new ArrayList<>();

    /**
     * -1 means no tab has been set yet. Tab 0 is the only tab where the call-status filter flags
     * affect the filter icon.
     */
    private int currentTAB = -1;

    private void createContact(String phoneNumber) {
        // At the contacts limit, a notice is shown and the event is recorded instead of opening
        // the editor.
        if (((MightyCallApplication) getActivity().getApplication()).contactsManager.isLimitReached()) {
            MightyCallUtils.showDialog(getContext(), null, getString(R.string.limits_error),
                    getString(R.string.block_got_it), null,
                    null, false);

            MixpanelManager.getInstance().record("Popup_Limit", "UI", "History");
        } else {
            Intent i = new Intent(getActivity(), ContactEditActivity.class);
            // The editor receives the number under the "phone" extra.
            i.putExtra("phone", phoneNumber);
            startActivity(i);
        }
    }

    /**
     * position >= 0 deletes only the item at that position in the wrapped adapter. A negative
     * position deletes every id marked in the matching list. Any adapter other than mVMsAdapter is
     * treated as the SMS list.
     */
    private void deleteItem(Object adpter, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        if (adpter.equals(mVMsAdapter))
            builder.setMessage(getString(R.string.history_vms_delete_warning));
        else
            builder.setMessage(getString(R.string.history_sms_delete_warning));
        builder.setNegativeButton(getString(R.string.activities_no),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        // Cancelling drops every mark in both lists. invalidateOptionsMenu makes
                        // onCreateOptionsMenu run again, which brings back filter and search and
                        // hides archive.
                        mMarkedVMItems.clear();
                        mMarkedSMSItems.clear();
                        getActivity().invalidateOptionsMenu();
                        mVMsAdapter.notifyDataSetChanged();
                        mSMSAdapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton(getString(R.string.activities_yes),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        VMArrayAdapter vmArrayAdapter;
                        ArrayList<String> ids;
                        SMSArrayAdapter smsArrayAdapter;

                        if (adpter.equals(mVMsAdapter)) {
                            vmArrayAdapter = (VMArrayAdapter) mVMsAdapter.getWrappedAdapter();

                            ids = new ArrayList<>();
                            // The ids are copied into a new list so the request keeps them after
                            // the marked list is cleared below.
                            if (position >= 0) {
                                ids.add(vmArrayAdapter.getItem(position).getId());
                            } else {
                                for (String id1 : mMarkedVMItems) {
                                    ids.add(id1);
                                }
                            }


                            showProgressDialog(getString(R.string.call_histoty_deleting), false);

                            MightyCallHttpApiV2.getInstance().deleteVMs(ids,
                                    response -> {
                                        dismissProgressDialog();
                                        MightyCallUtils
                                                .showCrouton(
                                                        getActivity(),
                                                        getString(R.string.call_histoty_record_delete_success));
                                        mVMsAdapter.notifyDataSetChanged();
                                        // The list is reloaded on success and on error alike, so
                                        // it matches the server whichever way the delete went.
                                        refreshList();
                                    }, new Response.ErrorListener() {

                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            dismissProgressDialog();
                                            MightyCallUtils.showNetworkError(getActivity(),
                                                    error);
                                            mVMsAdapter.notifyDataSetChanged();
                                            refreshList();
                                        }
                                    });
                        } else {
                            smsArrayAdapter = (SMSArrayAdapter) mSMSAdapter.getWrappedAdapter();

                            ids = new ArrayList<>();
                            if (position >= 0) {
                                ids.add(smsArrayAdapter.getItem(position).getId());
                            } else {
                                for (String id1 : mMarkedSMSItems) {
                                    ids.add(id1);
                                }
                            }
                            showProgressDialog(getString(R.string.call_histoty_deleting), false);
                            MightyCallHttpApiV2.getInstance().deleteSMSs(ids,
                                    response -> {
                                        dismissProgressDialog();
                                        MightyCallUtils
                                                .showCrouton(
                                                        getActivity(),
                                                        getString(R.string.call_histoty_record_delete_success));
                                        mVMsAdapter.notifyDataSetChanged();
                                        refreshList();
                                    }, new Response.ErrorListener() {

                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            dismissProgressDialog();
                                            MightyCallUtils.showNetworkError(getActivity(),
                                                    error);
                                            mVMsAdapter.notifyDataSetChanged();
                                            refreshList();
                                        }
                                    });
                        }

                        // The marks are cleared as soon as the request is sent, not when it
                        // answers. This is sound because ids was built as a separate list, so
                        // clearing the marks leaves the request's ids untouched.
                        showProgressDialog("", false);
                        mMarkedVMItems.clear();
                        mMarkedSMSItems.clear();
                        ((MainActivity) getActivity()).invalidateOptionsMenu();
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        // AlertDialog creates its buttons only when shown, so they are recoloured after show().
        // The null checks cover a dialog without that button.
        Button btn = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (btn != null)
            btn.setTextColor(getResources().getColor(R.color.mainBlueColor));

        btn = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (btn != null)
            btn.setTextColor(getResources().getColor(R.color.mainBlueColor));

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        mMenu = menu;
        inflater.inflate(R.menu.call_history_menu, menu);

        MenuItem item = menu.findItem(R.id.call_history_search);
        MenuItemCompat.setOnActionExpandListener(item,
                new MenuItemCompat.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        // Collapsing the search view runs the search with null, so the list is no
                        // longer narrowed by the old query.
                        performSearch(null);
                        MixpanelManager.getInstance().record("Search_Back", "UI", "History", "Current_Tab", currentTab);
                        return true; // Return true to collapse action view
                    }

                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        return true; // Return true to expand action view
                    }
                });
        mSearchView = (SearchView) item.getActionView();

        if (mSearchView != null) {
            // This looks up the platform's own text field inside the SearchView by its resource
            // name. If the lookup fails, searchTextView is null and the set below throws.
            AutoCompleteTextView searchTextView = (AutoCompleteTextView) mSearchView
                    .findViewById(mSearchView.getContext().getResources()
                            .getIdentifier("android:id/search_src_text", null, null));
            // Any failure here, such as a missing field, refused access or a null view, is caught.
            // The menu is still built, just with the default cursor.
            try {
                // Reset the search field's cursor drawable resource through reflection
                Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
                mCursorDrawableRes.setAccessible(true);
                mCursorDrawableRes.set(searchTextView, 0);
            } catch (Exception e) {
                // the field may be missing on this platform version; keep the default cursor
            }
            mSearchView.setOnQueryTextListener(this);
        }

        // Show the "filtered" icon when any filter differs from the defaults
        if (mMenu != null && mMenu.findItem(R.id.call_history_filter) != null) {
            // && binds tighter than ||. The icon is the default one only when type and period are
            // 0 and either the tab is not 0 or all five status flags are set, so the status flags
            // count only on tab 0. With currentTAB still at -1, only type and period are checked.
            if (mFilter.getFilterByType() == 0 && mFilter.getFilterByPeriod() == 0 && (currentTAB != 0
                    || mFilter.isFilterCanceledStatus() && mFilter.isFilterConnectedStatus()
                    && mFilter.isFilterDroppedStatus() && mFilter.isFilterMissedStatus()
                    && mFilter.isFilterVoiceMailStatus())) {
                mMenu.findItem(R.id.call_history_filter)
                        .setIcon(ContextCompat.getDrawable(getActivity(), R.drawable.action_filter));
            } else {
                mMenu.findItem(R.id.call_history_filter)
                        .setIcon(ContextCompat.getDrawable(getActivity(), R.drawable.action_filtered));
            }
        }

        // Any marked item puts the menu in selection mode: archive is shown and filter and search
        // are hidden. With no marks the menu goes back to normal.
        if (mMarkedVMItems.size() <= 0 && mMarkedSMSItems.size() <= 0) {
            mMenu.findItem(R.id.call_history_filter).setVisible(true);
            mMenu.findItem(R.id.call_history_search).setVisible(true);
            mMenu.findItem(R.id.call_history_archive).setVisible(false);
        } else {
            mMenu.findItem(R.id.call_history_filter).setVisible(false);
            mMenu.findItem(R.id.call_history_search).setVisible(false);
            mMenu.findItem(R.id.call_history_archive).setVisible(true);
        }
    }


}
