/*
 * Adapts a contact list to a RecyclerView, with an optional banner row first and a header row
 * before each new initial. The constructor or updateData sorts the list in place and rebuilds
 * orderDictionary, mapping every position to an Order that getItemCount, getItemViewType and
 * onBindViewHolder read. Clicks on the banner, rows and row buttons pass through static invoke
 * helpers to private handlers, which notify the banner or contact listener if one is set. The
 * isConsult and isTransfer flags change the row icons and turn a card tap into a call request.
 */
package com.almenix.mightycall.ui.contacts.rv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.almenix.mightycall.MightyCallApplication;
import com.almenix.mightycall.R;
import com.almenix.mightycall.configuration.ConfigurationManager;
import com.almenix.mightycall.configuration.PolicyManager;
import com.almenix.mightycall.managers.ContactsSyncManager;
import com.almenix.mightycall.models.models.Contact;
import com.almenix.mightycall.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ContactsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Row types, as stored in each Order and returned by getItemViewType.
     */
    static final int ViewTypeBanner = 0;
    static final int ViewTypeContact = 2;
    static final int ViewTypeHeader = 1;
    private static final String TAG = "ContactsAdapter";
    /**
     * Both listeners may be null; every notification checks before calling.
     */
    BannerEventListener bannerEventListener;
    ContactEventListener contactEventListener;
    Context context;
    /**
     * Sorted in place by Contact's natural order in updateData and the constructor, so the
     * caller's own list is reordered too.
     */
    ArrayList<Contact> contacts;
    /**
     * When true, position 0 is the banner row; setBannerState rebuilds all rows when it changes.
     */
    boolean isBanner;
    /**
     * isConsult and isTransfer swap the call icon, hide the action for phoneless contacts, and
     * make a card tap request a call instead of opening the contact.
     */
    boolean isConsult;
    public boolean isSearch;
    boolean isTransfer;
    // Adapter position -> row type and index into contacts or section titles
    Map<Integer, Order> orderDictionary;
    /**
     * Holds one entry per distinct initial, in first-seen order; a header row's Order.index points
     * here.
     */
    ArrayList<String> sectionTitles;

    public interface BannerEventListener {
        void onSkipButtonClicked();

        void onSyncButtonClicked();
    }

    public interface ContactEventListener {
        void onCallButtonClicked(ArrayList<String> phones);

        void onContactClicked(String contactId);

        void onEmailButtonClicked(String email);
    }

    /**
     * For contact rows, index points into contacts; for header rows, into sectionTitles; for the
     * banner it is 0.
     */
    public static class Order {
        final int index;
        final int viewType;

        public Order(int viewType, int index) {
            this.viewType = viewType;
            this.index = index;
        }
    }

    /**
     * Leaves context, contacts and both maps null: getItemCount returns 0 until updateData runs,
     * and onCreateViewHolder needs context, which this constructor does not set.
     */
    public ContactsAdapter() {
    }

    /**
     * The static invoke methods let the click lambdas in onBindViewHolder reach the private
     * handlers. Each one only forwards its arguments, and the handlers ignore the View.
     */
    public static void invokeCardClicked(ContactsAdapter contactsAdapter, Contact contact, View view) {
        contactsAdapter.handleCardClick(contact, view);
    }

    public static void invokeSkipClicked(ContactsAdapter contactsAdapter, View view) {
        contactsAdapter.handleSkipClick(view);
    }

    public static void invokeCallClicked(ContactsAdapter contactsAdapter, Contact contact, View view) {
        contactsAdapter.handleCallClick(contact, view);
    }

    public static void invokeEmailClicked(ContactsAdapter contactsAdapter, Contact contact, View view) {
        contactsAdapter.handleEmailClick(contact, view);
    }

    /**
     * Runs as the completion callback of removeAccountAsync in onBindViewHolder and calls
     * saveUserAccount with null.
     */
    public static void invokeSaveUserAccount(ContactsSyncManager manager) {
        saveUserAccount(manager);
    }

    public static void invokeSyncClicked(ContactsAdapter contactsAdapter, View view) {
        contactsAdapter.handleSyncClick(view);
    }

    private void handleSyncClick(View view) {
        onSyncButtonClicked();
    }

    private static void saveUserAccount(ContactsSyncManager manager) {
        manager.saveUserAccount(null);
    }

    private void handleSkipClick(View view) {
        onSkipButtonClicked();
    }

    private void handleEmailClick(Contact contact, View view) {
        onEmailButtonClicked(contact);
    }

    private void handleCallClick(Contact contact, View view) {
        onCallButtonClicked(contact);
    }

    private void handleCardClick(Contact contact, View view) {
        onCardClicked(contact);
    }

    /**
     * Passes the contact's full phone list to the listener; nothing happens when no listener is
     * set.
     */
    private void onCallButtonClicked(Contact contact) {
        ContactEventListener contactEventListener = this.contactEventListener;
        if (contactEventListener != null) {
            contactEventListener.onCallButtonClicked(contact.getPhones());
        }
    }

    /**
     * In consult or transfer mode a card tap acts like the call button and sends the phones;
     * otherwise it opens the contact by its id.
     */
    private void onCardClicked(Contact contact) {
        ContactEventListener contactEventListener = this.contactEventListener;
        if (contactEventListener != null) {
            if (this.isConsult || this.isTransfer) {
                contactEventListener.onCallButtonClicked(contact.getPhones());
            } else {
                contactEventListener.onContactClicked(contact.getContactId());
            }
        }
    }

    private void onEmailButtonClicked(Contact contact) {
        ContactEventListener contactEventListener = this.contactEventListener;
        if (contactEventListener != null) {
            contactEventListener.onEmailButtonClicked(contact.getEmail());
        }
    }

    // Inserts a header row before the first contact of each initial letter
    private void prepareRowsList(ArrayList<Contact> arrayList) {
        int row;
        // The banner takes position 0, so the first header lands at position 1.
        if (this.isBanner) {
            this.orderDictionary.put(0, new Order(ViewTypeBanner, 0));
            row = 1;
        } else {
            row = 0;
        }
        Iterator<Contact> it = arrayList.iterator();
        int index = 0;
        while (it.hasNext()) {
            Contact next = it.next();
            // A contact with neither a last name nor a first name falls under "#".
            String initial = "#";
            // The last name takes precedence over the first name, and only its first character,
            // upper-cased, becomes the initial.
            if (next.getLastName() != null && next.getLastName().length() > 0) {
                initial = next.getLastName().toUpperCase().substring(0, 1);
            } else if (next.getFirstName() != null && next.getFirstName().length() > 0) {
                initial = next.getFirstName().toUpperCase().substring(0, 1);
            }
            // A header is added only the first time an initial is seen. A later contact whose
            // initial already has a title gets no new header and simply follows the previous row.
            if (!this.sectionTitles.contains(initial)) {
                this.sectionTitles.add(initial);
                this.orderDictionary.put(Integer.valueOf(row), new Order(ViewTypeHeader, this.sectionTitles.size() - 1));
                row++;
            }
            // Example with the banner on and contacts Adams, Allen and Brown left in that order by
            // the sort: 0 banner, 1 header A (title 0), 2 Adams (index 0), 3 Allen (index 1), 4
            // header B (title 1), 5 Brown (index 2), six rows in all.
            this.orderDictionary.put(Integer.valueOf(row), new Order(ViewTypeContact, index));
            row++;
            index++;
        }
    }

    @Override
    public int getItemCount() {
        Map<Integer, Order> map = this.orderDictionary;
        // orderDictionary stays null until a non-null list arrives, which gives 0 rows.
        if (map != null) {
            return map.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // A position missing from the map is reported as a header.
        Order order = this.orderDictionary.get(Integer.valueOf(position));
        if (order != null) {
            return order.viewType;
        }
        return ViewTypeHeader;
    }

    public boolean isNumeric(String str) {
        // Accepts an optional sign, optional digits, an optional dot and at least one digit, so
        // "12", "-3.5" and ".5" match while "5." and "" do not.
        return str.matches("[-+]?\\d*\\.?\\d+");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Order order = this.orderDictionary.get(Integer.valueOf(position));
        // A position the map lacks is left unbound.
        if (order == null) {
            return;
        }
        // Branches on the holder's own view type, which onCreateViewHolder chose from
        // getItemViewType for this position.
        int itemViewType = viewHolder.getItemViewType();
        if (itemViewType == ViewTypeBanner) {
            ((TextView) ((BannerViewHolder) viewHolder).itemView.findViewById(R.id.textBannerTitle)).setText(this.context.getString(R.string.start_using, PolicyManager.INSTANCE.getAppName()));
            // When sync is unavailable, the sync button is hidden and any existing sync account is
            // removed in the background; saveUserAccount is then called with null.
            if (ConfigurationManager.INSTANCE.isSyncAvailable()) {
                ((BannerViewHolder) viewHolder).getSyncButton().setVisibility(View.VISIBLE);
                ((BannerViewHolder) viewHolder).getSyncButton().setOnClickListener(view -> invokeSyncClicked(this, view));
            } else {
                ((BannerViewHolder) viewHolder).getSyncButton().setVisibility(View.GONE);
                ContactsSyncManager syncManager = MightyCallApplication.getInstance().syncManager;
                if (syncManager != null && syncManager.isAccountAvailable()) {
                    syncManager.removeAccountAsync(() -> invokeSaveUserAccount(syncManager));
                }
            }
            ((BannerViewHolder) viewHolder).getSkipButton().setOnClickListener(view -> invokeSkipClicked(this, view));
            return;
        }
        if (itemViewType != ViewTypeHeader) {
            if (itemViewType != ViewTypeContact) {
                return;
            }
            ContactItemViewHolder contactItemViewHolder = (ContactItemViewHolder) viewHolder;
            Contact contact = null;
            // A stale index into contacts is logged, and the row is left unbound instead of
            // throwing.
            try {
                contact = this.contacts.get(order.index);
            } catch (Exception e) {
                Log.d(TAG, "Error: " + e.getMessage());
            }
            if (contact != null) {
                final Contact rowContact = contact;
                // Clears state left by a previous contact in this recycled holder before the
                // fields below are set.
                contactItemViewHolder.resetToDefaults();
                String firstName = contact.getFirstName();
                String lastName = "";
                // firstName ends up as the first name plus the patronymic, with a space only when
                // both exist; for example, "Ann" and "Marie" give "Ann Marie".
                if (firstName == null || contact.getFirstName().length() <= 0) {
                    firstName = "";
                }
                if (contact.getPatronymic() != null && contact.getPatronymic().length() > 0) {
                    if (firstName.length() != 0) {
                        firstName = firstName.concat(" ");
                    }
                    firstName = new StringBuilder(firstName).append(contact.getPatronymic()).toString();
                }
                if (contact.getLastName() != null && contact.getLastName().length() > 0) {
                    lastName = contact.getLastName();
                }
                // With both parts, firstName goes to the upper view and the last name to the lower
                // one. With only one part, the upper view is hidden and that part fills the lower
                // view. With neither, the display name is used, or a default unknown-contact
                // string when it is null.
                if (firstName.length() > 0 && lastName.length() > 0) {
                    contactItemViewHolder.name.setText(firstName);
                    contactItemViewHolder.lastName.setText(lastName);
                } else if (firstName.length() > 0) {
                    contactItemViewHolder.name.setVisibility(8);
                    contactItemViewHolder.lastName.setText(firstName);
                } else if (lastName.length() > 0) {
                    contactItemViewHolder.name.setVisibility(8);
                    contactItemViewHolder.lastName.setText(lastName);
                } else {
                    String displayName = contact.getDisplayName();
                    contactItemViewHolder.name.setVisibility(8);
                    if (displayName == null) {
                        contactItemViewHolder.lastName.setText(this.context.getString(R.string.default_unknown_contact_name));
                    } else {
                        contactItemViewHolder.lastName.setText(displayName);
                    }
                }
                contactItemViewHolder.avatarView.setImageResource(R.drawable.ic_avatar);
                // Without a phone, consult and transfer modes hide the action. Otherwise the call
                // button takes a mail icon; if an email exists it is hidden in favour of the
                // separate mail button, and if not it stays visible with no listener.
                if (contact.getPhone() == null || contact.getPhone().length() == 0) {
                    if (this.isTransfer || this.isConsult) {
                        contactItemViewHolder.actionCall.setVisibility(8);
                    } else {
                        contactItemViewHolder.actionCall.setImageResource(R.drawable.ic_mail_24dp);
                        if (contact.getEmail() != null && contact.getEmail().length() > 0) {
                            contactItemViewHolder.actionCall.setVisibility(8);
                            contactItemViewHolder.actionMail.setVisibility(View.VISIBLE);
                            contactItemViewHolder.actionMail.setOnClickListener(view -> invokeEmailClicked(this, rowContact, view));
                        }
                    }
                } else {
                    // With a phone, transfer and consult only change the icon. Consult is checked
                    // second, so its icon wins when both flags are set.
                    if (this.isTransfer) {
                        contactItemViewHolder.actionCall.setImageResource(R.drawable.ic_swap_calls_24dp);
                    }
                    if (this.isConsult) {
                        contactItemViewHolder.actionCall.setImageResource(R.drawable.ic_people_new_24dp);
                    }
                    contactItemViewHolder.actionCall.setOnClickListener(view -> invokeCallClicked(this, rowContact, view));
                }
                // A tap anywhere on the row goes through onCardClicked, whose action depends on
                // the consult and transfer flags.
                contactItemViewHolder.itemView.setOnClickListener(view -> invokeCardClicked(this, rowContact, view));
                return;
            }
            return;
        }
        // Any remaining type is a header, and its Order.index selects the title from
        // sectionTitles.
        ContactHeaderViewHolder contactHeaderViewHolder = (ContactHeaderViewHolder) viewHolder;
        String str = this.sectionTitles.get(order.index);
        contactHeaderViewHolder.title.setText(str);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == ViewTypeHeader) {
            return new ContactHeaderViewHolder(LayoutInflater.from(this.context).inflate(R.layout.contact_header_item_layout, viewGroup, false));
        }
        // Every view type other than header and contact, including the banner's 0, gets the banner
        // layout.
        if (viewType != ViewTypeContact) {
            return new BannerViewHolder(LayoutInflater.from(this.context).inflate(R.layout.contacts_banner_layout, viewGroup, false));
        }
        return new ContactItemViewHolder(LayoutInflater.from(this.context).inflate(R.layout.contact_item_layout, viewGroup, false));
    }

    public void onSkipButtonClicked() {
        BannerEventListener bannerEventListener = this.bannerEventListener;
        if (bannerEventListener != null) {
            bannerEventListener.onSkipButtonClicked();
        }
    }

    public void onSyncButtonClicked() {
        BannerEventListener bannerEventListener = this.bannerEventListener;
        if (bannerEventListener != null) {
            bannerEventListener.onSyncButtonClicked();
        }
    }

    public void setBannerState(boolean isBanner) {
        // Rebuilds rows from the current list so the banner row appears or disappears; if no list
        // has been set yet, only the flag changes.
        this.isBanner = isBanner;
        if (this.contacts != null)
            updateData(this.contacts);
    }

    public void setOnBannerEventListener(BannerEventListener bannerEventListener) {
        this.bannerEventListener = bannerEventListener;
    }

    public void setOnContactEventListener(ContactEventListener contactEventListener) {
        this.contactEventListener = contactEventListener;
    }

    /**
     * Replaces the list, rebuilds titles and positions from scratch, then redraws every row. The
     * list must not be null and is sorted in place. An empty list gives zero rows, with no banner
     * even when isBanner is set.
     */
    public void updateData(ArrayList arrayList) {
        this.contacts = arrayList;
        this.sectionTitles = new ArrayList<>();
        this.orderDictionary = new HashMap();
        Collections.sort(this.contacts);
        if (arrayList.size() > 0) {
            prepareRowsList(arrayList);
        }
        notifyDataSetChanged();
    }

    /**
     * A null list leaves the adapter with no rows until updateData.
     */
    public ContactsAdapter(Context context, ArrayList<Contact> arrayList, boolean isSearch, boolean isConsult, boolean isTransfer, boolean isBanner) {
        this.contacts = arrayList;
        this.context = context;
        this.isConsult = isConsult;
        this.isTransfer = isTransfer;
        this.isSearch = isSearch;
        this.isBanner = isBanner;
        if (arrayList == null) {
            return;
        }
        this.sectionTitles = new ArrayList<>();
        this.orderDictionary = new HashMap();
        // Builds the rows the same way as updateData, but without notifyDataSetChanged.
        Collections.sort(this.contacts);
        if (arrayList.size() > 0) {
            prepareRowsList(arrayList);
        }
    }
}
