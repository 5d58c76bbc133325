/*
 * Shows device contacts in a sectioned list with an optional banner row at the top.
 * prepareRowsList fills orderDictionary so that each adapter position maps to an Order whose first
 * value is 0 for the banner, 1 for a letter header or 2 for a contact, and whose second value
 * indexes sectionTitles or contacts. onBindViewHolder reads that map to fill the banner, header
 * and contact holders, and wires clicks through the static invoke methods to private handlers that
 * notify contactEventListener when it is set. updateData and setBannerState rebuild the map from
 * scratch before refreshing the list.
 */
package com.almenix.mightycall.ui.contacts.rv;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.almenix.mightycall.MightyCallApplication;
import com.almenix.mightycall.R;
import com.almenix.mightycall.configuration.ConfigurationManager;
import com.almenix.mightycall.configuration.PolicyManager;
import com.almenix.mightycall.managers.ContactsSyncManager;
import com.almenix.mightycall.models.types.NativeContact;

import java.util.ArrayList;
import java.util.HashMap;

public class NativeContactsAdapter extends ContactsAdapter {
    private ArrayList<NativeContact> contacts;

    public NativeContactsAdapter(Context context, ArrayList<NativeContact> contacts, boolean isSearch, boolean isConsult, boolean isTransfer, boolean isBanner) {
        // With null contacts and no banner, the rows are left empty until updateData.
        this.contacts = contacts;
        this.context = context;
        this.isConsult = isConsult;
        this.isTransfer = isTransfer;
        this.isSearch = isSearch;
        this.isBanner = isBanner;

        sectionTitles = new ArrayList<>();
        orderDictionary = new HashMap<>();
        if (contacts == null && !isBanner) return;

        // Rows are prepared only when there is at least one contact or a banner; an empty list
        // without a banner leaves both collections empty.
        if ((contacts != null && contacts.size() > 0) || this.isBanner) {
            prepareRowsList(contacts);
        }
    }

    @Override
    public void updateData(ArrayList contacts) {
        this.contacts = contacts;
        // New collections are required because prepareRowsList only adds entries, and
        // sectionTitles.contains decides whether a header is inserted, so reused collections would
        // drop headers for letters that were already present.
        sectionTitles = new ArrayList<>();
        orderDictionary = new HashMap<>();

        if ((contacts != null && contacts.size() > 0) || isBanner) {
            prepareRowsList(contacts);
        }

        // Runs even when nothing was prepared, so passing an empty list with no banner clears the
        // displayed rows.
        notifyDataSetChanged();
    }

    @Override
    public void setBannerState(boolean showBanner) {
        isBanner = showBanner;
        // Rebuilds from the current contacts; turning the banner on moves every header and contact
        // down by one position.
        updateData(contacts);
    }

    /**
     * Static entry points that receive the adapter explicitly; the click listeners in this package
     * call the call and email variants with an adapter and contact they hold.
     */
    public static void invokeSyncButtonClick(NativeContactsAdapter adapter, View view) {
        adapter.lambdaSyncClick(view);
    }

    public static void invokeSkipButtonClick(NativeContactsAdapter adapter, View view) {
        adapter.lambdaSkipClick(view);
    }

    /**
     * Called back after removeAccountAsync finishes, and saves a null user account.
     */
    public static void clearSavedAccount(ContactsSyncManager manager) {
        lambdaClearAccount(manager);
    }

    public static void invokeCardClick(NativeContactsAdapter adapter, NativeContact contact, View view) {
        adapter.lambdaCardClick(contact, view);
    }

    public static void invokeCallButtonClick(NativeContactsAdapter adapter, NativeContact contact, View view) {
        adapter.lambdaCallClick(contact, view);
    }

    public static void invokeEmailButtonClick(NativeContactsAdapter adapter, NativeContact contact, View view) {
        adapter.lambdaEmailClick(contact, view);
    }

    private void lambdaSyncClick(View v) {
        onSyncButtonClicked();
    }

    private static void lambdaClearAccount(ContactsSyncManager syncManager) {
        syncManager.saveUserAccount(null);
    }

    private void lambdaSkipClick(View v) {
        onSkipButtonClicked();
    }

    private void lambdaCardClick(NativeContact nativeContact, View v) {
        onCardClicked(nativeContact);
    }

    private void lambdaCallClick(NativeContact nativeContact, View v) {
        onCallButtonClicked(nativeContact);
    }

    private void lambdaEmailClick(NativeContact nativeContact, View v) {
        onEmailButtonClicked(nativeContact);
    }

    private void onCallButtonClicked(NativeContact nativeContact) {
        // The listener is read once so that the null check and the call use the same reference.
        ContactsAdapter.ContactEventListener listener = this.contactEventListener;
        if (listener != null) {
            listener.onCallButtonClicked(nativeContact.getPhones());
        }
    }

    private void onCardClicked(NativeContact nativeContact) {
        ContactsAdapter.ContactEventListener listener = this.contactEventListener;
        if (listener != null) {
            // In consult or transfer mode a card tap behaves like the call button and passes all
            // the contact's phones; otherwise it opens the contact by its native ID converted to a
            // string.
            if (!isConsult && !isTransfer) {
                listener.onContactClicked(String.valueOf(nativeContact.getNativeContactID()));
            } else {
                listener.onCallButtonClicked(nativeContact.getPhones());
            }
        }
    }

    private void onEmailButtonClicked(NativeContact nativeContact) {
        ContactsAdapter.ContactEventListener listener = this.contactEventListener;
        if (listener != null) {
            listener.onEmailButtonClicked(nativeContact.getEmail());
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ContactsAdapter.Order o = orderDictionary.get(position);
        // A position with no entry in orderDictionary is left unbound, so the holder keeps
        // whatever it showed before.
        if (o == null) return;

        switch (holder.getItemViewType()) {
            case 0: {
                BannerViewHolder viewHolder = (BannerViewHolder) holder;

                // When sync is unavailable the sync button is hidden, and any existing sync
                // account is removed in the background; the callback then saves a null account.
                if (ConfigurationManager.INSTANCE.isSyncAvailable()) {
                    viewHolder.getSyncButton().setVisibility(View.VISIBLE);
                    viewHolder.getSyncButton().setOnClickListener(view -> invokeSyncButtonClick(this, view));
                } else {
                    viewHolder.getSyncButton().setVisibility(View.GONE);

                    ContactsSyncManager syncManager = MightyCallApplication.getInstance().syncManager;
                    if (syncManager != null && syncManager.isAccountAvailable()) {
                        syncManager.removeAccountAsync(() -> clearSavedAccount(syncManager));
                    }
                }

                viewHolder.getSkipButton().setOnClickListener(view -> invokeSkipButtonClick(this, view));

                TextView infoText = viewHolder.itemView.findViewById(R.id.info_title);
                infoText.setText(context.getString(R.string.info_top_contact_sync, PolicyManager.INSTANCE.getAppName()));
            }
            break;

            case 1: {
                ContactHeaderViewHolder contactHeaderViewHolder = (ContactHeaderViewHolder) holder;
                // For a header row, o.index is the position of the letter in sectionTitles, as
                // recorded by prepareRowsList.
                String sectionTitle = this.sectionTitles.get(o.index);
                contactHeaderViewHolder.title.setText(sectionTitle);
            }
            break;

            case 2: {
                ContactItemViewHolder dialerListItemViewHolder = (ContactItemViewHolder) holder;
                // o.index is the contact's position in the list passed to prepareRowsList; the
                // constructor and updateData assign that same list to contacts before preparing,
                // which keeps the two aligned.
                NativeContact c = contacts.get(o.index);

                if (c == null) return;

                dialerListItemViewHolder.resetToDefaults();

                {
                    // Given, middle and family names are merged; for example "Ann", "Marie", "Lee"
                    // shows "Ann Marie" over "Lee", and a contact with only a middle name "Marie"
                    // gets no leading space and shows just "Marie" in the lastName view.
                    String contactName = c.getGivenName() != null && c.getGivenName().length() > 0 ? c.getGivenName() : "";

                    if (c.getMiddleName() != null && c.getMiddleName().length() > 0) {
                        if (contactName.length() != 0) contactName = contactName.concat(" ");
                        contactName = new StringBuilder(contactName).append(c.getMiddleName()).toString();
                    }

                    String contactLastName = c.getFamilyName() != null && c.getFamilyName().length() > 0 ? c.getFamilyName() : "";

                    // When only one part exists, the upper name view is hidden and that part goes
                    // in lastName; with no name parts at all, the display name is used, or the
                    // unknown-name string if it is null.
                    if (contactName.length() > 0 && contactLastName.length() > 0) {
                        dialerListItemViewHolder.name.setText(contactName);
                        dialerListItemViewHolder.lastName.setText(contactLastName);
                    } else if (contactName.length() > 0) {
                        dialerListItemViewHolder.name.setVisibility(View.GONE);
                        dialerListItemViewHolder.lastName.setText(contactName);
                    } else if (contactLastName.length() > 0) {
                        dialerListItemViewHolder.name.setVisibility(View.GONE);
                        dialerListItemViewHolder.lastName.setText(contactLastName);
                    } else {
                        String name = c.getDisplayContactName();
                        dialerListItemViewHolder.name.setVisibility(View.GONE);
                        if (name == null) {
                            dialerListItemViewHolder.lastName.setText(context.getString(R.string.contacts_unknown_name));
                        } else {
                            dialerListItemViewHolder.lastName.setText(name);
                        }
                    }

                }

                // The default avatar is set first so that a recycled row whose contact has no
                // photo does not keep another contact's image; Glide replaces it when a photo URI
                // exists.
                dialerListItemViewHolder.avatarView.setImageResource(R.drawable.ic_contact_avatar);
                if (c.getPhotoUri() != null) {
                    Glide.with(context).load(c.getPhotoUri()).placeholder(R.drawable.ic_contact_avatar).circleCrop().into(dialerListItemViewHolder.avatarView);
                }

                // If both isTransfer and isConsult are set, the consult icon wins because it is
                // applied second.
                if (c.getPhoneNumber() != null && c.getPhoneNumber().length() != 0) {
                    if (isTransfer) dialerListItemViewHolder.actionCall.setImageResource(R.drawable.ic_transfer);
                    if (isConsult) dialerListItemViewHolder.actionCall.setImageResource(R.drawable.ic_consult);

                    dialerListItemViewHolder.actionCall.setOnClickListener(view -> invokeCallButtonClick(this, c, view));
                } else {
                    // Without a phone number, the call button is hidden in transfer or consult
                    // mode; otherwise it keeps the default call icon, unless an email exists, in
                    // which case the mail button takes its place.
                    if (isTransfer || isConsult) {
                        dialerListItemViewHolder.actionCall.setVisibility(View.GONE);
                    } else {
                        dialerListItemViewHolder.actionCall.setImageResource(R.drawable.selector_call_button);

                        if (c.getEmail() != null && c.getEmail().length() > 0) {
                            dialerListItemViewHolder.actionCall.setVisibility(View.GONE);
                            dialerListItemViewHolder.actionMail.setVisibility(View.VISIBLE);

                            dialerListItemViewHolder.actionMail.setOnClickListener(view -> invokeEmailButtonClick(this, c, view));
                        }
                    }

                }

                // A tap anywhere on the row goes to the card handler, which chooses between
                // opening the contact and calling it.
                holder.itemView.setOnClickListener(view -> invokeCardClick(this, c, view));
            }
            break;
        }
    }

    /**
     * Positions are assigned in order: with a banner and contacts whose family names are Lee, Lin
     * and Park, position 0 gets Order(0,0), 1 the header "L" as Order(1,0), 2 and 3 get Order(2,0)
     * and Order(2,1), 4 the header "P" as Order(1,1), and 5 gets Order(2,2).
     */
    public void prepareRowsList(ArrayList<NativeContact> contacts) {
        int sectionIndex = 0;
        int rowIndex = 0;

        if (isBanner) {
            orderDictionary.put(sectionIndex, new ContactsAdapter.Order(0, 0));
            sectionIndex++;
        }

        // The banner entry is added before this check, so a banner with null contacts still yields
        // one position.
        if (contacts == null) return;

        for (NativeContact contact : contacts) {
            String title;
            if (contact.getFamilyName() != null && contact.getFamilyName().length() > 0) {
                // The section letter is the first character of the upper-cased family name, then
                // of the given name, and otherwise "#".
                title = contact.getFamilyName().toUpperCase().substring(0, 1);
            } else if (contact.getGivenName() != null && contact.getGivenName().length() > 0) {
                title = contact.getGivenName().toUpperCase().substring(0, 1);
            } else {
                title = "#";
            }


            // A header is added only the first time a letter appears, so a later contact whose
            // letter was already seen goes under whichever header comes before it.
            if (!sectionTitles.contains(title)) {
                sectionTitles.add(title);
                orderDictionary.put(sectionIndex, new ContactsAdapter.Order(1, sectionTitles.size() - 1));
                sectionIndex++;
            }

            orderDictionary.put(sectionIndex, new ContactsAdapter.Order(2, rowIndex));
            sectionIndex++;
            rowIndex++;
        }
    }
}
