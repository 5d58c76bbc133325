/*
 * Shows one activity card in a tabbed screen. The card arrives as a Parcelable in the launching
 * intent's extras. onCreate works out from the user's channel locks and subscription plan whether
 * the card is locked, builds the fragments, and links a ViewPager to action bar tabs so that
 * swiping and tapping tabs keep each other in step. The shared isLocked flag and the card type
 * then decide which tabs exist, how many pages the inner adapter reports, and which options menu
 * items show. Menu actions go to the details fragment or open other screens, and a result coming
 * back under request code 13 is turned into a call.
 */
package com.almenix.mightycall.gui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.almenix.mightycall.MightyCallApplication;
import com.almenix.mightycall.R;
import com.almenix.mightycall.gui.activity.SMSComposerActivity;
import com.almenix.mightycall.managers.MixpanelManager;
import com.almenix.mightycall.models.Contact;
import com.almenix.mightycall.routing.Router;
import com.almenix.mightycall.types.ActivityM;
import com.almenix.mightycall.types.User;
import com.almenix.mightycall.util.MightyCallUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ContentActivity extends BaseFragmentActivity implements ActionBar.TabListener {
    /**
     * Boolean extra keys read in onCreate. When set, the screen opens on tab 1 instead of the
     * details tab: TO_SMS applies to type 10 cards, TO_COMMENTS to every other type.
     */
    public static final String TO_COMMENTS = "ContentActivity.TO_COMMENTS";
    public static final String TO_SMS = "ContentActivity.TO_SMS";
    /**
     * Extra key under which the launching intent must put the ActivityM parcel. onCreate
     * dereferences it without a null check.
     */
    public static final String CONTENT_ACTIVITY = "ContentActivity.CONTENT_ACTIVITY";
    public static final String TAG = "gui.ContentActivity";

    private ViewPager mViewPager;
    /**
     * Starts false and is only ever ORed to true in onCreate. Later it limits the tabs, the pager
     * page count and the menu items.
     */
    private boolean isLocked;

    private ActivityDetailsFragment mactivityDetailsFragment;
    private CommentsFragment mcommentsFragment;
    private HistoryFragment mhistoryFragment;
    private SMSFragment mSMSFragment;
    private FBMessageFragment mFBMesageFragment;

    /**
     * The card being shown. It is set from the intent extras in onCreate and can be replaced by
     * updateOptionsMenu.
     */
    private ActivityM mActivityM;
    /**
     * Kept from onCreateOptionsMenu so later state changes can toggle items. It stays null until
     * the menu has been created.
     */
    private Menu menu;
    private AppSectionsPagerAdapter mAppSectionsPagerAdapter;
    private MightyCallApplication app;

    private static final String CATEGORY = "UI";
    private static final String SCREEN = "Activity_Card";
    /**
     * Read from the "Card_Type" extra and sent with every Mixpanel event. It is null when the
     * extra is absent.
     */
    private String cardType;

    public ContentActivity() {
    }

    public String getCardType() {
        return cardType;
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Null is passed instead of savedInstanceState, so the base class gets no saved state to
        // restore. The fragments below are therefore always built fresh from the intent extras.
        super.onCreate(null);
        // This same extras Bundle is later filled with the card under several keys and handed to
        // every fragment as its arguments. All fragments therefore share one Bundle instance.
        Bundle bundle = getIntent().getExtras();
        mActivityM = bundle.getParcelable(CONTENT_ACTIVITY);
        cardType = bundle.getString("Card_Type");
        app = (MightyCallApplication) getApplication();
        User user = app.getUser();

        // The card is locked when its channel is locked for the user or there is no plan
        isLocked = isLocked ||
                (user.isEmailInboxLocked() && mActivityM.getType() == 5);
        // Each check pairs a per-channel lock with the card types that belong to it: 5 for email,
        // 6 and 7 for Twitter, 8 and 9 for Facebook, 10 for SMS, 0 and 1 for the contact-us
        // channel. A single match locks the card.
        isLocked = isLocked
                || (user.isTwitterLocked() && (mActivityM.getType() == 6 ||
                mActivityM.getType() == 7));
        isLocked = isLocked
                || (user.isFacebookLocked() && (mActivityM.getType() == 8 ||
                mActivityM.getType() == 9));
        isLocked = isLocked
                || (user.isSMSLocked() && mActivityM.getType() == 10);
        isLocked = isLocked
                || (user.isContactUSLocked() && (mActivityM.getType() == 1
                || mActivityM.getType() == 0));
        // A subscription that exists but has no plan also locks the card. When there is no
        // subscription info at all, this check is skipped.
        if (((MightyCallApplication) getApplication()).getSubscriptionInfo() != null)
            isLocked = isLocked || ((MightyCallApplication) getApplication()).getSubscriptionInfo().getPlan() == null;

        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(2);
        setContentView(R.layout.content);

        // These flags only take effect in the unlocked branch below, because a locked card has a
        // single tab.
        final boolean toComments = bundle.getBoolean(TO_COMMENTS, false);
        boolean toSms = bundle.getBoolean(TO_SMS, false);
        // All five fields are always null at this point, so each fragment is created here. Its
        // card key is put into the shared bundle just before the fragment takes that bundle as its
        // arguments.
        if (mactivityDetailsFragment == null) {
            mactivityDetailsFragment = new ActivityDetailsFragment();
            // The adapter constructor reads the card back from this key to decide its page layout,
            // so this put must happen before the adapter is built.
            bundle.putParcelable("ActivityDetailsFragment.ACTIVITY_DETAILS_ACTIVITY", mActivityM);
            mactivityDetailsFragment.setArguments(bundle);
        }

        if (mcommentsFragment == null) {
            mcommentsFragment = new CommentsFragment();
            bundle.putParcelable("CommentsFragment.COMMENTS_ACTIVITY", mActivityM);
            mcommentsFragment.setArguments(bundle);
        }

        if (mhistoryFragment == null) {
            mhistoryFragment = new HistoryFragment();
            bundle.putParcelable("HistoryFragment.HISTORY_ACTIVITY", mActivityM);
            mhistoryFragment.setArguments(bundle);
        }

        if (mFBMesageFragment == null) {
            mFBMesageFragment = new FBMessageFragment();
            bundle.putParcelable("FBMessageFragment.FB_MESSAGES_ACTIVITY", mActivityM);
            mFBMesageFragment.setArguments(bundle);
        }

        if (mSMSFragment == null) {
            mSMSFragment = new SMSFragment();
            bundle.putParcelable("SMSFragment.SMS_ACTIVITY", mActivityM);
            mSMSFragment.setArguments(bundle);
        }

        bundle.putParcelable("FBMessageFragment.FB_MESSAGES_ACTIVITY", mActivityM);
        // The adapter gets the ready-made fragments, so its lazy creation in getItem only runs for
        // slots passed in as null.
        mAppSectionsPagerAdapter = new AppSectionsPagerAdapter(getSupportFragmentManager(), mactivityDetailsFragment,
                mcommentsFragment, mhistoryFragment, mFBMesageFragment, mSMSFragment, bundle);


        // Tabs mode must be set before tabs are added. For a locked card it is switched back to
        // standard mode further down.
        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        mViewPager = (ViewPager) findViewById(R.id.content_activity_pager);
        // Keeps the action bar tab in step when the user swipes. Landing on page 0 refreshes the
        // details fragment. Landing on page 1 refreshes the SMS fragment for type 10 cards and the
        // comments fragment otherwise, which matches what getItem places at position 1.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                getSupportActionBar().setSelectedNavigationItem(position);

                if (mViewPager.getCurrentItem() == 0 && mactivityDetailsFragment != null)
                    mactivityDetailsFragment.onRefresh();

                if (mViewPager.getCurrentItem() == 1) {
                    if (mActivityM != null && mActivityM.getType() == 10) {
                        if (mSMSFragment != null)
                            mSMSFragment.onRefresh();
                    } else {
                        if (mcommentsFragment != null)
                            mcommentsFragment.onRefresh();
                    }
                }
            }
        });

        // The adapter has to be attached before the tabs are added. Adding the first tab selects
        // it, and onTabSelected then moves mViewPager to that position.
        mViewPager.setAdapter(mAppSectionsPagerAdapter);

        // A locked card gets only the details tab, and switching to standard navigation hides the
        // tab bar. getCount returns 1 here, so the pager cannot be swiped to other pages either.
        if (isLocked) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().addTab(getSupportActionBar().newTab().setText(R.string.activity_details_activity)
                        .setTabListener(this));
                getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            }
        } else {
            if (getSupportActionBar() != null) {
                getSupportActionBar().addTab(getSupportActionBar().newTab().setText(R.string.activity_details_activity)
                        .setTabListener(this));
                // For type 10 the SMS tab is inserted at position 1. This shifts comments to 2 and
                // history to 3, the same order getItem uses for that type.
                if (mActivityM != null && mActivityM.getType() == 10)
                    getSupportActionBar()
                            .addTab(getSupportActionBar().newTab().setText(R.string.activity_details_SMS).setTabListener(this));

                getSupportActionBar()
                        .addTab(getSupportActionBar().newTab().setText(R.string.activity_details_comments).setTabListener(this));
                getSupportActionBar()
                        .addTab(getSupportActionBar().newTab().setText(R.string.activity_details_history).setTabListener(this));
            }
            // Both jumps select tab 1, which is the SMS tab for type 10 cards and the comments tab
            // for all other types. Selecting it calls onTabSelected, which moves the pager.
            if (mActivityM != null && mActivityM.getType() == 10) {
                if (toSms)
                    getSupportActionBar().selectTab(getSupportActionBar().getTabAt(1));
            } else
            if (toComments) {
                getSupportActionBar().selectTab(getSupportActionBar().getTabAt(1));
            }
        }
        // The page view is recorded after any jump to tab 1, so Current_Tab reflects the tab
        // actually opened. getCreated is dereferenced, so mActivityM must be non-null here.
        Map<String, String> logins = new HashMap<String, String>();
        logins.put("Category", CATEGORY);
        logins.put("Screen", SCREEN);
        logins.put("Current_Tab", getCurrentTab());
        logins.put("Card_Type", cardType);
        logins.put("Date_Time_Activity", MightyCallUtils.getFullTime(this, mActivityM.getCreated()));
        MixpanelManager.getInstance().record("Page_View", logins);
    }

    /**
     * Maps the pager position to an analytics label by position alone, whatever the card type. Any
     * position outside 0 to 3 gives an empty string. It needs mViewPager, so it must not be called
     * before onCreate has found the pager.
     */
    public String getCurrentTab() {
        String currentTab = "";

        switch (mViewPager.getCurrentItem()) {
            case 0:
                currentTab = "Activity";
                break;
            case 1:
                currentTab = "Comments";
                break;
            case 2:
                currentTab = "History";
                break;
            case 3:
                currentTab = "Text";
                break;
        }
        return currentTab;
    }

    @Override
    public void onBackPressed() {
        // Finishes directly instead of calling the superclass, so the screen can close with a
        // slide-out-to-the-right animation.
        finish();
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
    }

    @Override
    protected void onResume() {
        // Each time the screen returns to the foreground, it sends a screen view to the Google
        // Analytics tracker and asks the SIP manager, when one exists, to log in.
        super.onResume();
        MightyCallApplication app = (MightyCallApplication) getApplication();
        Tracker t = app.getTracker();
        t.setScreenName("Activity Details Screen");
        t.send(new HitBuilders.ScreenViewBuilder().build());
        if (app.getSIPManager() != null)
            app.getSIPManager().requestLogin();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 13 is the code the SMS menu action uses to start the composer. A result
        // carrying a "phone" extra opens the dialpad, places a call to that number and closes this
        // card. The result code is not checked, and no result with other codes or with null data
        // is handled.
        if (requestCode == 13 && data != null) {
            String number = data.getStringExtra("phone");
            Router.Companion.getInstance().openDialpad();
            Router.Companion.getInstance().makeCall(number);
            finish();
        }
    }

    /**
     * Swaps in an updated card and shows Reopen for state 3 or Archive for any other state. The
     * menu field must already be set by onCreateOptionsMenu, because it is used here without a
     * null check.
     */
    public void updateOptionsMenu(ActivityM mActivityM) {
        this.mActivityM = mActivityM;
        if (this.mActivityM.getState() != 3) {
            menu.findItem(R.id.activity_details_reopen).setVisible(false);
            menu.findItem(R.id.activity_details_archive).setVisible(true);
        } else {
            menu.findItem(R.id.activity_details_archive).setVisible(false);
            menu.findItem(R.id.activity_details_reopen).setVisible(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.activity_details_menu, menu);
        // These three items start hidden and are only turned on by the checks below, so any type
        // not covered leaves them off.
        menu.findItem(R.id.activity_details_add_contact).setVisible(false);
        menu.findItem(R.id.activity_open_contact).setVisible(false);
        menu.findItem(R.id.activity_details_sms).setVisible(false);

        // Archive and Reopen exclude each other. State 3 keeps Reopen and hides Archive, and every
        // other state does the reverse. The visible one is left at its menu resource default.
        if (this.mActivityM.getState() != 3) {
            menu.findItem(R.id.activity_details_reopen).setVisible(false);
        } else {
            menu.findItem(R.id.activity_details_archive).setVisible(false);
        }

        if (this.mActivityM.getType() == 2 ||
                this.mActivityM.getType() == 1 ||
                this.mActivityM.getType() == 3 ||
                this.mActivityM.getType() == 10) {
            // The number counts as callable only when formatting the stripped number makes it
            // longer than the raw value. For example, a 10-character raw number whose formatted
            // form has 14 characters passes, while a raw value whose formatted form is no longer
            // does not. If the number fails but the card has a non-empty action guid, Call is
            // still shown, but SMS is not.
            if (this.mActivityM.getRNumber() != null
                    && MightyCallUtils.formatPhoneNumber(MightyCallUtils.stripPhoneNumber(this.mActivityM.getRNumber())).length()
                    > this.mActivityM.getRNumber().length()) {
                menu.findItem(R.id.activity_details_call).setVisible(true);
                // SMS is never offered for type 10 cards, since those already have their own SMS
                // tab.
                if (!isLocked && mActivityM.getType() != 10)
                    menu.findItem(R.id.activity_details_sms).setVisible(true);
            } else if (this.mActivityM.getActionGuid() != null && this.mActivityM.getActionGuid().length() > 0) {
                menu.findItem(R.id.activity_details_call).setVisible(true);
            } else {
                menu.findItem(R.id.activity_details_call).setVisible(false);
                menu.findItem(R.id.activity_details_sms).setVisible(false);
            }
        } else {
            menu.findItem(R.id.activity_details_call).setVisible(false);
            menu.findItem(R.id.activity_details_sms).setVisible(false);
        }

        // Reply, Get message, Twitter profile and Open Facebook each belong to one type or pair of
        // types (0, 5, 7, and 8 or 9). They are hidden for other types. For a matching type they
        // are only made visible when the card is unlocked; otherwise they keep their menu resource
        // default.
        if (this.mActivityM.getType() != 0) {
            menu.findItem(R.id.activity_details_reply).setVisible(false);
        } else {
            if (!isLocked) {
                menu.findItem(R.id.activity_details_reply).setVisible(true);
            }
        }

        if (this.mActivityM.getType() != 5) {
            menu.findItem(R.id.activity_details_get_msg).setVisible(false);
        } else {
            if (!isLocked) {
                menu.findItem(R.id.activity_details_get_msg).setVisible(true);
            }
        }

        if (this.mActivityM.getType() != 7) {
            menu.findItem(R.id.activity_details_tw_profile).setVisible(false);
        } else {
            if (!isLocked) {
                menu.findItem(R.id.activity_details_tw_profile).setVisible(true);
            }
        }

        if (this.mActivityM.getType() != 8
                && this.mActivityM.getType() != 9) {
            menu.findItem(R.id.activity_details_open_fb).setVisible(false);
        } else {
            if (!isLocked) {
                menu.findItem(R.id.activity_details_open_fb).setVisible(true);
            }
        }
        // The email is checked before the number, and each lookup can only turn items on. A card
        // with both can therefore end up showing Add contact and Open contact together. A name
        // found for something that is not a saved contact offers Add contact, and a saved contact
        // offers Open contact.
        if (this.mActivityM.getType() == 1
                || this.mActivityM.getType() == 0
                || this.mActivityM.getType() == 2
                || this.mActivityM.getType() == 3
                || this.mActivityM.getType() == 10) {
            if (this.mActivityM.getRNumber() != null
                    || this.mActivityM.getREmail() != null) {
                if (this.mActivityM.getREmail() != null) {
                    MightyCallUtils.NameEntry emailEntry = MightyCallUtils.getContactDisplayNameByEmail(this, this.mActivityM.getREmail());
                    if (emailEntry.getName() != null && emailEntry.getName().length() > 0
                            && !emailEntry.isContact()) {
                        menu.findItem(R.id.activity_details_add_contact).setVisible(true);
                    } else if (emailEntry.isContact()) {
                        menu.findItem(R.id.activity_open_contact).setVisible(true);
                    }
                }
                if (this.mActivityM.getRNumber() != null) {
                    MightyCallUtils.NameEntry numberEntry = MightyCallUtils.getContactDisplayNameByNumber(this, this.mActivityM.getRNumber());
                    if (numberEntry.getName() != null && numberEntry.getName().length() > 0
                            && !numberEntry.isContact()) {
                        menu.findItem(R.id.activity_details_add_contact).setVisible(true);
                    } else if (numberEntry.isContact()) {
                        menu.findItem(R.id.activity_open_contact).setVisible(true);
                    }
                }
            } else {
                menu.findItem(R.id.activity_details_add_contact).setVisible(false);
            }
        } else {
            menu.findItem(R.id.activity_details_add_contact).setVisible(false);
            menu.findItem(R.id.activity_open_contact).setVisible(false);
        }

        // A locked card hides these actions here, whatever the type-based checks above set.
        if (isLocked) {
            menu.findItem(R.id.activity_details_open_fb).setVisible(false);
            menu.findItem(R.id.activity_details_get_msg).setVisible(false);
            menu.findItem(R.id.activity_details_call).setVisible(false);
            menu.findItem(R.id.activity_details_get_msg).setVisible(false);
            menu.findItem(R.id.activity_details_reply).setVisible(false);
        }


        // When Call, SMS, Add contact and one of Reopen or Archive would all be visible, flag
        // value 0 (never show as action) moves Add contact, Reopen and Archive into the overflow
        // menu.
        if (menu.findItem(R.id.activity_details_call).isVisible()
                && menu.findItem(R.id.activity_details_sms).isVisible()
                && menu.findItem(R.id.activity_details_add_contact).isVisible()
                && (menu.findItem(R.id.activity_details_reopen).isVisible()
                || menu.findItem(R.id.activity_details_archive).isVisible())) {
            menu.findItem(R.id.activity_details_add_contact).setShowAsActionFlags(0);
            menu.findItem(R.id.activity_details_reopen).setShowAsActionFlags(0);
            menu.findItem(R.id.activity_details_archive).setShowAsActionFlags(0);
        }

        // Storing the menu here is what lets updateOptionsMenu and refreshMenu change it later.
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Same Reopen/Archive toggle as updateOptionsMenu, but it keeps the current card. It does
     * nothing until the menu exists or while there is no card.
     */
    public void refreshMenu() {
        if (menu != null) {
            if (mActivityM != null) {
                if (mActivityM != null && mActivityM.getState() != 3) {
                    menu.findItem(R.id.activity_details_reopen).setVisible(false);
                    menu.findItem(R.id.activity_details_archive).setVisible(true);
                } else {
                    menu.findItem(R.id.activity_details_archive).setVisible(false);
                    menu.findItem(R.id.activity_details_reopen).setVisible(true);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The analytics map is built before the item is identified, so every selection
        // dereferences mActivityM. Not every branch sends it.
        Tracker tracker = app.getTracker();
        Map<String, String> logins = new HashMap<String, String>();
        logins.put("Category", CATEGORY);
        logins.put("Screen", SCREEN);
        logins.put("Current_Tab", getCurrentTab());
        logins.put("Card_Type", cardType);
        logins.put("Date_Time_Activity", MightyCallUtils.getFullTime(this, mActivityM.getCreated()));

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.activity_details_reopen) {
            tracker.send(new HitBuilders.EventBuilder().setCategory("ui_action")
                    .setAction("activity_control_pressed")
                    .setLabel("reopen_btn").build());
            MixpanelManager.getInstance().record("Reopen", logins);
            if (mactivityDetailsFragment != null && mActivityM != null)
                mactivityDetailsFragment.reopen(mActivityM);
        } else if (item.getItemId() == R.id.activity_details_archive) {
            tracker.send(new HitBuilders.EventBuilder().setCategory("ui_action")
                    .setAction("activity_control_pressed")
                    .setLabel("complete_btn").build());
            MixpanelManager.getInstance().record("Complete", logins);
            if (mactivityDetailsFragment != null && mActivityM != null)
                mactivityDetailsFragment.complete(mActivityM);
        } else if (item.getItemId() == R.id.activity_details_call) {
            tracker.send(new HitBuilders.EventBuilder().setCategory("ui_action")
                    .setAction("activity_control_pressed")
                    .setLabel("call_btn").build());
            MixpanelManager.getInstance().record("Call", logins);
            if (mactivityDetailsFragment != null && mActivityM != null) {
                // With no user phone number, the details tab is selected first, presumably so the
                // details fragment's call flow is on screen. The call is made in either case.
                boolean hasPhoneNumber = ((MightyCallApplication) getApplication()).getUserPhoneNumber() != null
                        && ((MightyCallApplication) getApplication()).getUserPhoneNumber().length() > 0;
                if (!hasPhoneNumber) {
                    getSupportActionBar().selectTab(getSupportActionBar().getTabAt(0));
                }
                mactivityDetailsFragment.call(mActivityM, false);
            }
        } else if (item.getItemId() == R.id.activity_details_sms) {
            if (mactivityDetailsFragment != null && mActivityM != null) {

                User user = MightyCallApplication.getInstance().getUser();
                // With no business SMS numbers, only an error dialog is shown. The Text event is
                // recorded in both cases.
                if (user.getSmsNumbers() == null || user.getSmsNumbers().size() == 0) {
                    MightyCallUtils.showDialog(ContentActivity.this, getString(R.string.sms_no_business_numbers_error_title), getString(R.string.sms_no_business_numbers_error));
                } else {
                    Bundle bundle = new Bundle();
                    // Both numbers are stripped before being passed to the composer. The composer
                    // is started with request code 13, whose result onActivityResult handles.
                    bundle.putString("SMSComposerActivity.SMS_TO_NUMBER", MightyCallUtils.stripPhoneNumber(mActivityM.getRNumber()));
                    bundle.putString("SMSComposerActivity.SMS_FROM_NUMBER", MightyCallUtils.stripPhoneNumber(mActivityM.getBNumber()));
                    Intent intent = new Intent(this, SMSComposerActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 13);
                    overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                }
                MixpanelManager.getInstance().record("Text", logins);
            }
        } else if (item.getItemId() == R.id.activity_details_reply) {
            if (mactivityDetailsFragment != null && mActivityM != null) {
                tracker.send(new HitBuilders.EventBuilder().setCategory("ui_action")
                        .setAction("activity_control_pressed")
                        .setLabel("reply_via_email_btn").build());
                mactivityDetailsFragment.reply(mActivityM);
            }
        } else if (item.getItemId() == R.id.activity_details_get_msg) {
            if (mactivityDetailsFragment != null && mActivityM != null) {
                tracker.send(new HitBuilders.EventBuilder().setCategory("ui_action")
                        .setAction("activity_control_pressed")
                        .setLabel("get_message_btn").build());
                mactivityDetailsFragment.getMessage(mActivityM);
            }
        }

        // This is a second, separate if chain, but every id it tests differs from those above, so
        // at most one branch in the whole method runs.
        if (item.getItemId() == R.id.activity_details_tw_profile) {
            if (mactivityDetailsFragment != null && mActivityM != null) {
                tracker.send(new HitBuilders.EventBuilder().setCategory("ui_action")
                        .setAction("activity_control_pressed")
                        .setLabel("show_twitter_btn").build());
                mactivityDetailsFragment.showProfile(mActivityM);
            }
        } else if (item.getItemId() == R.id.activity_details_open_fb) {
            if (mactivityDetailsFragment != null && mActivityM != null) {
                tracker.send(new HitBuilders.EventBuilder().setCategory("ui_action")
                        .setAction("activity_control_pressed")
                        .setLabel("open_facebook_btn").build());
                mactivityDetailsFragment.openFacebook(mActivityM);
            }
        } else if (item.getItemId() == R.id.activity_details_add_contact) {
            MixpanelManager.getInstance().record("Add_Contact", logins);
            if (mactivityDetailsFragment != null && mActivityM != null)
                mactivityDetailsFragment.addToContact(this);
        } else if (item.getItemId() == R.id.activity_open_contact) {
            MixpanelManager.getInstance().record("Open_Contact", logins);
            // The saved contacts found by the stripped number decide the action: exactly one match
            // opens it, several matches show a chooser, and none falls back to the device's native
            // contact looked up by number, if that lookup returns an id.
            ArrayList<Contact> existedContacts = app.contactsManager.searchContactsByNumber(MightyCallUtils.stripPhoneNumber(mActivityM.getRNumber()));
            if (existedContacts != null
                    && existedContacts.size() == 1) {
                MightyCallUtils.openContact(this, existedContacts.get(0));
            } else if (existedContacts != null
                    && existedContacts.size() > 1) {
                MightyCallUtils.showChoiceContactAlert(this, existedContacts);
            } else {
                if (mActivityM.getRNumber() != null) {
                    MightyCallUtils.NameEntry numberEntry = MightyCallUtils.getContactDisplayNameByNumber(this, mActivityM.getRNumber());
                    if (numberEntry.getContactID() != null) {
                        MightyCallUtils.openNativeContact(this, numberEntry.getContactID());
                    }
                }
            }
        }
        // Returns true for every item, including ids not handled here.
        return true;
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        if (mactivityDetailsFragment != null)
            mactivityDetailsFragment.showActionBarMenu(getSupportActionBar());
        mViewPager.setCurrentItem(tab.getPosition());
        MightyCallApplication app = (MightyCallApplication) getApplication();
        Tracker tracker = app.getTracker();
        // The labels follow the tab order built in onCreate: for type 10, tab 1 is SMS; for other
        // types, tab 1 reports facebook_btn.
        if (tab.getPosition() == 1) {
            if (mActivityM != null && mActivityM.getType() == 10) {
                tracker.send(new HitBuilders.EventBuilder().setCategory("ui_action")
                        .setAction("activity_control_pressed")
                        .setLabel("sms_btn").build());
            } else {
                tracker.send(new HitBuilders.EventBuilder().setCategory("ui_action")
                        .setAction("activity_control_pressed")
                        .setLabel("facebook_btn").build());
            }
        } else if (tab.getPosition() == 2) {
            tracker.send(new HitBuilders.EventBuilder().setCategory("ui_action")
                    .setAction("activity_control_pressed")
                    .setLabel("comment_btn").build());
        } else if (tab.getPosition() == 3) {
            tracker.send(new HitBuilders.EventBuilder().setCategory("ui_action")
                    .setAction("activity_control_pressed")
                    .setLabel("history_btn").build());
        }
        MightyCallUtils.hideKeyboard(this);
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

    }

    /**
     * Supplies the pager's pages. The page order depends on whether the card is type 10, and
     * getCount limits how many are shown according to the lock.
     */
    public class AppSectionsPagerAdapter extends FragmentPagerAdapter {
        private ActivityDetailsFragment mActivityFragment;
        private CommentsFragment mCommentsFragment;
        private HistoryFragment mHistoryFragment;
        private SMSFragment mSMSFragment;
        private FBMessageFragment mFBMesageFragment;
        /**
         * Read once from the arguments bundle in the constructor, so it is the card as it was when
         * the screen was created. Later updateOptionsMenu calls do not change it.
         */
        private final ActivityM mActivity;
        private final Bundle mArguments;

        AppSectionsPagerAdapter(FragmentManager fm, ActivityDetailsFragment activityFragment,
                                CommentsFragment commentsFragment, HistoryFragment historyFragment, FBMessageFragment fbMasageFragment, SMSFragment smsFragment, Bundle arguments) {
            super(fm);
            this.mActivityFragment = activityFragment;
            this.mCommentsFragment = commentsFragment;
            this.mHistoryFragment = historyFragment;
            this.mFBMesageFragment = fbMasageFragment;
            this.mSMSFragment = smsFragment;
            this.mArguments = arguments;
            // The bundle must already hold the card under this key. If it does not, mActivity is
            // null and the non-type-10 page layout is used.
            this.mActivity = (ActivityM) arguments.getParcelable("ActivityDetailsFragment.ACTIVITY_DETAILS_ACTIVITY");
        }

        @Override
        public Fragment getItem(int i) {
            // For type 10 the pages are details, SMS, comments and history, matching the tabs
            // built in onCreate. Each fragment is created from the shared arguments only if the
            // one passed in was null.
            if (mActivity != null && mActivity.getType() == 10) {
                switch (i) {
                    case 0:
                        if (mActivityFragment == null) {
                            mActivityFragment = new ActivityDetailsFragment();
                            mActivityFragment.setArguments(mArguments);
                        }
                        return mActivityFragment;
                    case 1:
                        if (mSMSFragment == null) {
                            mSMSFragment = new SMSFragment();
                            mSMSFragment.setArguments(mArguments);
                        }
                        return mSMSFragment;
                    case 2:
                        if (mCommentsFragment == null) {
                            mCommentsFragment = new CommentsFragment();
                            mCommentsFragment.setArguments(mArguments);
                        }
                        return mCommentsFragment;
                    case 3:
                        if (mHistoryFragment == null) {
                            mHistoryFragment = new HistoryFragment();
                            mHistoryFragment.setArguments(mArguments);
                        }
                        return mHistoryFragment;
                }
            } else {
                // For all other types the pages are details, comments, history and then the
                // Facebook message fragment. Any position outside 0 to 3 returns null.
                switch (i) {
                    case 0:
                        if (mActivityFragment == null) {
                            mActivityFragment = new ActivityDetailsFragment();
                            mActivityFragment.setArguments(mArguments);
                        }
                        return mActivityFragment;
                    case 1:
                        if (mCommentsFragment == null) {
                            mCommentsFragment = new CommentsFragment();
                            mCommentsFragment.setArguments(mArguments);
                        }
                        return mCommentsFragment;

                    case 2:
                        if (mHistoryFragment == null) {
                            mHistoryFragment = new HistoryFragment();
                            mHistoryFragment.setArguments(mArguments);
                        }
                        return mHistoryFragment;

                    case 3:
                        if (mFBMesageFragment == null) {
                            mFBMesageFragment = new FBMessageFragment();
                            mFBMesageFragment.setArguments(mArguments);
                        }
                        return mFBMesageFragment;
                }
            }
            return null;
        }

        @Override
        public int getCount() {
            // A locked card exposes only the details page. Type 10 cards get four pages and every
            // other type gets three, the same as the number of tabs added in onCreate.
            if (isLocked) return 1;
            if (mActivity != null && mActivity.getType() == 10) {
                return 4;
            }
            return 3;

        }
    }
}
