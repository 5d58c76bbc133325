/*
 * Shows the signed-in user's teammates as a list split into letter sections, and starts a call, or
 * hands a number back for consult or transfer, when a row is tapped. onCreateView registers a
 * status receiver and reads the consult and transfer flags and the parties list from the
 * arguments. It then builds TeamContact entries from the application's user list, leaving out the
 * current user, sorts them and binds them to TeamUsersAdapter. The adapter puts header rows
 * between the contacts, so every click and row lookup first subtracts the headers before a
 * position. preformSearch swaps in a new adapter over a filtered copy, and onDestroyView
 * unregisters the receiver.
 */
package com.almenix.mightycall.ui.contacts;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.almenix.mightycall.MightyCallApplication;
import com.almenix.mightycall.R;
import com.almenix.mightycall.managers.AnalyticsManager;
import com.almenix.mightycall.managers.PhoneNumberHelper;
import com.almenix.mightycall.managers.state.CallStateManager;
import com.almenix.mightycall.models.types.NativeContact;
import com.almenix.mightycall.models.types.User;
import com.almenix.mightycall.notifications.NotificationInternalHelper;
import com.almenix.mightycall.routing.Router;
import com.almenix.mightycall.ui.MainActivity;
import com.almenix.mightycall.ui.base.BaseFragment;
import com.almenix.mightycall.util.Log;
import com.almenix.mightycall.util.UIHelper;
import com.almenix.mightycall.util.ext.ContextExtKt;
import com.almenix.mightycall.util.ext.StringExtKt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TeamContactsFragment extends BaseFragment {
    private static final String SCREEN = "Phone_Contacts";
    private static final String CATEGORY = "UI";
    private final String TAG="TeamContactsFragment";
    private ListView mContactsListView;
    private ArrayList<TeamContact> mMyTeamList;
    private TeamUsersAdapter mTeamAdapter;
    private boolean isConsult=false;
    private boolean isTransfer=false;
    private ArrayList<String> parties;

    /**
     * Redraws every row on each "StatusChanged" broadcast; getView rereads each member's status
     * from the status manager, so the intent carries no data that is used here.
     */
    private final  BroadcastReceiver changeStatusEmployee =new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
             mTeamAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Called from the chooser dialog for members with several numbers. The tapped index picks the
     * formatted number from the dialog's adapter, which is stripped back to a dialable form before
     * the call.
     */
    private void onCallChoiceSelected(ArrayAdapter arrayAdapter, final NativeContact nativeContact, DialogInterface dialogInterface, int i) {

        String item = (String) arrayAdapter.getItem(i);
        if (nativeContact.getDisplayContactName() != null)
            callOnNumber(StringExtKt.stripPhoneNumber(item), nativeContact.getDisplayContactName());
        else
            callOnNumber(StringExtKt.stripPhoneNumber(item), null);

    }

    /**
     * Click action of the info crouton shown for a member with no phone numbers; it only writes a
     * debug log.
     */
    private void onNoExternalPhoneClicked(View anchorView) {
        Log.d(TAG, "Call method not available due to absence of external phone");
    }

    /**
     * onCreateView reads FROM_CALL_CONSULT, FROM_CALL_TRANSFER and PARTIES from these arguments.
     */
    public static TeamContactsFragment newInstance(Bundle arguments) {
        TeamContactsFragment fragment = new TeamContactsFragment();
        fragment.setArguments(arguments);
        return fragment;
    }
    /**
     * Stores the stripped number as the consult target, or else the transfer target, and closes
     * the activity, so consult wins when both flags are set. A null or empty phone stores nothing
     * and leaves the activity open; with neither flag set the activity still finishes.
     */
    private void returnPhone(Activity act, String phone){
        {
            if (!TextUtils.isEmpty(phone)) {
                if (isConsult)
                    CallStateManager.INSTANCE.setConsultNumber(StringExtKt.stripPhoneNumber(phone)).commit();
                else
                if (isTransfer)
                    CallStateManager.INSTANCE.setTransferNumber(StringExtKt.stripPhoneNumber(phone)).commit();
                act.finish();
            }
        }

    }



    /**
     * Does nothing once the fragment is detached. Inside ContactsActivity during a consult or
     * transfer the number is returned to the call rather than dialed. Otherwise the call goes to
     * Router.makeCall, and any host other than MainActivity is closed, so a standalone
     * ContactsActivity finishes after dialing.
     */
    public void callOnNumber(String phoneNumber, String contactName) {
        final Activity activity = getActivity();
        if (activity == null || !isAdded()) {
            return;
        }
        UIHelper.hideKeyboard(activity);
        AnalyticsManager.getInstance().record("Call", CATEGORY, SCREEN);
        if (activity instanceof ContactsActivity && (isConsult||isTransfer)) {
            returnPhone(activity, phoneNumber);
        } else {
            Router.INSTANCE.makeCall(phoneNumber, contactName, true);
            if (!(activity instanceof MainActivity)) {
                activity.finish();
            }
        }
    }

    /**
     * The null check covers calls made before onCreateView has created the list.
     */
    public void moveToFirstListPosition() {
        if (mContactsListView != null) {
            mContactsListView.smoothScrollToPosition(0);
        }

    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the container's layout params are not applied to the
        // root.
        View rootLayout =inflater.inflate(R.layout.fragment_contacts,null);
        Activity act=getActivity();

        if(act!=null) {
            // Registered on the activity rather than the fragment, so onDestroyView has to
            // unregister it on the same activity.
            ContextExtKt.registerReceiverCompat(act, changeStatusEmployee, new IntentFilter("StatusChanged"));

        }

        // Starts as an empty list; when arguments exist it is replaced by PARTIES, which is null
        // if that key is missing, so the click handler checks it for null.
        parties=new ArrayList<String>();
        if(getArguments()!=null){
            Log.d("TeamContacts","args="+getArguments());
            isConsult=getArguments().getBoolean("FROM_CALL_CONSULT",false);
            isTransfer=getArguments().getBoolean("FROM_CALL_TRANSFER",false);
            parties=getArguments().getStringArrayList("PARTIES");
        }
        Log.d("TeamContacts","bundle="+savedInstanceState+":isConsult="+isConsult);
        mContactsListView= (ListView) rootLayout.findViewById(R.id.contacts_list_view);
        // Header rows ignore taps, and getRealItem maps any other position to its contact. With
        // dialing option "2" the member's extension is called; otherwise the phone list decides
        // between a chooser dialog, a direct call or an info message.
        mContactsListView.setOnItemClickListener((adapterView, view, position, id) -> {
            if (mTeamAdapter.sectionIndexes.contains(position))
                return;
            NativeContact nativeContact = (NativeContact) mTeamAdapter.getRealItem(position);
            if (((MightyCallApplication) getActivity().getApplication()).getUserDialingOption().equalsIgnoreCase("2")) {
                String extension = nativeContact.getExtension();
                // Extensions are compared after stripSeparators, so a party entry has to be in
                // that same stripped form to match; a match returns without calling.
                if (extension != null && parties != null && parties.contains(StringExtKt.stripSeparators(extension)))
                    return;
                if (nativeContact.getDisplayContactName() != null)
                    callOnNumber(nativeContact.getExtension(), nativeContact.getDisplayContactName());
                else
                    callOnNumber(nativeContact.getExtension(), null);
            } else {
                List<String> phones = nativeContact.getPhones();

                if (phones != null && phones.size() > 0) {
                    // With two or more numbers a chooser lists them formatted, and
                    // onCallChoiceSelected strips the chosen one again before calling.
                    if (phones.size() > 1) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.select_dialog_item);

                        for (int i = 0; i < phones.size(); i++) {
                            arrayAdapter.add(PhoneNumberHelper.INSTANCE.formatPhoneNumber(phones.get(i)));
                        }

                        builder.setTitle(R.string.alert_dialog_with_padding);

                        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int item) {

                                onCallChoiceSelected(arrayAdapter, nativeContact, dialog, item);

                            }
                        });

                        builder.create().show();


                    } else {
                        // A single number is stripped and dialed directly, with no dialog.
                        if (nativeContact.getDisplayContactName() != null)
                            callOnNumber(StringExtKt.stripPhoneNumber(phones.get(0)), nativeContact.getDisplayContactName());
                        else
                            callOnNumber(StringExtKt.stripPhoneNumber(phones.get(0)), null);
                    }


                } else {
                    // A member with no phones gets only an info crouton, which is skipped when the
                    // activity is gone or finishing.
                    final FragmentActivity activityy = getActivity();
                    if (activityy == null || activityy.isFinishing()) {
                        return;
                    }
                    NotificationInternalHelper.INSTANCE.showCroutonInfo(activityy, "We recommend the IP Telephony method to call this contact.", anchorView -> onNoExternalPhoneClicked(anchorView), null, activityy.getString(R.string.ok), null, false, null);

                }

            }
        });

        mContactsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // When every row fits on screen there is nothing to scroll, so the FAB keeps its
                // current visibility.
                if (visibleItemCount == totalItemCount) {
                    return;
                }

                // Hide the FAB only once the list is scrolled to its bottom
                if (!absListView.canScrollVertically(1) && absListView.canScrollVertically(-1)) {
                    // Outside MainActivity the host is cast to ContactsActivity; in MainActivity
                    // the Router toggles the FAB instead. For example, reaching the very bottom of
                    // a scrolled list hides the FAB, and scrolling back up shows it again.
                    if (getActivity() != null && getActivity().getClass() != MainActivity.class)
                        ((ContactsActivity) getActivity()).setFabVisibility(false);
                    else
                        Router.INSTANCE.setFabVisibility(false);
                } else {
                    if (getActivity() != null && getActivity().getClass() != MainActivity.class)
                        ((ContactsActivity) getActivity()).setFabVisibility(true);
                    else
                        Router.INSTANCE.setFabVisibility(true);
                }
            }
        });

        // One TeamContact is built per user except the current one, matched by login ignoring
        // case; a null user list leaves the team empty.
        List<User> list=MightyCallApplication.getInstance().getUsers().getUsersList();
        mMyTeamList=new ArrayList<TeamContact>();
        User currUser=MightyCallApplication.getInstance().getCurrentUser();
        if(list!=null)
        for(User u:list)
            if(!u.getLoginV2().equalsIgnoreCase(currUser.getLoginV2())){

                TeamContact contact=new TeamContact();
                // Only the family name is copied here, and the adapter takes section letters from
                // the family name first.
                contact.setFamilyName(u.getLastName());

                // The display name falls back from "First Last" to the first name, then the last
                // name, then the first phone formatted. For example, first name "Ann" with an
                // empty last name gives "Ann". The last fallback reads element 0 of the phone
                // list.
                if(u.getFirstName()!=null && u.getFirstName().length()>0){
                    if(u.getLastName()!=null&&u.getLastName().length()>0)
                        contact.setContactDisplayName(u.getFirstName()+" "+u.getLastName());
                    else
                        contact.setContactDisplayName(u.getFirstName());

                }
                else
                if(u.getLastName()!=null&&u.getLastName().length()>0)
                    contact.setContactDisplayName(u.getLastName());
                else
                    contact.setContactDisplayName(PhoneNumberHelper.INSTANCE.formatPhoneNumber(
                            u.getPhones().get(0)));
                contact.setPhones(u.getPhones());
                contact.setExtension(u.getExtention());
                contact.setGuid(u.getUserGuid());

                if(u.getAvatarLarge()!=null&&u.getAvatarLarge().length()>0)
                contact.setPhotoUri(Uri.parse("http:"+u.getAvatarLarge()));
                contact.setRole(u.getRole());
                contact.setLastLogin(u.getLastLogin());
                mMyTeamList.add(contact);
                 }
        // Uses TeamContact's natural ordering; the adapter opens a section only where the first
        // letter differs from the previous contact, so a letter forms one section only when its
        // contacts end up next to each other.
        Collections.sort(mMyTeamList);
        mTeamAdapter=new TeamUsersAdapter(getActivity(),mMyTeamList,false);
        mContactsListView.setAdapter(mTeamAdapter);
        return rootLayout;
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Undoes the registration done on the same activity in onCreateView.
        if(getActivity()!=null)
            getActivity().unregisterReceiver(changeStatusEmployee);
    }

    /**
     * Each search builds a new adapter instead of filtering the current one. Null or empty text
     * restores the full sectioned team list; otherwise contacts whose display name contains the
     * text, ignoring case, are shown without headers. For example, "an" matches "Ann Lee" and
     * "Dan". It returns early if onCreateView has not yet created the list and adapter.
     */
    public void preformSearch(String text) {
        ArrayList<TeamContact> listSearchContacts=new ArrayList<>();
        if(mContactsListView==null||mTeamAdapter==null)
            return;
        if(text==null||text.length()<=0){
            mTeamAdapter= new TeamUsersAdapter(getActivity(), mMyTeamList,false);
            mContactsListView.setAdapter(mTeamAdapter);
            mTeamAdapter.notifyDataSetChanged();
            return;
        }
        for(TeamContact contact:mMyTeamList){
            if(contact.getDisplayContactName().toLowerCase().contains(text.toLowerCase()))
                listSearchContacts.add(contact);
        }

        mTeamAdapter= new TeamUsersAdapter(getActivity(), listSearchContacts,true);
        mContactsListView.setAdapter(mTeamAdapter);
        mTeamAdapter.notifyDataSetChanged();
    }

    /**
     * The row count is the number of contacts plus the number of headers; sectionIndexes holds the
     * list positions of the headers, each already shifted by the headers before it.
     */
    public class TeamUsersAdapter extends BaseAdapter {

        private final Context context;
        private final ArrayList<TeamContact> contactsArray;
        private final ArrayList<Integer> sectionIndexes;

        public TeamUsersAdapter(Context context, ArrayList<TeamContact> contactsArray, boolean isSearch) {
            this.contactsArray = contactsArray;
            this.context = context;
            sectionIndexes = new ArrayList<Integer>();
            int index = 0;
            int additionalHeaders = 0;

            // Positions of the letter header rows, counted together with the headers before them
            for (NativeContact nativeContact : contactsArray) {
                // Names are trimmed in place on the shared contact objects before their first
                // letter is read.
                if (nativeContact.getGivenName() != null)
                    nativeContact.setGivenName(nativeContact.getGivenName().trim());
                if (nativeContact.getFamilyName() != null)
                    nativeContact.setFamilyName(nativeContact.getFamilyName().trim());

                // Section key: the first letter of the family name, else of the given name, else
                // "#".
                String first = "#";
                if (nativeContact.getFamilyName() != null && nativeContact.getFamilyName().length() > 0)
                    first = nativeContact.getFamilyName().toUpperCase().substring(0, 1);
                else if (nativeContact.getGivenName() != null && nativeContact.getGivenName().length() > 0)
                    first = nativeContact.getGivenName().toUpperCase().substring(0, 1);

                char firstLetter = first.toUpperCase().charAt(0);

                // Example: letters A, A, B give headers at 0 and 3 (index 2 plus one earlier
                // header), so the rows are A-header, A, A, B-header, B. Each contact is compared
                // only with the one before it.
                if (index == 0) {
                    sectionIndexes.add(index + additionalHeaders++);
                } else {
                    String prev = "#";
                    NativeContact previousContact = contactsArray.get(index - 1);

                    if (previousContact.getFamilyName() != null && previousContact.getFamilyName().length() > 0)
                        prev = previousContact.getFamilyName().toUpperCase().substring(0, 1);
                    else if (previousContact.getGivenName() != null && previousContact.getGivenName().length() > 0)
                        prev = previousContact.getGivenName().toUpperCase().substring(0, 1);

                    if (firstLetter != prev.toUpperCase().charAt(0)) {
                        // Two numeric keys in a row, such as "1" then "2", share one section,
                        // because a header is skipped only when both are numeric; "#" is not
                        // numeric.
                        if (!isNumeric(first) || !isNumeric(prev)) {
                            sectionIndexes.add(index + additionalHeaders++);
                        }
                    }
                }

                index++;
            }

            // Search results drop all headers, so every position maps straight onto a contact.
            if (isSearch)
                sectionIndexes.clear();
        }

        @Override
        public int getCount() {

            // An empty or null contact list shows no rows at all.
            if (contactsArray == null || contactsArray.size() == 0)
                return 0;

            return contactsArray.size() + sectionIndexes.size();
        }

        @Override
        public Object getItem(int location) {
            // Indexes the contacts directly without the header offset; row taps use getRealItem
            // instead.
            return contactsArray.get(location);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        // Maps a list position to its contact by skipping the header rows before it
        public Object getRealItem(int position) {
            // Example: with headers at 0 and 3, position 4 counts both and gives contact index 2.
            // Header positions are filtered out before this is called, as the click listener does.
            int additionalHeaders = 0;
            for (Integer value : sectionIndexes) {
                if (value < position)
                    additionalHeaders++;
            }
            return contactsArray.get(position - additionalHeaders);
        }

        public boolean isNumeric(String in_string) {
            // Matches an optional sign, digits and an optional decimal point, such as "7" or
            // "-1.5"; "#" and letters do not match.
            return in_string.matches("[-+]?\\d*\\.?\\d+");
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The context is cast to Activity for its inflater, and every row is inflated anew
            // without reusing convertView.
            Activity act = ((Activity) context);
            LayoutInflater inflater = act.getLayoutInflater();

            // Same header offset as getRealItem. At a header position this finds the first contact
            // of the coming section, whose letter the header shows; for a header at 3 with one
            // earlier header that is contact 2.
            int additionalHeaders = 0;

            for (Integer value : sectionIndexes) {
                if (value < position)
                    additionalHeaders++;
            }
            TeamContact nativeContact = contactsArray.get(position - additionalHeaders);
            View rowView;
            String contactName = nativeContact.getDisplayContactName();
            String extension = nativeContact.getExtension();

            String ID = nativeContact.getGuid();
            Uri photoUri = nativeContact.getPhotoUri();

            String first = "#";
            if (!TextUtils.isEmpty(nativeContact.getFamilyName()))
                first = nativeContact.getFamilyName().toUpperCase().substring(0, 1);
            else if (!TextUtils.isEmpty(nativeContact.getGivenName()))
                first = nativeContact.getGivenName().toUpperCase().substring(0, 1);

            char firstLetter = first.toUpperCase().charAt(0);

            if (sectionIndexes.contains(position)) {
                rowView = inflater.inflate(R.layout.partition_contacts, null);
                TextView letter = (TextView) rowView.findViewById(R.id.letter);
                letter.setText(String.valueOf(firstLetter));
            } else {
                rowView = inflater.inflate(R.layout.row_team_contacts, null);
                View isOnlineView = rowView.findViewById(R.id.is_online);
                TextView name = (TextView) rowView.findViewById(R.id.name);
                name.setText(contactName);
                // Taps on the name, avatar and call icon are all forwarded as item clicks on this
                // position, so they share the list's click logic.
                name.setOnClickListener(view -> {
                    if (mContactsListView != null) {
                        mContactsListView.performItemClick(view, position, 0);
                    }
                    AnalyticsManager.getInstance().record("Name_Call", CATEGORY, SCREEN, "Current_Tab", "MyTeam");

                });

                ImageView onlinePhoto = (ImageView) rowView.findViewById(R.id.online_photo);

                String photoUrl = "";
                if (photoUri != null) {
                    photoUrl = photoUri.toString();
                    if (photoUrl.contains("///"))
                        photoUrl = "https://" + photoUri.toString().substring(8);
                }

                onlinePhoto.setOnClickListener(view -> {
                    if (mContactsListView != null) {
                        mContactsListView.performItemClick(view, position, 0);
                    }
                    AnalyticsManager.getInstance().record("Avatar_Call", CATEGORY, SCREEN, "Current_Tab", "MyTeam");

                });

                TextView photoLetter = (TextView) rowView.findViewById(R.id.no_photo_letter);

                // Without a photo URL the letter placeholder stays visible; otherwise Glide loads
                // the avatar cropped to a circle and hides the placeholder.
                if (TextUtils.isEmpty(photoUrl)) {
                    photoLetter.setVisibility(View.VISIBLE);
                } else {
                    photoLetter.setVisibility(View.GONE);
                    Glide.with(TeamContactsFragment.this)
                            .load(photoUrl)
                            .circleCrop()
                            .into(onlinePhoto);
                }

                TextView roleText=(TextView) rowView.findViewById(R.id.role_tv);
                CardView cardBg=(CardView)rowView.findViewById(R.id.bg_card_role);
                ImageView busyDate=(ImageView)rowView.findViewById(R.id.bg_iv_role);
                int colorRole= ContextCompat.getColor(context,R.color.common_white);
                int colorInv= ContextCompat.getColor(context,R.color.common_clouds);
                // Invited members show the invited label with the extra image and a different card
                // color. Others show their capitalized role, or no role card when the role is
                // empty.
                if(nativeContact.isInvited()) {

                    roleText.setText(R.string.invited);
                    cardBg.setCardBackgroundColor(colorInv);
                    busyDate.setVisibility(View.VISIBLE);
                    cardBg.setVisibility(View.VISIBLE);

                }
                else{
                    String rolStr=nativeContact.getRole();

                    if(TextUtils.isEmpty(rolStr)) {

                        cardBg.setVisibility(View.GONE);
                    }
                    else{

                        roleText.setText(StringExtKt.capitalize(rolStr));
                        cardBg.setCardBackgroundColor(colorRole);
                        busyDate.setVisibility(View.GONE);
                        cardBg.setVisibility(View.VISIBLE);
                    }
                }

                    // With no extension the view keeps the text from the layout.
                    if(!TextUtils.isEmpty(extension)) {
                    TextView extensionTV = (TextView) rowView.findViewById(R.id.extension);
                    extensionTV.setText("#" + extension);
                }
                ImageView makeCall = (ImageView) rowView.findViewById(R.id.make_call);
                // Consult is applied after transfer, so its icon wins when both flags are set.
                if (isTransfer)
                    makeCall.setImageResource(R.drawable.transfer_to_selector);
                if (isConsult)
                    makeCall.setImageResource(R.drawable.consult_with_selector);

                makeCall.setOnClickListener(v -> {
                    AnalyticsManager.getInstance().record("Handset_Call", CATEGORY, SCREEN, "Current_Tab", "MyTeam");
                    if (mContactsListView != null) {
                        mContactsListView.performItemClick(v, position, 0);
                    }
                });

                // Invited members always get the offline drawable; others get a drawable for their
                // status, and UNDEFINED clears the background.
                if(nativeContact.isInvited())
                    isOnlineView.setBackground(ResourcesCompat.getDrawable(getResources(),R.drawable.busy_offline,null));
                else
                switch (MightyCallApplication.getInstance().statusManager.getStatusEmployee(ID)) {
                    case BUSY:
                        isOnlineView.setBackground(ResourcesCompat.getDrawable(getResources(),R.drawable.busy_online,null));
                        break;
                    case DND:
                        isOnlineView.setBackground(ResourcesCompat.getDrawable(getResources(),R.drawable.busy_dnd,null));
                        break;
                    case AVAILABLE:
                        isOnlineView.setBackground(ResourcesCompat.getDrawable(getResources(),R.drawable.busy_high,null));
                        break;
                    case UNDEFINED:
                        isOnlineView.setBackground(null);
                        break;
                }
            }


            return rowView;
        }
    }

}
