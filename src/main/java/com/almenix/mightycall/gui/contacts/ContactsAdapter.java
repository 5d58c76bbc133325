/*
 * Builds a sectioned contact list for a RecyclerView, with an optional banner row, a letter header
 * each time a new initial appears, and one row per contact. prepareRowsList flattens the contacts
 * into orderDictionary, which maps each adapter position to an Order holding a view type and an
 * index into sectionTitles or contacts. getItemCount, getItemViewType and onBindViewHolder all
 * read that map. updateData and setBannerState rebuild it and refresh the view. Row clicks go to
 * the optional listeners, and the consult and transfer flags change both the action icon and what
 * a card tap sends.
 */
package com.almenix.mightycall.gui.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.almenix.mightycall.R;
import com.almenix.mightycall.gui.contacts.rv.BannerViewHolder;
import com.almenix.mightycall.gui.contacts.rv.ContactHeaderViewHolder;
import com.almenix.mightycall.gui.contacts.rv.ContactItemViewHolder;
import com.almenix.mightycall.models.Contact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ContactsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These three values are what getItemViewType returns and what onCreateViewHolder and
     * onBindViewHolder switch on.
     */
    static final int ViewTypeBanner = 0;
    static final int ViewTypeHeader = 1;
    static final int ViewTypeContact = 2;

    /**
     * All fields stay null here, so getItemCount reports 0 until updateData supplies a list.
     */
    ContactsAdapter(){}


    /**
     * For a header, index points into sectionTitles. For a contact, it points into contacts. The
     * banner row always uses 0.
     */
    class Order
    {
        int viewType;
        int index;

        Order(int viewType, int index){
            this.viewType = viewType;
            this.index = index;
        }
    }

    ArrayList<Contact> contacts;
    ArrayList<String> sectionTitles;
    /**
     * The keys are the consecutive positions 0 to n-1 written by prepareRowsList, so the map's
     * size is the item count.
     */
    Map<Integer, Order> orderDictionary;

    Context context;
    ContactEventListener contactEventListener;
    BannerEventListener bannerEventListener;
    boolean isConsult;
    boolean isTransfer;
    boolean isSearch;
    boolean isBanner;

    public ContactsAdapter(Context context, ArrayList<Contact> adapterData, boolean isSearch, boolean isConsult, boolean isTransfer, boolean isBanner)
    {
        {
            contacts = adapterData;
            this.context = context;
            this.isConsult = isConsult;
            this.isTransfer = isTransfer;
            this.isSearch = isSearch;
            this.isBanner = isBanner;
            // A null list leaves orderDictionary null, so getItemCount reports 0 until updateData.
            if (adapterData == null) {
                return;
            }

            sectionTitles = new ArrayList<>();
            orderDictionary = new HashMap<>();


            // An empty list leaves an empty map, with no banner row even if isBanner is set.
            if (adapterData.size() > 0)
            {
                prepareRowsList(adapterData);
            }
        }
    }

    /**
     * This call replaces the contacts, titles and position map together, so indexes stored in an
     * Order always point into the current lists.
     */
    public void updateData(ArrayList adapterData)
    {
        contacts = adapterData;
        sectionTitles = new ArrayList<>();
        orderDictionary = new HashMap<>();
        if (adapterData.size() > 0)
        {
            prepareRowsList(adapterData);
        }
        // A full refresh is needed because any added or removed header shifts every later
        // position.
        notifyDataSetChanged();
    }

    /**
     * Example with the banner on and last names Adams, Allen and Brown: 0 is the banner, 1 is
     * header A (title 0), 2 and 3 are contacts 0 and 1, 4 is header B (title 1), and 5 is contact
     * 2, giving six items.
     */
    private void prepareRowsList(ArrayList<Contact> adapterData)
    {
        int orderIndex = 0;
        if (isBanner){ //add banner
            orderDictionary.put(orderIndex, new Order(ViewTypeBanner,0));
            orderIndex++; //next section
        }

        int contactIndex=0;
        for (Contact contact: adapterData)
        {
            String title;
            // The section key is the uppercased first letter of the last name, else of the first
            // name, else "#".
            if (contact.getLastName() != null && contact.getLastName().length()>0){
                title = contact.getLastName().toUpperCase().substring(0, 1);
            }
            else {
                if (contact.getFirstName() != null && contact.getFirstName().length() >0 ){
                    title = contact.getFirstName().toUpperCase().substring(0, 1);
                }
                else{
                    title = "#";
                }
            }

            // Titles keep their first-seen order. A contact whose initial was already seen gets no
            // new header and sits under whichever header comes before it.
            if (!sectionTitles.contains(title)) { //add section
                sectionTitles.add(title);

                orderDictionary.put(orderIndex, new Order(ViewTypeHeader,sectionTitles.size()-1));
                orderIndex++; //in item
            }
            // contactIndex counts only contacts, so it matches the contact's place in adapterData,
            // while orderIndex also counts banner and header rows.
            orderDictionary.put(orderIndex, new Order(ViewTypeContact,contactIndex));
            orderIndex++; //next item
            contactIndex++;
        }
    }

    public void setOnContactEventListener(ContactEventListener contactEventListener) {
        this.contactEventListener = contactEventListener;
    }
    public void setOnBannerEventListener(BannerEventListener bannerEventListener) {
        this.bannerEventListener = bannerEventListener;
    }

    /**
     * Toggling the banner inserts or removes position 0, so the whole map is rebuilt through
     * updateData.
     */
    public void setBannerState(boolean isBanner){
        this.isBanner = isBanner;
        if (contacts != null)
            updateData(contacts);
    }

    public boolean isNumeric(String string) {
        // The pattern allows an optional sign, digits, an optional point and at least one trailing
        // digit: "-12.5" and ".5" match, while "5." and "" do not.
        return string.matches("[-+]?\\d*\\.?\\d+");
    }


    @Override
    public int getItemCount() {
        if (orderDictionary != null)
            return orderDictionary.size();
        else
            return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // A position with no entry falls back to the header type.
        Order order = orderDictionary.get(position);
        if (order != null)
            return order.viewType;
        else
            return ViewTypeHeader;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType)
        {
            case ViewTypeBanner:
            {
                View syncBannerView = LayoutInflater.from(context).inflate(R.layout.contacts_banner,parent, false);
                return new BannerViewHolder(syncBannerView);
            }

            case ViewTypeHeader:
            {
                View contactsHeaderView = LayoutInflater.from(context)
                        .inflate(R.layout.contacts_header,
                                parent, false);
                return new ContactHeaderViewHolder(contactsHeaderView);
            }
            case ViewTypeContact:
            {
                View contactView = LayoutInflater.from(context)
                        .inflate(R.layout.contacts_clients_row,
                                parent, false);
                return new ContactItemViewHolder(contactView);
            }
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The Order for a position tells which list to read and at which index.
        Order order = orderDictionary.get(position);
        if (order == null)
            return;

        switch (holder.getItemViewType())
        {
            case ViewTypeBanner:
            {
                BannerViewHolder viewHolder = (BannerViewHolder)holder;
                // The banner buttons get new click handlers on every bind, and these forward to
                // bannerEventListener.
                viewHolder.getSyncButton().setOnClickListener(v -> onSyncButtonClicked());
                viewHolder.getSkipButton().setOnClickListener(v -> onSkipButtonClicked());
                break;
            }
            case ViewTypeHeader:
            {
                ContactHeaderViewHolder viewHolder = (ContactHeaderViewHolder)holder;
                viewHolder.title.setText(sectionTitles.get(order.index));
                break;
            }
            case ViewTypeContact:
            {
                ContactItemViewHolder viewHolder = (ContactItemViewHolder)holder;
                // order.index is the contact's position in contacts, not the adapter position,
                // which also counts banner and header rows.
                Contact contact = contacts.get(order.index);
                if (contact != null){
                    // This runs before any field is set, because the branches below hide views or
                    // swap icons only in some cases, and a recycled holder would otherwise keep
                    // them from an earlier contact.
                    viewHolder.resetToDefaults();

                    // The first name and patronymic are joined with a space. For example, "Ivan"
                    // and "Petrovich" become "Ivan Petrovich", and a patronymic alone is used with
                    // no leading space.
                    String firstName = "";
                    if (contact.getFirstName() != null && contact.getFirstName().length()>0)
                        firstName = contact.getFirstName();
                    if (contact.getPatronymic() != null && contact.getPatronymic().length()>0)
                    {
                        //second name
                        if (firstName.length() != 0)
                            firstName += " ";
                        firstName += contact.getPatronymic();
                    }
                    String lName = "";
                    if (contact.getLastName() != null && contact.getLastName().length()>0)
                        lName = contact.getLastName();

                    // With both parts present, they fill the two text views. Otherwise the one
                    // part present, or the display name, goes into lastName and name is hidden.
                    if (firstName.length()>0 && lName.length()>0)
                    {
                        viewHolder.name.setText(firstName);
                        viewHolder.lastName.setText(lName);
                    }
                    else{

                        if (firstName.length()  > 0){

                            viewHolder.name.setVisibility(View.GONE);
                            viewHolder.lastName.setText(firstName);
                        }
                        else
                        {
                            if (lName.length()  > 0) {

                                viewHolder.name.setVisibility(View.GONE);
                                viewHolder.lastName.setText(lName);
                            }
                            else
                            {
                                String displayName = contact.getDisplayName();
                                viewHolder.name.setVisibility(View.GONE);
                                if (displayName == null){
                                    // This string resource is shown only when there is no first
                                    // name, patronymic, last name or display name. An empty
                                    // display name is still shown as is.
                                    viewHolder.lastName.setText(context.getString(R.string.name_not_defined));
                                }
                                else {
                                    viewHolder.lastName.setText(displayName);
                                }
                            }
                        }
                    }

                    viewHolder.avatarView.setImageResource(R.drawable.ic_i_40_contact);

                    // The transfer icon is set first, so when both flags are on, the consult icon
                    // replaces it.
                    if (contact.getPhone() != null && contact.getPhone().length() != 0)
                    {
                        if (isTransfer)
                            viewHolder.actionCall.setImageResource(R.drawable.ic_i_24dp_list_transfer);
                        if (isConsult)
                            viewHolder.actionCall.setImageResource(R.drawable.ic_i_24dp_list_add);

                        viewHolder.actionCall.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                onCallButtonClicked(contact);
                            }
                        });
                    }
                    else if (isTransfer || isConsult){
                        viewHolder.actionCall.setVisibility(View.GONE);
                    }
                    else {
                        // In normal mode, the call icon is shown as disabled. If the contact has
                        // an email, the mail button replaces it.
                        viewHolder.actionCall.setImageResource(R.drawable.ic_i_24_dp_action_call_disabled);

                        if (contact.getEmail() != null && contact.getEmail().length()>0)
                            {
                            viewHolder.actionCall.setVisibility(View.GONE);
                            viewHolder.actionMail.setVisibility(View.VISIBLE);

                                viewHolder.actionMail.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        onEmailButtonClicked(contact);
                                    }
                                });
                            }
                        }
                        // Every bound contact row gets a card click handler, whatever its phone or
                        // email state.
                        viewHolder.itemView.setOnClickListener(new View.OnClickListener()  {
                            @Override
                            public void onClick(View view) {
                                onCardClicked(contact);
                            }
                        });
                }
            }
        }
    }

    private void onCallButtonClicked(Contact contact) {
        if (contactEventListener != null) {
            // The whole list from getPhones is passed, not the single value from getPhone that was
            // checked above.
            contactEventListener.onCallButtonClicked(contact.getPhones());
        }
    }

    private void onEmailButtonClicked(Contact contact) {
        if (contactEventListener != null) {
            contactEventListener.onEmailButtonClicked(contact.getEmail());
        }
    }

    private void onCardClicked(Contact contact) {
        if (contactEventListener != null)
        {
            // In consult or transfer mode, a card tap acts like the call button. Otherwise it
            // passes the contact id for opening the contact.
            if (isConsult || isTransfer){

                contactEventListener.onCallButtonClicked(contact.getPhones());
            }
            else{
                contactEventListener.onContactClicked(contact.getContactId());
            }
        }
    }
    void onSyncButtonClicked(){
        if (bannerEventListener != null) {
            bannerEventListener.onSyncButtonClicked();
        }
    }
    void onSkipButtonClicked(){
        if (bannerEventListener != null) {
            bannerEventListener.onSkipButtonClicked();
        }
    }

    /**
     * The adapter works without either listener. Each callback is skipped while its listener is
     * unset.
     */
    interface ContactEventListener{
        void onCallButtonClicked(ArrayList<String> phones);
        void onEmailButtonClicked(String email);
        void onContactClicked(String id);
    }

    interface BannerEventListener{
        void onSyncButtonClicked();
        void onSkipButtonClicked();
    }
}
