/*
 * Shows one contact on a two-tab screen. The Details tab lists the contact's phone numbers, email
 * and comment as cards with call, SMS, email and copy actions. The History tab pages communication
 * journal items from CRMApi into a RecyclerView. onCreate finds the contact by its id extra,
 * builds the views in setupUI, wires listeners in setupEvents, draws everything through updateUI
 * and starts the first journal request; if no contact is found it finishes at once. The fields
 * mPage, mJournalItemsSize, mIsLoading, mNoRecords and mIsServerError carry paging and error state
 * between the loadJournalItems callbacks, the scroll listener and updateHistoryTab, which works
 * out every History view's visibility from them each time it runs.
 */
package com.almenix.mightycall.gui.contacts;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.almenix.mightycall.MightyCallApplication;
import com.almenix.mightycall.R;
import com.almenix.mightycall.api.CRMApi;
import com.almenix.mightycall.gui.activity.SMSComposerActivity;
import com.almenix.mightycall.gui.contacts.rv.HeaderItemDecoration;
import com.almenix.mightycall.managers.MixpanelManager;
import com.almenix.mightycall.models.Contact;
import com.almenix.mightycall.models.ContactChannel;
import com.almenix.mightycall.models.JournalItems;
import com.almenix.mightycall.routing.Router;
import com.almenix.mightycall.types.User;
import com.almenix.mightycall.util.MightyCallUtils;

import java.util.ArrayList;

/**
 * Implements ContactHistoryEventListener so the history adapter can report card taps back to
 * onHistoryCardClicked.
 */
public class ContactActivity extends AppCompatActivity implements ContactHistoryEventListener {

    // region Private members

    private static final String SCREEN = "Contacts_Card";
    /**
     * Sent, together with SCREEN, as the category and screen of every analytics event this
     * activity records through MixpanelManager.
     */
    private static final String CATEGORY = "UI";
    /**
     * Shown underlined in the History server-error text, and dialed when that text is tapped.
     */
    private static final String SUPPORT_PHONE_NUMBER = "+1 800-555-0100";

    private LinearLayout mServerErrorContainer;
    private Button mServerErrorButton;
    private TextView mServerErrorTextView;
    private ProgressBar mProgressBar;
    private RecyclerView mHistoryRView;
    private ContactHistoryAdapter mAdapter;
    private NestedScrollView mDetailsScrollView;
    private LinearLayout mNoCommunicationContainer;
    private TabLayout mTabLayout;
    private Contact mContact;
    private CoordinatorLayout mMainContainer;
    private TextView mNameTextView;
    private FloatingActionButton mFab;
    private Snackbar mLostNetworkSnackBar;
    private LinearLayout mContainer;
    private AppBarLayout mAppBarLayout;
    /**
     * Running count of journal items received across all pages. Zero means nothing is loaded yet,
     * and updateHistoryTab then shows the progress or empty view instead of the list.
     */
    private int mJournalItemsSize = 0;
    /**
     * Set before each request so the tab listener and the scroll listener do not start a second
     * one; cleared by the success callback and by clearJournalItemsList.
     */
    private boolean mIsLoading = false;
    /**
     * Next page to request, starting at 1. It advances only when a page comes back with items, so
     * a retry asks for the same page again.
     */
    private int mPage = 1;
    /**
     * Items asked for per request. The scroll listener also uses it to tell whether the last page
     * was full.
     */
    private int mPageSize = 15;
    /**
     * Set when a response has no items or the contact has no phones. It stops scroll paging, and
     * while nothing is loaded it makes History show the no-communication view.
     */
    private boolean mNoRecords = false;
    /**
     * Set by the journal error callback. While true, History shows only the server-error
     * container, until its retry button clears the flag.
     */
    private boolean mIsServerError = false;
    private SwipeRefreshLayout mSwipeContainer;
    private CollapsingToolbarLayout mCollapsingToolbarLayout;
    /**
     * Kept so clearJournalItemsList can reapply the same layout animation to a rebuilt list.
     */
    private LayoutAnimationController animation;
    private int animationId;

    // endregion

    public final static String ACTION_KEY = "action";
    public final static String ACTION_CALL = "call_action";
    public final static String ACTION_SMS = "sms_action";
    public final static String ACTION_EMAIL = "email_action";


    public final static String EMAIL = "email";
    public final static String PHONE = "phone";

    /**
     * Intent extra key holding the contact id; onCreate reads it and openEditContactActivity
     * passes it on to the edit screen.
     */
    public final static String CONTACT_ID = "contact_id";
    public final static int REQUEST_CODE = 13;
    /**
     * Log tag for failed journal requests.
     */
    public final static String TAG_HISTORY = "ContactActivity.History";

    // region Activity events

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before setupUI, which looks up every view by id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        // Registered before the contact check, so the unregister in onDestroy always has a
        // matching registration, even when this activity finishes right away.
        IntentFilter changeContactFilter = new IntentFilter("ContactEditActivity.CHANGE_CONTACT");
        registerReceiver(mChangeContactReceiver, changeContactFilter);
        String contactId = this.getIntent().getStringExtra(CONTACT_ID);

        // Launched with this flag right after a contact was added, the screen opens the
        // Add_Contact bottom sheet on top.
        boolean addContact = this.getIntent().getBooleanExtra("ContactEditActivity.ADD_CONTACT", false);
        if (addContact) {
            Router.Companion.getInstance().showBottomSheetDialog("Add_Contact", this);
        }

        // The contact is looked up by id in contactsManager. A null result, such as from an
        // unknown or missing id, skips all setup and closes the screen.
        mContact = MightyCallApplication.getInstance().contactsManager.getContact(contactId);
        if (mContact != null) {
            setupUI();
            setupEvents();
            updateUI();
            // Marked as loading before the first request so that opening History while it is
            // pending does not start a second page 1 request.
            mIsLoading = true;
            loadJournalItems(mPage, mPageSize);
        } else {
            finish();
        }
        // Recorded even when the activity is about to finish for lack of a contact.
        MixpanelManager.getInstance().record("Page_View", CATEGORY, SCREEN);
    }

    /**
     * Relabels the tab at position 1 (History) as empty or normal. It does nothing while the tab
     * layout or that tab does not exist yet.
     */
    private void setEmptyHistoryIndicator(boolean isEmpty) {
        if (mTabLayout != null && mTabLayout.getTabAt(1) != null) {
            TabLayout.Tab tab = mTabLayout.getTabAt(1);
            if (tab != null) {
                if (isEmpty) {
                    tab.setText(R.string.contact_history_tab_history_empty);
                } else {
                    tab.setText(R.string.contact_history_tab_history);
                }
            }
        }
    }

    private void setupUI() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title stays hidden at first; offsetChangedListener turns it on only once the app bar
        // is nearly collapsed.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        if (toolbar != null) {
            MightyCallUtils.setupActionBar(this, getSupportActionBar(), "");
        }

        mAppBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        mCollapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing);
        // The listener copies the contact name into the collapsing toolbar title as the header
        // scrolls away.
        mAppBarLayout.addOnOffsetChangedListener(offsetChangedListener);

        mTabLayout = (TabLayout) findViewById(R.id.contact_tabs);
        // Tab order matters: position 0 is Details and position 1 is History, and
        // updateHistoryTab, onTabSelected and setEmptyHistoryIndicator all test for position 1.
        // Details starts selected.
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.contact_history_tab_details), true);
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.contact_history_tab_history), false);
        // A contact without phone numbers has nothing to query, so History is labeled empty from
        // the start; loadJournalItems short-circuits the same case.
        if (mContact.getPhones() == null || mContact.getPhones().size() == 0) {
            setEmptyHistoryIndicator(true);
        } else {
            setEmptyHistoryIndicator(false);
        }
        mSwipeContainer = findViewById(R.id.swipeContainer);
        mSwipeContainer.setColorSchemeResources(R.color.mainBlueColor);

        mMainContainer = (CoordinatorLayout) findViewById(R.id.contact_history_main_container);
        mNameTextView = (TextView) findViewById(R.id.contact_name);
        mNoCommunicationContainer = (LinearLayout) findViewById(R.id.no_communication_container);
        mDetailsScrollView = (NestedScrollView) findViewById(R.id.contact_history_details_ScrollView);
        mProgressBar = (ProgressBar) findViewById(R.id.contact_progressBar);
        mServerErrorContainer = (LinearLayout) findViewById(R.id.server_error_container);
        mServerErrorButton = (Button) findViewById(R.id.server_error_Button);
        mServerErrorTextView = (TextView) findViewById(R.id.server_error_TextView);

        // Tapping the error text places a call to the support number. This listener stays on the
        // text even while it shows the no-network message.
        mServerErrorTextView.setOnClickListener(v -> {
            Router.Companion.getInstance().makeCall(MightyCallUtils.formatPhoneNumber(SUPPORT_PHONE_NUMBER));
        });

        mFab = (FloatingActionButton) findViewById(R.id.contact_history_fab);

        mContainer = (LinearLayout) findViewById(R.id.contact_channels_container);
        mHistoryRView = (RecyclerView) findViewById(R.id.history_recyclerView);

        // The adapter starts empty. HeaderItemDecoration is built around this adapter instance,
        // which is why clearJournalItemsList rebuilds the decoration whenever it swaps adapters.
        mAdapter = new ContactHistoryAdapter(this, new ArrayList<>());
        mHistoryRView.setAdapter(mAdapter);
        mHistoryRView.addItemDecoration(new HeaderItemDecoration(mHistoryRView, mAdapter));
        mHistoryRView.setHasFixedSize(true);
        mHistoryRView.setItemViewCacheSize(20);

        animationId = R.anim.layout_animation_down_to_up;
        // Loaded once and also stored in the field, for reuse when the list is cleared.
        animation = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_down_to_up);
        mHistoryRView.setLayoutAnimation(animation);
        // The snackbar is anchored to mMainContainer, so it can only be created after that view is
        // found.
        createSnackBar();
        // Initial visibility matches the Details tab, the same defaults that updateHistoryTab
        // applies before it checks the selected tab.
        mDetailsScrollView.setVisibility(View.VISIBLE);
        mHistoryRView.setVisibility(View.GONE);
        mNoCommunicationContainer.setVisibility(View.GONE);
        mServerErrorContainer.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
        mFab.hide();
        mSwipeContainer.setEnabled(false);
    }

    private void createSnackBar() {

        // An indefinite snackbar, shown when offline by pull-to-refresh, delete and the history
        // scroll listener.
        mLostNetworkSnackBar = Snackbar.make(mMainContainer, getString(R.string.no_internet_connection_message), Snackbar.LENGTH_INDEFINITE);
        // Tapping the action dismisses a Snackbar, so while still offline a fresh one replaces the
        // field and is shown, keeping the message on screen; once online it just dismisses.
        mLostNetworkSnackBar.setAction(getString(R.string.snackbar_action_button_title), v -> {
            if (!MightyCallUtils.getNetworkStatus(this)) {
                createSnackBar();
                mLostNetworkSnackBar.show();
            } else {
                mLostNetworkSnackBar.dismiss();
            }
        });

        // Context.getColor(int) exists only from API 23, so older versions keep the default action
        // color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mLostNetworkSnackBar.setActionTextColor(getColor(R.color.tomato));
        }
    }

    /**
     * Redraws both tabs from mContact. onCreate calls it, and onResume calls it again after
     * fetching the contact anew.
     */
    private void updateUI() {
        updateDetailsTab();
        updateHistoryTab();
    }

    private void updateDetailsTab() {

        String contactName = mContact.getDisplayName();
        if (contactName != null) {
            mNameTextView.setText(contactName);
        } else {
            mNameTextView.setText(R.string.name_not_defined);
        }

        // Clearing first makes repeated calls, one per resume, rebuild the cards instead of adding
        // duplicates.
        mContainer.removeAllViews();

        if (mContact.getPhones() != null) {

            for (String phone : mContact.getPhones()) {
                ContactChannel c = new ContactChannel();
                c.setPhone(phone);
                // contactsManager decides whether this number counts as multiple-use, which shows
                // the card's subtitle.
                boolean isMultipleUseNumber = MightyCallApplication.getInstance().contactsManager.isMultipleUse(c);
                View v = getChannelView(c, isMultipleUseNumber);
                ConstraintLayout channel = v.findViewById(R.id.contact_channel_card_container_inside);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(channel.getLayoutParams());

                // Each phone card is inserted at index 0, so the screen order is reversed. For
                // phones [A, B, C] the container ends up C, B, A: C on top gets the first-item
                // background, and A at the bottom gets the last-item background and a 16dp gap
                // below. Matching is by equals, so a number equal to the first one takes this
                // branch wherever it appears.
                if (phone.equals(mContact.getPhones().get(0))) {

                    channel.setBackground(getDrawable(R.drawable.rounded_list_row_last_item));
                    layoutParams.setMargins(MightyCallUtils.convertDpToPixel(16.0f),
                            MightyCallUtils.convertDpToPixel(0.0f),
                            MightyCallUtils.convertDpToPixel(16.0f),
                            MightyCallUtils.convertDpToPixel(16.0f));

                } else if (phone.equals(mContact.getPhones().get(mContact.getPhones().size() - 1))) {
                    channel.setBackground(getDrawable(R.drawable.rounded_list_row_first_item));
                    layoutParams.setMargins(MightyCallUtils.convertDpToPixel(16.0f),
                            MightyCallUtils.convertDpToPixel(0.0f),
                            MightyCallUtils.convertDpToPixel(16.0f),
                            MightyCallUtils.convertDpToPixel(1.0f));

                } else {
                    channel.setBackground(getDrawable(R.drawable.rounded_list_row_middle_item));
                    layoutParams.setMargins(MightyCallUtils.convertDpToPixel(16.0f),
                            MightyCallUtils.convertDpToPixel(0.0f),
                            MightyCallUtils.convertDpToPixel(16.0f),
                            MightyCallUtils.convertDpToPixel(1.0f));
                }
                // A lone phone is both first and last, so it overrides the branch above with the
                // fully rounded row and a 16dp bottom margin.
                if (mContact.getPhones().size() == 1) {
                    channel.setBackground(getDrawable(R.drawable.rounded_list_row));
                    layoutParams.setMargins(MightyCallUtils.convertDpToPixel(16.0f),
                            MightyCallUtils.convertDpToPixel(0.0f),
                            MightyCallUtils.convertDpToPixel(16.0f),
                            MightyCallUtils.convertDpToPixel(16.0f));
                }
                // The params are copied from the card's own and only the margins are changed.
                // convertDpToPixel turns the dp values into pixels.
                channel.setLayoutParams(layoutParams);
                mContainer.addView(v, 0);
            }
        }
        // The email card is appended after all phones, so it sits below them, always as a fully
        // rounded row without the multiple-use subtitle.
        if (mContact.getEmail() != null) {
            ContactChannel c = new ContactChannel();
            c.setEmail(mContact.getEmail());
            View v = getChannelView(c);
            ConstraintLayout channel = v.findViewById(R.id.contact_channel_card_container_inside);
            channel.setBackground(getDrawable(R.drawable.rounded_list_row));
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(channel.getLayoutParams());
            layoutParams.setMargins(MightyCallUtils.convertDpToPixel(16.0f),
                    MightyCallUtils.convertDpToPixel(0.0f),
                    MightyCallUtils.convertDpToPixel(16.0f),
                    MightyCallUtils.convertDpToPixel(16.0f));
            channel.setLayoutParams(layoutParams);
            mContainer.addView(v);
        }
        // getCommentView returns null for an empty comment, so the same test is made here before
        // adding it; the comment card comes last.
        if (mContact.getComment() != null && mContact.getComment().length() > 0) {
            View v = getCommentView(mContact);
            mContainer.addView(v);
        }
    }

    private void updateHistoryTab() {
        // Every History-related view is first reset to the Details-tab state. Then, only when tab
        // 1 is selected, the one view the current state calls for is switched on, in this
        // priority: server error, then progress or empty view while nothing is loaded, then the
        // list. Callers never have to hide the previous view themselves.
        if (mTabLayout != null) {
            mDetailsScrollView.setVisibility(View.VISIBLE);
            mHistoryRView.setVisibility(View.GONE);
            mNoCommunicationContainer.setVisibility(View.GONE);
            mServerErrorContainer.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
            mFab.hide();
            mSwipeContainer.setEnabled(false);
            if (1 == mTabLayout.getSelectedTabPosition()) {
                mSwipeContainer.setEnabled(true);
                mDetailsScrollView.setVisibility(View.GONE);
                // In the server-error state pull-to-refresh is off. The message is built from the
                // error string followed by SUPPORT_PHONE_NUMBER, underlined and blue.
                if (mIsServerError) {

                    mSwipeContainer.setEnabled(false);
                    mServerErrorContainer.setVisibility(View.VISIBLE);
                    SpannableStringBuilder ssb = new SpannableStringBuilder();
                    ssb.append(new SpannableString(getString(R.string.contact_history_server_error_text)));

                    SpannableString spannableString = new SpannableString(SUPPORT_PHONE_NUMBER);
                    spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
                    spannableString.setSpan(new ForegroundColorSpan(Color.BLUE), 0, spannableString.length(), 0);
                    ssb.append(spannableString);

                    mServerErrorTextView.setText(ssb, TextView.BufferType.SPANNABLE);

                    // Retry clears the error flag, redraws and asks for mPage again. Since mPage
                    // advances only on success, that is the page that failed.
                    mServerErrorButton.setOnClickListener(view -> {
                        mIsServerError = false;
                        mSwipeContainer.setEnabled(true);
                        updateHistoryTab();
                        loadJournalItems(mPage, mPageSize);
                    });
                } else {
                    // With nothing loaded, the empty view appears if the last answer had no
                    // records. Otherwise the progress bar shows for the pending first page, with
                    // pull-to-refresh turned off.
                    if (mJournalItemsSize == 0) {
                        if (mNoRecords) {
                            mNoCommunicationContainer.setVisibility(View.VISIBLE);
                        } else {
                            mSwipeContainer.setEnabled(false);
                            mProgressBar.setVisibility(View.VISIBLE);
                        }
                        // When offline, after 500 ms the progress or empty view is replaced by the
                        // error container with the no-network text. The delayed task returns early
                        // if the user has switched back to Details by then, and it dismisses the
                        // snackbar so the message is not shown twice.
                        if (!MightyCallUtils.getNetworkStatus(this)) {
                            new Handler().postDelayed(() -> {
                                if (1 != mTabLayout.getSelectedTabPosition()) {
                                    return;
                                }
                                mProgressBar.setVisibility(View.GONE);
                                mNoCommunicationContainer.setVisibility(View.GONE);
                                if (mLostNetworkSnackBar != null) {
                                    mLostNetworkSnackBar.dismiss();
                                }
                                mServerErrorContainer.setVisibility(View.VISIBLE);
                                mServerErrorTextView.setText(getString(R.string.contact_history_no_network_text));
                                // This retry leaves mIsServerError as it is; it redraws and asks
                                // for mPage again.
                                mServerErrorButton.setOnClickListener(view -> {
                                    mSwipeContainer.setEnabled(true);
                                    updateHistoryTab();
                                    loadJournalItems(mPage, mPageSize);
                                });
                            }, 500);
                        }
                    } else {
                        // The list is shown only once at least one item has arrived and no server
                        // error is flagged.
                        mHistoryRView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    private void setupEvents() {
        mTabLayout.addOnTabSelectedListener(contactHistoryTabSelectedListener);
        // The adapter reports history card taps to onHistoryCardClicked.
        mAdapter.setOnContactHistoryEventListener(this);
        mHistoryRView.addOnScrollListener(historyRWScrollListener);
        // Scrolls back to the top. The scroll listener shows the FAB only when the first item is
        // out of view.
        mFab.setOnClickListener(v -> {
            mHistoryRView.smoothScrollToPosition(0);
        });
        // When items are already shown and the device is offline, the refresh stops and the
        // snackbar appears, keeping the current list. Otherwise the list is cleared to page 1,
        // redrawn (showing progress) and reloaded. When nothing is loaded, the offline case falls
        // through to updateHistoryTab's delayed no-network view.
        mSwipeContainer.setOnRefreshListener(() -> {
            if (mJournalItemsSize > 0 && mLostNetworkSnackBar != null) {
                if (!MightyCallUtils.isNetworkAvailable()) {
                    mSwipeContainer.setRefreshing(false);
                    mLostNetworkSnackBar.show();
                    return;
                } else {
                    mLostNetworkSnackBar.dismiss();
                }
            }
            clearJournalItemsList();
            updateHistoryTab();
            loadJournalItems(mPage, mPageSize);

        });
    }

    /**
     * Resets paging to page 1 and installs a new empty adapter instead of emptying the old one.
     * The new adapter needs the listener set again, and every item decoration is removed and
     * HeaderItemDecoration rebuilt because the old one refers to the old adapter. The error flag
     * is left unchanged.
     */
    private void clearJournalItemsList() {
        mJournalItemsSize = 0;
        mIsLoading = false;
        mPage = 1;
        mNoRecords = false;
        mAdapter = new ContactHistoryAdapter(this, new ArrayList<>());
        mAdapter.setOnContactHistoryEventListener(this);
        mHistoryRView.setAdapter(mAdapter);
        while (mHistoryRView.getItemDecorationCount() > 0) {
            mHistoryRView.removeItemDecorationAt(0);
        }
        mHistoryRView.addItemDecoration(new HeaderItemDecoration(mHistoryRView, mAdapter));
        // Reapplying the layout animation lets the refilled list animate in again.
        mHistoryRView.setLayoutAnimation((animation));
    }

    private void loadJournalItems(final int page, final int pageSize) {

        CRMApi crmApi = MightyCallApplication.getInstance().crmApi;
        // Without phone numbers no request is made. The contact is marked as having no records and
        // redrawn, so History shows its empty view.
        if (mContact.getPhones() == null || mContact.getPhones().size() == 0) {
            mNoRecords = true;
            updateHistoryTab();
            return;
        }
        // Asks for journal items for all of the contact's phones. Both callbacks run later and end
        // with a redraw, so state changes come first.
        crmApi.getJournalItems(mContact.getPhones(), page, pageSize,
                (JournalItems items) -> {
                    // A non-empty page goes to the adapter, its size is added to the running count
                    // and mPage moves on by one. For example, a first page of 15 leaves
                    // mJournalItemsSize at 15 and mPage at 2.
                    if (items.getJournalItems() != null && items.getJournalItems().size() > 0) {
                        mAdapter.updateView(items.getJournalItems());
                        mAdapter.notifyDataSetChanged();
                        mJournalItemsSize += items.getJournalItems().size();
                        mNoRecords = false;
                        setEmptyHistoryIndicator(false);
                        mPage++;

                    } else {
                        // An empty page marks the end, so the scroll listener stops asking. The
                        // tab is labeled empty only if no item ever arrived, so an empty page
                        // after earlier data keeps the normal label.
                        if (mJournalItemsSize == 0) {
                            setEmptyHistoryIndicator(true);
                        }
                        mNoRecords = true;
                    }
                    // Whether or not the page had items, loading ends here: the flag is cleared,
                    // the adapter's loading state is turned off, the refresh spinner stops and the
                    // view is redrawn.
                    mIsLoading = false;
                    mAdapter.setLoading(false);
                    mSwipeContainer.setRefreshing(false);
                    updateHistoryTab();
                },
                error -> {
                    // On error the flag is set and History redraws into its server-error view; the
                    // message is logged under TAG_HISTORY.
                    mIsServerError = true;
                    updateHistoryTab();
                    Log.d(TAG_HISTORY, "Error getting Journal Data: " + error.getMessage());
                }
        );
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The contact is fetched again by id on every resume so edits made in ContactEditActivity
        // show up. The null check skips this when onCreate found no contact; on first start the
        // details are drawn twice.
        if (mContact != null) {
            mContact = MightyCallApplication.getInstance().contactsManager.getContact(mContact.getContactId());
            updateUI();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(mChangeContactReceiver);
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity first. The Back event, the slide-right transition and
        // restoring the menu through Router follow.
        super.onBackPressed();

        MixpanelManager.getInstance().record("Back", CATEGORY, SCREEN);
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
        Router.Companion.getInstance().setMenuVisibility(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.contact_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home (up) button goes through the same path as the back key; unknown items
        // are also reported as handled.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.contact_edit:
                openEditContactActivity();
                break;
            case R.id.contact_delete:
                removeContact();
                break;
            default:
                return true;
        }
        return true;
    }

    private void openEditContactActivity() {
        // When the contacts limit is exceeded, a dialog is shown and Popup_Limit recorded instead
        // of opening the editor.
        if (MightyCallApplication.getInstance().contactsManager.isLimitExceeded()) {
            MightyCallUtils.showDialog(this, null, getString(R.string.limits_error), getString(R.string.block_got_it), null, null, false);
            MixpanelManager.getInstance().record("Popup_Limit", CATEGORY, SCREEN);
        } else {
            Intent ContactEditActivity = new Intent(this, com.almenix.mightycall.gui.contacts.ContactEditActivity.class);
            ContactEditActivity.putExtra(CONTACT_ID, mContact.getContactId());
            // The result comes back to onActivityResult, which checks for deletion whatever the
            // request code.
            this.startActivityForResult(ContactEditActivity, 0);
        }
    }

    private void removeContact() {

        // Recorded before the network check, so the event is logged even when being offline stops
        // the deletion.
        MixpanelManager.getInstance().record("Delete", CATEGORY, SCREEN);
        // Offline, the snackbar appears and no confirmation dialog opens.
        if (mLostNetworkSnackBar != null) {
            if (!MightyCallUtils.isNetworkAvailable()) {
                mLostNetworkSnackBar.show();
                return;
            } else {
                mLostNetworkSnackBar.dismiss();
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.alertDialog);
        builder.setNegativeButton(this.getString(R.string.cancel), null);
        // Only the positive button deletes, by id through contactsManager, and then closes this
        // screen, since its contact is gone; cancel just closes the dialog.
        builder.setPositiveButton(this.getString(R.string.delete), (dialogInterface, i) -> {
            MightyCallApplication.getInstance().contactsManager.deleteContactWithId(mContact.getContactId());
            finish();
        });
        builder.setTitle(R.string.delete_contact_title);
        builder.setMessage(R.string.delete_contact_message);
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returned intent with contact_deleted_key set to true closes this screen. Request and
        // result codes are not checked.
        if (data != null) {
            boolean complete = data.getBooleanExtra("contact_deleted_key", false);
            if (complete) {
                finish();
            }
        }
    }

    // endregion

    // region Channel rendering

    private View getChannelView(ContactChannel channel) {
        // Used for email cards, which never show the multiple-use subtitle.
        return getChannelView(channel, false);
    }

    /**
     * Builds one card from contact_channel_card for a channel that carries a phone, an email, or
     * both.
     */
    private View getChannelView(ContactChannel channel, boolean isMultiple) {
        String phone = channel.getPhone();
        String email = channel.getEmail();

        // A phone without a leading '+' gets one before it is formatted and copied, so "123"
        // becomes "+123". The call and SMS buttons instead pass channel.getPhone(), the number as
        // stored.
        if (phone != null && phone.length() > 0) {
            if (phone.charAt(0) != '+') {
                phone = "+" + phone;
            }
        }

        // Final copies for the click lambdas, since phone may be reassigned above.
        final String phoneFinal = phone;
        final String emailFinal = email;

        // Inflated without a parent, so the caller supplies the layout params; updateDetailsTab
        // copies them and sets the margins.
        View v = this.getLayoutInflater().inflate(R.layout.contact_channel_card, null);

        ImageView callImageView = (ImageView) v.findViewById(R.id.action_call);
        ImageView mailImageView = (ImageView) v.findViewById(R.id.action_mail);
        ImageView smsImageView = (ImageView) v.findViewById(R.id.action_sms);
        TextView titleTextView = (TextView) v.findViewById(R.id.contact_channel_title);
        if(isMultiple) {
            TextView subtitleTextView = (TextView) v.findViewById(R.id.contact_channel_subtitle);
            subtitleTextView.setVisibility(View.VISIBLE);
        }

        // A phone card shows the call and SMS icons and hides the mail icon; tapping the card
        // itself copies the '+'-prefixed number and shows a crouton.
        if (phone != null && phone.length() > 0) {
            String formattedPhone = MightyCallUtils.formatPhoneNumber(phone);
            titleTextView.setText(formattedPhone);
            callImageView.setVisibility(View.VISIBLE);
            callImageView.setOnClickListener(view -> {
                this.callPhone(channel.getPhone());
            });
            smsImageView.setVisibility(View.VISIBLE);
            smsImageView.setOnClickListener(view -> {
                this.sendSMS(channel.getPhone());
            });
            mailImageView.setVisibility(View.GONE);
            v.setOnClickListener(view -> {
                MixpanelManager.getInstance().record("Tap_Number", CATEGORY, SCREEN);
                this.copyToClipboard(phoneFinal);
                MightyCallUtils.showCrouton(this, this.getString(R.string.number_copied));
            });
        }

        // This branch runs after the phone branch, so when a channel has both, the email wins the
        // title, the icons and the card tap.
        if (email != null && email.length() > 0) {
            titleTextView.setText(channel.getEmail());
            callImageView.setVisibility(View.GONE);
            smsImageView.setVisibility(View.GONE);
            mailImageView.setVisibility(View.VISIBLE);
            mailImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ContactActivity.this.sendEmail(channel.getEmail());
                }
            });
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MixpanelManager.getInstance().record("Tap_Email", CATEGORY, SCREEN);
                    ContactActivity.this.copyToClipboard(emailFinal);
                    MightyCallUtils.showCrouton(ContactActivity.this, ContactActivity.this.getString(R.string.email_copied));
                }
            });
        }

        return v;
    }

    /**
     * Returns null for a missing or empty comment. Tapping the card only records an event.
     */
    private View getCommentView(Contact contact) {
        if (contact.getComment() != null && contact.getComment().length() > 0) {
            View v = this.getLayoutInflater().inflate(R.layout.contact_comment_card, null);
            TextView commentTextView = (TextView) v.findViewById(R.id.contact_comment_text);
            commentTextView.setText(contact.getComment());
            v.setOnClickListener(view -> {
                MixpanelManager.getInstance().record("Tap_Comment", CATEGORY, SCREEN);
            });
            return v;
        }
        return null;
    }

    // endregion

    private void copyToClipboard(String number) {
        // The plain-text clip has an empty label and replaces the primary clip; it is used for
        // both numbers and emails.
        ClipboardManager clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("", number);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Opens the dialpad through Router, places the call and then closes this screen.
     */
    private void callPhone(String phone) {
        MixpanelManager.getInstance().record("Call", CATEGORY, SCREEN);
        Router.Companion.getInstance().openDialpad();
        Router.Companion.getInstance().makeCall(phone);
        finish();
    }

    private void sendSMS(String phone) {
        MixpanelManager.getInstance().record("Text", CATEGORY, SCREEN);

        User user = MightyCallApplication.getInstance().getUser();
        // SMS needs at least one SMS number on the current user; without one, an error dialog is
        // shown instead of the composer.
        boolean numberExists = user.getSmsNumbers() != null && user.getSmsNumbers().size() > 0;
        if (!numberExists) {
            String formattedError = getString(R.string.sms_no_business_numbers_error);
            MightyCallUtils.showDialog(this, getString(R.string.sms_no_business_numbers_error_title), formattedError);
        } else {
            Intent intent = new Intent(this, SMSComposerActivity.class);
            // The number is stripped with stripPhoneNumber before it goes to the composer as
            // SMSComposerActivity.SMS_TO_NUMBER; a null phone opens the composer with no
            // recipient.
            intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
            if (phone != null) {
                phone = MightyCallUtils.stripPhoneNumber(phone);
                intent.putExtra("SMSComposerActivity.SMS_TO_NUMBER", phone);
            }
            startActivity(intent);
            overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
        }
    }

    private void sendEmail(String email) {
        MixpanelManager.getInstance().record("Email", CATEGORY, SCREEN);
        // ACTION_SEND with type message/rfc822 limits the chooser to apps that handle email
        // messages; subject and body start empty.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        intent.putExtra(Intent.EXTRA_SUBJECT, "");
        intent.putExtra(Intent.EXTRA_TEXT, "");
        try {
            // The chooser has an empty title. If no app can handle the intent, the exception is
            // caught and the user stays on this screen.
            startActivity(Intent.createChooser(intent, ""));
        } catch (ActivityNotFoundException ex) {
            // No activity can handle the intent; ignore.
        }
    }


    // Region Events

    @Override
    public void onHistoryCardClicked(View view) {
        // Tapping a history card only shows a hint toast and records Tap_Request; the view is not
        // used.
        Toast.makeText(this, this.getString(R.string.contact_history_card_tap), Toast.LENGTH_SHORT).show();
        MixpanelManager.getInstance().record("Tap_Request", CATEGORY, SCREEN);
    }

    //end region

    //region listeners

    private TabLayout.OnTabSelectedListener contactHistoryTabSelectedListener = new TabLayout.OnTabSelectedListener() {

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Position 1 is History, matching the tab order set up in setupUI.
            if (1 == tab.getPosition()) {
                if (mJournalItemsSize == 0 && !mIsLoading) {
                    // Loads page 1 on the first visit to History when nothing has arrived yet and
                    // no request is pending.
                    mIsLoading = true;
                    loadJournalItems(1, mPageSize);
                }
                // The Current_Tab value is the localized tab label, so it depends on the device
                // language.
                MixpanelManager.getInstance().record("Change_Tab", CATEGORY, SCREEN, "Current_Tab", ContactActivity.this.getString(R.string.contact_history_tab_history));
            } else {
                MixpanelManager.getInstance().record("Change_Tab", CATEGORY, SCREEN, "Current_Tab", ContactActivity.this.getString(R.string.contact_history_tab_details));
            }
            // Runs for either tab, so switching back to Details hides every History view again.
            updateHistoryTab();
            MightyCallUtils.hideKeyboard(ContactActivity.this);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    private RecyclerView.OnScrollListener historyRWScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (layoutManager != null) {

                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                // First visible position 0 means the top of the list is showing, so the FAB is
                // hidden and the adapter is told its header is at the first position.
                if (pastVisibleItems == 0) {
                    mFab.hide();
                    mAdapter.isHeaderInFirstListPosition(true);
                } else {
                    mFab.show();
                    mAdapter.isHeaderInFirstListPosition(false);
                }

                // Offline, the snackbar is shown only if not already visible, since this runs on
                // every scroll event, and no page is requested; back online, it is dismissed.
                if (mLostNetworkSnackBar != null) {
                    if (!MightyCallUtils.getNetworkStatus(ContactActivity.this)) {
                        if (!mLostNetworkSnackBar.isShown()) {
                            mLostNetworkSnackBar.show();
                        }
                        return;
                    } else {
                        mLostNetworkSnackBar.dismiss();
                    }
                }
                // The last answer had no items, so there is nothing more to fetch.
                if (mNoRecords) {
                    return;
                }
                // A page that came back short means the end was reached. With pages of 15 and then
                // 12, mPage is 3 and 27 < 15 * 2, so no more requests are made.
                if (mJournalItemsSize < (mPageSize * (mPage - 1))) {
                    return;
                }
                if (!mIsLoading) {
                    // The next page is requested when the last visible item is within 5 of the
                    // end. For example, with 15 items and 8 visible from position 3: 8 + 3 = 11 >=
                    // 10, so it loads; mIsLoading stops later scroll events from repeating the
                    // request.
                    int offset = 5;
                    if ((visibleItemCount + pastVisibleItems) >= (totalItemCount - offset)) {
                        mAdapter.setLoading(true);
                        mIsLoading = true;
                        loadJournalItems(mPage, mPageSize);
                    }
                }
            }
        }
    };

    private AppBarLayout.OnOffsetChangedListener offsetChangedListener = new AppBarLayout.OnOffsetChangedListener() {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            // Without an action bar there is no title to toggle.
            if (ContactActivity.this.getSupportActionBar() == null) {
                return;
            }

            // verticalOffset runs from 0 down to minus the total scroll range as the bar
            // collapses, so the sum is the header height in pixels still visible. With a range of
            // 400, an offset of -320 leaves 80 and shows the name, while -200 leaves 200 and hides
            // it.
            if (verticalOffset + appBarLayout.getTotalScrollRange() < 100) {
                mCollapsingToolbarLayout.setTitle(mNameTextView.getText());
                ContactActivity.this.getSupportActionBar().setDisplayShowTitleEnabled(true);
            } else {
                mCollapsingToolbarLayout.setTitle(" ");
                ContactActivity.this.getSupportActionBar().setDisplayShowTitleEnabled(false);
            }
        }
    };

    private BroadcastReceiver mChangeContactReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a broadcast whose Change_Contact extra is true opens the Add_Contact bottom
            // sheet over this screen.
            boolean ChangeContact = intent.getBooleanExtra("Change_Contact", false);
            if (ChangeContact) {
                Router.Companion.getInstance().showBottomSheetDialog("Add_Contact", ContactActivity.this);
            }
        }
    };

    //end region
}
