/*
 * Shows the signed-in user's teammates as an alphabetical list with letter headers, and starts a
 * call when a row is tapped. onCreateView turns each other user from the application's user list
 * into a TeamContact, sorts the list and hands it to TeamUsersAdapter, which places header rows
 * between contacts. A tap maps the list position back to a contact and dials either the extension
 * or a chosen phone number through callOnNumber. preformSearch swaps in a filtered adapter. A
 * "StatusChanged" broadcast redraws the rows so the status icons refresh.
 */
package com.almenix.mightycall.gui.contacts;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.almenix.mightycall.MightyCallApplication;
import com.almenix.mightycall.R;
import com.almenix.mightycall.gui.BaseFragment;
import com.almenix.mightycall.gui.MainActivity;
import com.almenix.mightycall.managers.MixpanelManager;
import com.almenix.mightycall.managers.StatusManager;
import com.almenix.mightycall.routing.Router;
import com.almenix.mightycall.types.NativeContact;
import com.almenix.mightycall.types.User;
import com.almenix.mightycall.util.MightyCallUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TeamContactsFragment extends BaseFragment {
	/**
	 * Read from the arguments; they only change the action icon drawn on each row.
	 */
	private boolean isConsult;
	private boolean isTransfer;
	/**
	 * GUIDs of parties already in the call; tapping one of them in extension-dialing mode does
	 * nothing.
	 */
	private ArrayList<String> parties;
	private TeamUsersAdapter mTeamAdapter;
	private ListView mContactsListView;
	/**
	 * First visible row at the last menu toggle; the menu toggles only after the list moves more
	 * than one row away from it.
	 */
	private int currentLine = 0;

	private static final String CATEGORY = "UI";
	private static final String SCREEN = "Phone_Contacts";

	MightyCallApplication application;
	
	/**
	 * Full sorted team list, kept so an empty search can rebuild the unfiltered adapter.
	 */
	private ArrayList<TeamContact> mMyTeamList;


	public static TeamContactsFragment newInstance(Bundle extras) {
		TeamContactsFragment test = new TeamContactsFragment();
		test.setArguments(extras);
		return test;
		
	}


	/**
	 * getView reads each employee's status on every draw, so a plain redraw is enough to refresh
	 * the icons.
	 */
	private BroadcastReceiver changeStatusEmployee = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			mTeamAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Unregisters the receiver registered in onCreateView, so each created view registers it once
	 * and unregisters it once.
	 */
	public void onDestroyView() {
		super.onDestroyView();
		if (getActivity() != null)
			getActivity().unregisterReceiver(changeStatusEmployee);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		View v = inflater.inflate(R.layout.contacts_team_fragment, null, false);

		application = (MightyCallApplication) getActivity().getApplication();
		
		getActivity().registerReceiver(changeStatusEmployee, new IntentFilter("StatusChanged"));
		
		
		parties = new ArrayList<>();
		if (getArguments() != null) {
			Log.d("TeamContacts", "args=" + getArguments());
			isConsult = getArguments().getBoolean("FROM_CALL_CONSULT", false);
			isTransfer = getArguments().getBoolean("FROM_CALL_TRANSFER", false);
			// Becomes null when the key is absent, which is why the click handler checks parties
			// for null.
			parties = getArguments().getStringArrayList("PARTIES");
		}
		Log.d("TeamContacts", "bundle=" + bundle + ":isConsult=" + isConsult);
		mContactsListView = (ListView) v.findViewById(R.id.contacts_list);


		mContactsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
				// Header rows hold no contact and are ignored.
				if (mTeamAdapter.sectionIndexes.contains(position)) {
					return;
				}
				// The position counts header rows, so getRealItem subtracts them to find the
				// contact index.
				TeamContact teamContact = (TeamContact) mTeamAdapter.getRealItem(position);

				// Dialing option "2" dials the extension; any other option dials one of the
				// contact's phone numbers.
				if (application.getUserDialingOption().equalsIgnoreCase("2")) {
					String initiator = teamContact.getGuid();
					if(initiator != null){
						if (parties != null && parties.contains(initiator)) {
							return;
						}
					}
					if (teamContact.getDisplayContactName() != null) {
						callOnNumber(teamContact.getExtension(), teamContact.getDisplayContactName());
					} else {
						callOnNumber(teamContact.getExtension(), null);
					}

				} else {
					if (teamContact.getPhones() != null) {

						// With several numbers the user picks one; entries are shown formatted and
						// stripped again before dialing.
						if (teamContact.getPhones().size() > 1) {
							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
							final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.select_dialog_item);

							for (int i = 0; i < teamContact.getPhones().size(); i++) {
								arrayAdapter.add(MightyCallUtils.formatPhoneNumber((String) teamContact.getPhones().get(i)));
							}

							builder.setTitle(R.string.contacts_select_phone_number);
							builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									String strName = arrayAdapter.getItem(which);
									if (teamContact.getDisplayContactName() != null) {
										callOnNumber(MightyCallUtils.stripPhoneNumber(strName), teamContact.getDisplayContactName());
									} else {
										callOnNumber(MightyCallUtils.stripPhoneNumber(strName), null);
									}
								}
							});
							AlertDialog builderDialog = builder.create();
							builderDialog.show();
						} else {
							if (teamContact.getDisplayContactName() != null) {
								callOnNumber(MightyCallUtils.stripPhoneNumber((String) teamContact.getPhones().get(0)), teamContact.getDisplayContactName());
							} else {
								callOnNumber(MightyCallUtils.stripPhoneNumber((String) teamContact.getPhones().get(0)), null);
							}
						}
					}
				}
			}
		});
		mContactsListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView absListView, int i) {

			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// When the whole list fits on screen, the menu and FAB are left as they are.
				if (visibleItemCount == totalItemCount) {
					return;
				}

				// Example: currentLine 0 and firstVisibleItem 2 hides the menu and moves the
				// anchor to 2; scrolling back to 0 shows it again. A one-row move changes nothing.
				if(firstVisibleItem - currentLine > 1) {
					Router.Companion.getInstance().setMenuVisibility(false);
					currentLine = firstVisibleItem;
				}

				if(currentLine - firstVisibleItem > 1){
					Router.Companion.getInstance().setMenuVisibility(true);
					currentLine = firstVisibleItem;
				}

				// hide the FAB only once the list is scrolled to the very bottom
				if (!absListView.canScrollVertically(1) && absListView.canScrollVertically(-1)) {
					// Outside MainActivity the host is cast to ContactsActivity; inside it the FAB
					// is driven through the Router.
					if (getActivity() != null && getActivity().getClass() != MainActivity.class) {

						((ContactsActivity) getActivity()).setFabVisibility(false);

					} else {
						Router.Companion.getInstance().setFabVisibility(false);
					}
				} else {
					if (getActivity() != null && getActivity().getClass() != MainActivity.class) {

						((ContactsActivity) getActivity()).setFabVisibility(true);
					} else {
						Router.Companion.getInstance().setFabVisibility(true);
					}
				}
			}
		});


		List<User> userList = MightyCallApplication.getInstance().getUsers().getUsersList();
		mMyTeamList = new ArrayList<>();
		final User mUser = MightyCallApplication.getInstance().getUser();
		if (userList != null) {
			for (User user : userList) {
				// to remove yourself from the list in case your a team member too
				if (user.getLoginV2().equalsIgnoreCase(mUser.getLoginV2())) {
					continue;
				}
				TeamContact empContact = new TeamContact();
				empContact.setFamilyName(user.getLastName());
				// The display name falls back in order: "first last", the first name, the last
				// name, then the first phone number, formatted. For example, first "Ann" with an
				// empty last name gives "Ann".
				if (user.getFirstName() != null && user.getFirstName().length() > 0) {
					if (user.getLastName() != null && user.getLastName().length() > 0) {
						empContact.setContactDisplayName(user.getFirstName() + " " + user.getLastName());

					} else {
						empContact.setContactDisplayName(user.getFirstName());
					}
				} else {

					if (user.getLastName() != null && user.getLastName().length() > 0) {
						empContact.setContactDisplayName(user.getLastName());
					} else {
						empContact.setContactDisplayName(MightyCallUtils.formatPhoneNumber((String) user.getPhones().get(0)));
					}
				}

				empContact.setPhones(user.getPhones());
				empContact.setExtension(user.getExtention());
				empContact.setGuid(user.getUserGuid());
				if (user.getAvatarLarge() != null && user.getAvatarLarge().length() > 0) {
					// The avatar value gets an "http:" prefix before parsing; getView may rewrite
					// the scheme later.
					empContact.setPhotoUri(Uri.parse("http:"+ user.getAvatarLarge()));
				}
				mMyTeamList.add(empContact);
			}
		}

		// Sorting uses NativeContact's natural ordering. The adapter compares each contact only
		// with the one before it, so a letter gets a single header only when contacts with the
		// same initial are adjacent.
		Collections.sort(mMyTeamList);
		// false keeps the letter headers in the full list.
		mTeamAdapter = new TeamUsersAdapter(getActivity(), (ArrayList<TeamContact>) mMyTeamList, false);
		mContactsListView.setAdapter(mTeamAdapter);
		return v;
	}

	/**
	 * Hides the keyboard and places the call through the Router. If this fragment sits in a
	 * different activity from the Router's, that activity is finished so the call screen is not
	 * covered.
	 */
	void callOnNumber(String number, String displayName) {
		MightyCallUtils.hideKeyboard(getActivity());
		Router.Companion.getInstance().makeCall(number, displayName, true);

		AppCompatActivity activity = (AppCompatActivity)getActivity();
		if (activity != null && Router.Companion.getInstance().getActivity() != null && !activity.equals(Router.Companion.getInstance().getActivity())) {
			getActivity().finish();
		}
	}

	/**
	 * Filters by a case-insensitive substring of the display name and installs a new adapter with
	 * no headers. A null or empty query restores the full list with headers. The call is ignored
	 * until onCreateView has built the list and adapter.
	 */
	public void preformSearch(String contactNameToFind) {
		@SuppressWarnings("unchecked")
		ArrayList<TeamContact> tempArrayList = new ArrayList<TeamContact>();
		if (mContactsListView == null || mTeamAdapter == null) {
			return;
		}

		if (contactNameToFind != null && contactNameToFind.length() > 0) {
			for (TeamContact team : mMyTeamList) {
				if (team.getDisplayContactName().toLowerCase().contains(contactNameToFind.toLowerCase())) {
					tempArrayList.add(team);
				}
			}

			mTeamAdapter = new TeamUsersAdapter(getActivity(), tempArrayList, true);
			mContactsListView.setAdapter(mTeamAdapter);
			mTeamAdapter.notifyDataSetChanged();
		} else {
			mTeamAdapter = new TeamUsersAdapter(getActivity(), (ArrayList<TeamContact>) mMyTeamList, false);
			mContactsListView.setAdapter(mTeamAdapter);
			mTeamAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * List positions interleave header rows and contacts; sectionIndexes holds the positions of
	 * the headers.
	 */
	class TeamUsersAdapter extends BaseAdapter {

		private Context context;
		private ArrayList<TeamContact> contactsArray;
		private ArrayList<Integer> sectionIndexes;

		/**
		 * The constructor trims given and family names on the contact objects themselves, so the
		 * change is also seen by mMyTeamList. It then records a header position before each change
		 * of initial letter.
		 */
		TeamUsersAdapter(Context context, ArrayList<TeamContact> contactsArray, boolean isSearching) {
			this.contactsArray = contactsArray;
			this.context = context;

			sectionIndexes = new ArrayList<>();

			// i counts contacts seen and j counts headers added, so a new header lands at position
			// i + j. Example: Adams, Allen, Baker gives headers at 0 and 3, with the contacts at
			// 1, 2 and 4.
			int i = 0;
			int j = 0;
			String firstFamilyName;

			for (NativeContact contact : this.contactsArray) {
				if (contact.getGivenName() != null) {
					contact.setGivenName(contact.getGivenName().trim());
				}
				if (contact.getFamilyName() != null) {
					contact.setFamilyName(contact.getFamilyName().trim());
				}
				if (contact.getFamilyName() != null && contact.getFamilyName().length() > 0) {
					firstFamilyName = contact.getFamilyName().toUpperCase().substring(0, 1);
				} else {
					if (contact.getGivenName() != null && contact.getGivenName().length() > 0) {
						firstFamilyName = contact.getGivenName().toUpperCase().substring(0, 1);
					} else {
						// Contacts with no family or given name are grouped under "#".
						firstFamilyName = "#";
					}
				}


				firstFamilyName = firstFamilyName.toUpperCase();
				char firstFamilyNameUpperCase = firstFamilyName.charAt(0);

				if (i == 0) {
					sectionIndexes.add(i + j);
					j += 1;
				} else {
					String lastFamilyName;
					TeamContact previous = this.contactsArray.get(i - 1);
					if (previous.getFamilyName() != null && previous.getFamilyName().length() > 0) {
						lastFamilyName = previous.getFamilyName().toUpperCase().substring(0, 1);
					} else {
						if (previous.getGivenName() != null && previous.getGivenName().length() > 0) {
							lastFamilyName = previous.getGivenName().toUpperCase().substring(0, 1);
						} else {
							lastFamilyName = "#";
						}
					}
					lastFamilyName = lastFamilyName.toUpperCase();
					char lastFamilyNameUpperCase = lastFamilyName.charAt(0);
					if ((firstFamilyNameUpperCase != lastFamilyNameUpperCase)
							&& !(isNumeric(firstFamilyName) && isNumeric(lastFamilyName))) {
						sectionIndexes.add(i + j);
						j += 1;
					}
				}
				i += 1;
			}
			// When searching, headers are computed and then dropped, so positions map straight
			// onto contacts.
			if (isSearching) {
				sectionIndexes.clear();
			}

		}

		/**
		 * Used on one-character initials, where it is true only for a single digit.
		 */
		public boolean isNumeric(String str) {
			return str.matches("[-+]?\\d*\\.?\\d+");
		}

		@Override
		public int getCount() {
			// The count is contacts plus headers, and 0 for an empty list even if headers were
			// recorded.
			return (contactsArray == null || contactsArray.size() == 0) ? 0 :
					contactsArray.size() + sectionIndexes.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the contact at the raw index with no header offset; the click handler uses
			// getRealItem instead.
			return contactsArray.get(position);
		}

		/**
		 * Counts the headers strictly before the position and subtracts them. With headers [0, 3],
		 * position 4 gives j = 2, so index 2 (Baker); position 1 gives index 0 (Adams).
		 */
		Object getRealItem(int position) {
			int j = 0;
			for (Integer sectionIndex : sectionIndexes) {
				if (sectionIndex < position) {
					j += 1;
				}
			}
			return contactsArray.get(position - j);
		}

		@Override
		public long getItemId(int id) {
			return 0L;
		}

		@Override
		public View getView(final int position, View v, ViewGroup vg) {
			// A new row is inflated on every call; the recycled view argument is not reused.
			LayoutInflater inf = ((Activity) context).getLayoutInflater();
			View row;
			int j = 0;
			for (Integer sectionIndex : sectionIndexes) {
				if (sectionIndex < position) {
					j += 1;
				}
			}
			// For a header position, position - j is the first contact of its section, so the
			// header letter comes from that contact. Position 3 with headers [0, 3] gives j = 1,
			// so index 2 (Baker), shown as "B".
			String name = contactsArray.get(position - j).getDisplayContactName();
			String ext = contactsArray.get(position - j).getExtension();
			String guid = contactsArray.get(position - j).getGuid();
			String firstLetter;
			Uri photoUri = contactsArray.get(position - j).getPhotoUri();
			if (contactsArray.get(position - j).getFamilyName() != null && contactsArray.get(position - j).getFamilyName().length() > 0) {
				firstLetter = contactsArray.get(position - j).getFamilyName().toUpperCase().substring(0, 1);
			} else {
				if (contactsArray.get(position - j).getGivenName() != null && contactsArray.get(position - j).getGivenName().length() > 0) {
					firstLetter = contactsArray.get(position - j).getGivenName().toUpperCase().substring(0, 1);
				} else {
					firstLetter = "#";
				}
			}

			char firstLetterUpperCase = firstLetter.toUpperCase().charAt(0);

			if (sectionIndexes.contains(position)) {
				row = inf.inflate(R.layout.contacts_header, null);
				TextView header = row.findViewById(R.id.contacts_letter);
				header.setText(String.valueOf(firstLetterUpperCase));
			} else {

				row = inf.inflate(R.layout.contacts_team_row, null);
				View user_status_icon = row.findViewById(R.id.user_status_icon);
				TextView nameView = row.findViewById(R.id.contact_row_name);
				nameView.setText(name);
				// Taps on the name, avatar and action icon are forwarded to the list's item click,
				// so they all follow the same dialing path, and each records its own analytics
				// event.
				nameView.setOnClickListener(v1 -> {
					if (mContactsListView != null) {
						mContactsListView.performItemClick(v1, position, 0);
					}

					MixpanelManager.getInstance().record("Name_Call", CATEGORY, SCREEN, "Current_Tab", "MyTeam");
				});

				ImageView imageView = row.findViewById(R.id.user_icon);
				String photoUriStr = "";
				if (photoUri != null) {
					photoUriStr = photoUri.toString();
					if(photoUriStr.contains("///")){
						photoUriStr = "https://" + photoUri.toString().substring(8);
					}
					// The avatar only gets a click listener when the contact has a photo.
					imageView.setOnClickListener(v1 -> {
						if (mContactsListView != null) {
							mContactsListView.performItemClick(v1, position, 0);
						}
						MixpanelManager.getInstance().record("Avatar_Call", CATEGORY, SCREEN, "Current_Tab", "MyTeam");
					});

				}
				// photoUriStr stays empty when the contact has no photo.
				Glide.with(TeamContactsFragment.this).load(photoUriStr).circleCrop().placeholder(R.drawable.ic_i_40_team_member).into(imageView);


				if (ext != null) {
					TextView nameApp = row.findViewById(R.id.contact_row_ext);
					nameApp.setText(ext);
				}

				ImageView actionIcon = row.findViewById(R.id.action_icon);

				if (isTransfer) {
					actionIcon.setImageResource(R.drawable.ic_i_24dp_list_transfer);
				}
				// Consult is applied after transfer, so its icon wins when both flags are set.
				if (isConsult) {
					actionIcon.setImageResource(R.drawable.ic_i_24dp_list_add);
				}

				actionIcon.setOnClickListener(v1 -> {
					MixpanelManager.getInstance().record("Handset_Call", CATEGORY, SCREEN, "Current_Tab", "MyTeam");
					if (mContactsListView != null) {
						mContactsListView.performItemClick(v1, position, 0);
					}
				});
				// Status is looked up by GUID on every draw, so a "StatusChanged" broadcast
				// refreshes it. UNDEFINED clears the icon.
				StatusManager.Status statusEmployee = MightyCallApplication.getInstance().statusManager.getStatusEmployee(guid);

				switch (statusEmployee) {
					case AVAILABLE:
						user_status_icon.setBackground(getResources().getDrawable(R.drawable.ic_i_24dp_status_available));
						break;
					case DND:
						user_status_icon.setBackground(getResources().getDrawable(R.drawable.ic_i_24dp_status_dnd));
						break;
					case BUSY:
						user_status_icon.setBackground(getResources().getDrawable(R.drawable.ic_i_24dp_status_busy));
						break;
					case UNDEFINED:
						user_status_icon.setBackground(null);
						break;
				}

			}
			return row;
		}

	}

	/**
	 * A subclass of NativeContact with no members, used as the element type of the team lists.
	 */
	final class TeamContact extends NativeContact {
	}

}
