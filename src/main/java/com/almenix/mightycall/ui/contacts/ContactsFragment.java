/*
 * Shows a tabbed contacts screen with three pages (clients, address book and team) and sends
 * search, menu and permission events to whichever page is showing. onCreateView reads call-consult
 * and call-transfer flags and a party list from the host activity's intent. It builds the three
 * child fragments once with one argument bundle and hands them to the nested pager adapter. Tab
 * changes, search text changes and search collapse or close all go through performSearch, which
 * picks the child by the pager's current index, so the position order must match across the
 * adapter, the tab listener and performSearch. The options menu is rebuilt through
 * invalidateOptionsMenu, and item visibility depends on the current page and on whether contacts
 * or users are loaded.
 */
package com.almenix.mightycall.ui.contacts;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.almenix.mightycall.MightyCallApplication;
import com.almenix.mightycall.R;
import com.almenix.mightycall.managers.AnalyticsManager;
import com.almenix.mightycall.managers.PermissionsManager;
import com.almenix.mightycall.preferences.Preferences;
import com.almenix.mightycall.routing.Router;
import com.almenix.mightycall.ui.base.BaseFragment;
import com.almenix.mightycall.ui.dialogues.DialogHelper;
import com.almenix.mightycall.util.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements the close listener so closing the search view clears the current page's filter, and
 * the permissions callback so contact-permission results can set up sync and then reach the
 * address-book page.
 */
public class ContactsFragment extends BaseFragment implements SearchView.OnCloseListener, ActivityCompat.OnRequestPermissionsResultCallback {

  private SearchView mSearchView;
  private ViewPager mViewPager;
  private ContactsPagerAdapter mContactsPagerAdapter;
  private ArrayList<String> parties;
  private TeamContactsFragment teamContactsFragment;
  private ABContactsFragment abContactsFragment;
  private MCContactsFragment clientsFragment;
  private AppCompatActivity activity;
  /**
   * Tab labels used only for analytics; currentTab stays null until the first tab selection
   * assigns one.
   */
  String previousTab;
  String currentTab;

  private static final String CATEGORY = "UI";
  private static final String SCREEN = "Contacts_list";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without this flag the framework never calls onCreateOptionsMenu or onOptionsItemSelected for
    // this fragment.
    setHasOptionsMenu(true);
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.contacts_fragment, null);
    activity = (AppCompatActivity) getActivity();
    if (activity != null) {
      // Neither host has an action bar of its own, so the search and add items go on this toolbar.
      activity.setSupportActionBar((Toolbar) view.findViewById(R.id.contacts_fragment_toolbar));
      if (activity.getSupportActionBar() != null)
        activity.getSupportActionBar().setElevation(0);

      Log.d("PERFOMANCETEST", "ContactActivity OnCreate start " + System.currentTimeMillis());
      TabLayout tabLayout = view.findViewById(R.id.contacts_tabs);
      tabLayout.setVisibility(View.VISIBLE);
      mViewPager = view.findViewById(R.id.contacts_activity_pager);
      // May be null when the intent carries no such extra; it is passed on unchanged in the
      // children's arguments.
      parties = activity.getIntent().getStringArrayListExtra("PARTIES");
      boolean fromCallConsult = activity.getIntent().getBooleanExtra("FROM_CALL_CONSULT", false);
      boolean fromCallTransfer = activity.getIntent().getBooleanExtra("FROM_CALL_TRANSFER", false);
      Log.d("ConstactsActivity", "Consult=" + fromCallConsult + ";Transfer=" + fromCallTransfer);

      Bundle arguments = new Bundle();
      arguments.putBoolean("FROM_CALL_TRANSFER", fromCallTransfer);
      arguments.putBoolean("FROM_CALL_CONSULT", fromCallConsult);
      arguments.putStringArrayList("PARTIES", parties);

      // The children are created here, not left to the adapter, so performSearch,
      // updateBannerVisibility and the permission callback can call them directly through these
      // fields.
      clientsFragment = MCContactsFragment.newInstance(arguments);
      teamContactsFragment = TeamContactsFragment.newInstance(arguments);
      abContactsFragment = ABContactsFragment.newInstance(arguments);

      // Constructor order is clients, team, address book; the adapter keeps the second as
      // teamFragment and the third as contactFragment, and still serves the address book at
      // position 1 and the team at position 2.
      mContactsPagerAdapter = new ContactsPagerAdapter(activity.getSupportFragmentManager(), clientsFragment, teamContactsFragment, abContactsFragment, arguments);
      mViewPager.setAdapter(mContactsPagerAdapter);
      tabLayout.setupWithViewPager(mViewPager);

      tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
          mViewPager.setCurrentItem(tab.getPosition());
          // Example: moving from Clients to position 1 sets previousTab to "Clients" and
          // currentTab to "AddressBook"; any position other than 0 or 1 counts as "MyTeam".
          if (tab.getPosition() == 0) {
            previousTab = currentTab;
            currentTab = "Clients";
          } else if (tab.getPosition() == 1) {
            previousTab = currentTab;
            currentTab = "AddressBook";
          } else {
            previousTab = currentTab;
            currentTab = "MyTeam";
          }
          // On the first selection previousTab was null, so it becomes "" before going into the
          // analytics map.
          if (previousTab == null)
            previousTab = "";
          Map<String, String> map = new HashMap<>();
          map.put("Current_tab", currentTab);
          map.put("Previous_tab", previousTab);
          AnalyticsManager.getInstance().record("Change_tab", CATEGORY, SCREEN, map);
          mViewPager.setCurrentItem(tab.getPosition());
          UIHelper.hideKeyboard(getActivity());
          // Resets the search field so text typed on one page does not stay in the box for the
          // next page.
          if (mSearchView != null) {
            mSearchView.setOnQueryTextListener(queryTextListener);
            mSearchView.clearFocus();
            mSearchView.setQuery("", false);
          }
          //filter clear
          performSearch(null);
          // Rebuilds the menu so the visibility checks in onCreateOptionsMenu run again for the
          // newly shown page.
          activity.invalidateOptionsMenu();
          updateBannerVisibility();
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
      });
      AnalyticsManager.getInstance().record("Page_View", CATEGORY, SCREEN, "Current_Tab", currentTab);
      Log.d("PERFOMANCETEST", "ContactActivity OnCreate stop " + System.currentTimeMillis());
      getActivity().invalidateOptionsMenu();
    }
    return view;
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.contacts_menu, menu);
    MenuItem searchItem = menu.findItem(R.id.contacts_search);
    MenuItem addContact = menu.findItem(R.id.action_add_contact);
    // The add item is shown only when this fragment's activity is the same object the Router
    // holds; if either is null the item keeps its inflated default.
    if (getActivity() != null && Router.INSTANCE.getActivity() != null) {
      if (getActivity().equals(Router.INSTANCE.getActivity())) {
        addContact.setVisible(true);
      } else {
        addContact.setVisible(false);
      }
    }
    // Example: on the Clients page with a null or empty contact list, both search and add are
    // hidden; on the team page the same happens with no users. The address-book page skips these
    // checks.
    if (mViewPager.getCurrentItem() == 0) {
      if (MightyCallApplication.getInstance().contactsManager.getContacts() == null ||
          MightyCallApplication.getInstance().contactsManager.getContacts().size() == 0) {
        searchItem.setVisible(false);
        addContact.setVisible(false);
      }
    } else if (mViewPager.getCurrentItem() == 2) {
      if (MightyCallApplication.getInstance().getUsers().getUsersList() == null ||
          MightyCallApplication.getInstance().getUsers().getUsersList().size() == 0) {
        searchItem.setVisible(false);
        addContact.setVisible(false);
      }
    }
    MenuItemCompat.OnActionExpandListener onActionExpandListener = new MenuItemCompat.OnActionExpandListener() {

      @Override
      public boolean onMenuItemActionExpand(MenuItem item) {
        return true;
      }

      @Override
      public boolean onMenuItemActionCollapse(MenuItem item) {
        // Collapsing the search action clears the filter on the current page; returning true lets
        // the collapse go ahead.
        performSearch(null);
        AnalyticsManager.getInstance().record("Search_Back", CATEGORY, SCREEN, "Current_Tab", currentTab);
        return true;
      }
    };
    MenuItemCompat.setOnActionExpandListener(searchItem, onActionExpandListener);
    // Each menu rebuild creates a new action view, so the field and its listeners are replaced
    // every time.
    mSearchView = (SearchView) searchItem.getActionView();
    if (null != mSearchView) {
      mSearchView.setOnQueryTextListener(queryTextListener);
      mSearchView.setOnCloseListener(this);
    }
  }

  private SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {

    @Override
    public boolean onQueryTextSubmit(String query) {
      // Submitting filters and hides the keyboard; returning true keeps SearchView from running
      // its default submit action.
      performSearch(query);
      UIHelper.hideKeyboard(getActivity());
      AnalyticsManager.getInstance().record("Search_OK", CATEGORY, SCREEN, "Current_Tab", currentTab);
      return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
      // Filters on every keystroke, so the list follows the text as it is typed.
      performSearch(newText);
      return true;
    }
  };

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == R.id.action_add_contact) {
        // When the contact limit is reached, a dialog is shown instead of opening the add screen.
        if (MightyCallApplication.getInstance().contactsManager.isLimitReached()) {
          DialogHelper.INSTANCE.showDialog(getActivity(), null, getString(R.string.limits_error), getString(R.string.block_got_it), false, null, null);
          AnalyticsManager.getInstance().record("Popup_Limit", CATEGORY, SCREEN);
        } else {
          startActivity(new Intent(getActivity(), Router.INSTANCE.getContactsAddClass()));
        }
    } else if (id == R.id.contacts_search) {
        AnalyticsManager.getInstance().record("Search", CATEGORY, SCREEN, "Current_Tab", currentTab);
    } else if (id == android.R.id.home) {
        if (getActivity() != null) {
          AnalyticsManager.getInstance().record("Back", CATEGORY, SCREEN, "Current_Tab", currentTab);
          getActivity().onBackPressed();
        }
    }
    // Returns true for every item, unknown ids included, so the selection is always treated as
    // handled here.
    return true;
  }

  /**
   * Because getItemPosition returns POSITION_NONE, this makes the pager drop and re-fetch all of
   * its pages.
   */
  public void updateFragments() {
    if (mContactsPagerAdapter != null)
      mContactsPagerAdapter.notifyDataSetChanged();
  }

  public class ContactsPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Titles are ordered by position and must match the order served by getItem.
     */
    private String tabTitles[] = new String[]{getString(R.string.clients_contacts), getString(R.string.adress_book_contacts), getString(R.string.my_team_contacts)};
    private BaseFragment clientsFragment;
    private BaseFragment teamFragment;
    private BaseFragment contactFragment;
    private final Bundle mArguments;

    ContactsPagerAdapter(FragmentManager fragmentManager, BaseFragment firstFragment, BaseFragment secondFragment, BaseFragment thirdFragment, Bundle arguments) {
      super(fragmentManager);
      clientsFragment = firstFragment;
      teamFragment = secondFragment;
      contactFragment = thirdFragment;
      mArguments = arguments;
    }

    @Override
    public CharSequence getPageTitle(int position) {
      return tabTitles[position];
    }

    /**
     * Serves the fragment held for each position; for positions 0 and 1 a new one is built from
     * mArguments when the held reference is null. Positions outside 0 to 2 return null.
     */
    @Override
    public Fragment getItem(int position) {
      switch (position) {
        case 0:
          if (clientsFragment == null) {
            clientsFragment = MCContactsFragment.newInstance(mArguments);
          }
          return clientsFragment;
        case 1:
          if (contactFragment == null) {
            contactFragment = ABContactsFragment.newInstance(mArguments);
          }
          return contactFragment;
        case 2:
          if (teamFragment == null) {
            teamContactsFragment = TeamContactsFragment.newInstance(mArguments);
          }
          return teamFragment;
      }

      return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
      try {
        super.restoreState(state, loader);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    @Override
    public int getCount() {
      // The page count is fixed at three, matching tabTitles and the cases in getItem.
      return 3;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
      // POSITION_NONE makes ViewPager treat every page as changed on notifyDataSetChanged and
      // rebuild it.
      return POSITION_NONE;
    }
  }

  /**
   * A null filter clears the current page's search. Index 0 goes to clients, 1 to the address
   * book, and any other index to the team page.
   */
  private void performSearch(String filter) {
    if (mViewPager.getCurrentItem() == 0) {
      if (clientsFragment != null)
        clientsFragment.performSearch(filter);
    } else if (mViewPager.getCurrentItem() == 1) {
      if (abContactsFragment != null)
        abContactsFragment.preformSearch(filter);
    } else {
      if (teamContactsFragment != null)
        teamContactsFragment.preformSearch(filter);
    }
  }

  @Override
  public boolean onClose() {
    performSearch(null);

    return false;
  }

  /**
   * Reads the hidden flag from the default shared preferences; only the clients and address-book
   * pages get a banner call, and nothing re-shows a banner when the flag is false.
   */
  private void updateBannerVisibility() {
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
    boolean hide = Preferences.isSyncBannerHidden(sp);
    if (hide) {
      clientsFragment.hideSyncBanner();
      abContactsFragment.hideSyncBanner();
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    // Only a contacts request whose grant results pass verification tries to create the sync
    // account.
    if (requestCode == PermissionsManager.Request.CONTACTS_REQUEST.getCode() &&
        PermissionsManager.Companion.verifyPermissionsResult(grantResults)) {
      if (MightyCallApplication.getInstance().syncManager.createAccount()) {
        // Once the account is created there are three outcomes: a toast when contacts are
        // unlimited, an over-limit dialog when the limit is exceeded, and otherwise a limit-notice
        // dialog.
        if (MightyCallApplication.getInstance().contactsManager.isUnlimited()) {
          Toast.makeText(getActivity(), getString(R.string.account_created_message), Toast.LENGTH_SHORT).show();
        } else if (MightyCallApplication.getInstance().contactsManager.isLimitExceeded()) {
          DialogHelper.INSTANCE.showDialog(getActivity(), getString(R.string.contacts_limit_downshift_dialogue_title),
              getString(R.string.contacts_limit_downshift_dialogue_message),
              getString(R.string.contacts_limit_downshift_dialogue_positive_button), false, null, (dialogInterface, i) -> {
                AnalyticsManager.getInstance().record("Set_Up_Sync_Contacts_Excess_Limit_Popup_OK", CATEGORY, "Limit Dialog");
                dialogInterface.dismiss();
              });
          AnalyticsManager.getInstance().record("Set_Up_Sync_Contacts_Excess_Limit_Popup", CATEGORY, "Limit Dialog");
        } else {
          DialogHelper.INSTANCE.showDialog(getActivity(), getString(R.string.contacts_limit_dialogue_title),
              getString(R.string.contacts_limit_dialogue_message),
              getString(R.string.contacts_limit_dialogue_positive_button), false, null, (dialogInterface, i) -> {
                AnalyticsManager.getInstance().record("Set_Up_Sync_Contacts_Limit_Popup_OK", CATEGORY, "Limit Dialog");
                dialogInterface.dismiss();
              });
          AnalyticsManager.getInstance().record("Set_Up_Sync_Contacts_Limit_Popup", CATEGORY, "Limit Dialog");
        }
      }
    }

    // The result is forwarded for every request code, whether granted or not, so the address-book
    // page can react to its own requests.
    if (abContactsFragment != null)
      abContactsFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }
}
