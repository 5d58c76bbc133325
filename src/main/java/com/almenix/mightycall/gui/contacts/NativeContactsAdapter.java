/*
 * Adapts a list of device contacts (NativeContact) to the ContactsAdapter row scheme.
 * prepareRowsList flattens an optional sync banner, one header per initial letter and one row per
 * contact into orderDictionary, mapping each row position to an Order with a type and an index.
 * onBindViewHolder reads that map back to wire the banner buttons, fill a header title from
 * sectionTitles, or fill a contact row from contacts. The constructor, updateData and
 * setBannerState each rebuild the map and titles from scratch, and taps are forwarded to
 * contactEventListener as call, email or open-contact events.
 */
package com.almenix.mightycall.gui.contacts;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.almenix.mightycall.R;
import com.almenix.mightycall.gui.contacts.rv.BannerViewHolder;
import com.almenix.mightycall.gui.contacts.rv.ContactHeaderViewHolder;
import com.almenix.mightycall.gui.contacts.rv.ContactItemViewHolder;
import com.almenix.mightycall.types.NativeContact;

import java.util.ArrayList;
import java.util.HashMap;

public class NativeContactsAdapter extends ContactsAdapter{

    /**
     * The indexes in type-2 Order entries point into this list, so it must stay the list the map
     * was built from.
     */
    private ArrayList<NativeContact> contacts;

    public NativeContactsAdapter(Context context, ArrayList<NativeContact> data, boolean search, boolean consult, boolean transfer, boolean banner) {
        // With no data and no banner, the rows are left empty until updateData.
        this.contacts = data;
        this.context = context;
        this.isConsult = consult;
        this.isTransfer = transfer;
        this.isSearch = search;
        this.isBanner = banner;
        sectionTitles = new ArrayList<>();
        orderDictionary = new HashMap<>();
        if (data == null && !banner) return;

        if ((data != null && data.size() > 0) || isBanner) {
            prepareRowsList(data);
        }
    }

    @Override
    public void updateData(ArrayList contacts) {
        // The raw list's elements are read as NativeContact. With a null or empty list and no
        // banner, the map stays empty, yet the adapter is still notified.
        this.contacts = contacts;
        sectionTitles = new ArrayList<>();
        orderDictionary = new HashMap<>();

        if ((contacts != null && contacts.size() > 0) || isBanner) {
            prepareRowsList(contacts);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int rowNumber) {
        // A row position with no map entry binds nothing.
        Order order = orderDictionary.get(rowNumber);
        if (order == null) return;
        int rowType = viewHolder.getItemViewType();

        // Row types: 0 = banner, 1 = section header, 2 = contact
        switch (rowType) {
            case 0:
                BannerViewHolder bannerViewHolder = (BannerViewHolder) viewHolder;
                bannerViewHolder.getSyncButton().setOnClickListener(v -> {
                    onSyncButtonClicked();
                });
                bannerViewHolder.getSkipButton().setOnClickListener(v -> {
                    onSkipButtonClicked();
                });
                break;

            case 1:
                ContactHeaderViewHolder contactHeaderViewHolder = (ContactHeaderViewHolder) viewHolder;
                String title = sectionTitles.get(order.index);
                contactHeaderViewHolder.title.setText(title);
                break;

            case 2:
                ContactItemViewHolder contactItemViewHolder = (ContactItemViewHolder) viewHolder;
                NativeContact contact = contacts.get(order.index);

                if (contact == null) return;

                // Called before any field is set, because this holder may be recycled from another
                // row and the branches below change only some of its views.
                contactItemViewHolder.resetToDefaults();

                // Given and middle names are joined with a space and shown above the family name.
                // For example, "Ann", "Marie", "Lee" gives "Ann Marie" / "Lee". With only one part
                // present, it goes in the lastName field and name is hidden. With no name part at
                // all, the display name or the unknown-name text is shown.
                {
                    String lastName;
                    String firstName = (contact.getGivenName() != null && contact.getGivenName().length() > 0) ? contact.getGivenName() : "";
                    firstName = (contact.getMiddleName() != null && contact.getMiddleName().length() > 0) ? (firstName.length() != 0 ? firstName + " " + contact.getMiddleName() : firstName + contact.getMiddleName()) : firstName;
                    lastName = (contact.getFamilyName() != null && contact.getFamilyName().length() > 0) ? contact.getFamilyName() : "";

                    if (firstName.length() > 0 && lastName.length() > 0) {
                        contactItemViewHolder.name.setText(firstName);
                        contactItemViewHolder.lastName.setText(lastName);
                    } else if (firstName.length() > 0) {
                        contactItemViewHolder.name.setVisibility(View.GONE);
                        contactItemViewHolder.lastName.setText(firstName);
                    } else if (lastName.length() > 0) {
                        contactItemViewHolder.name.setVisibility(View.GONE);
                        contactItemViewHolder.lastName.setText(lastName);
                    } else {
                        String name = contact.getDisplayContactName();
                        contactItemViewHolder.name.setVisibility(View.GONE);
                        if (name == null) {
                            contactItemViewHolder.lastName.setText(context.getString(R.string.name_not_defined));
                        } else {
                            contactItemViewHolder.lastName.setText(name);
                        }
                    }
                }

                // The default icon is set first so a recycled holder never keeps another contact's
                // photo. Glide then replaces it, cropped to a circle, only when a photo URI
                // exists.
                contactItemViewHolder.avatarView.setImageResource(R.drawable.ic_i_40_contact);
                if (contact.getPhotoUri() != null) {
                    Glide.with(context)
                            .load(contact.getPhotoUri())
                            .placeholder(R.drawable.ic_i_40_contact)
                            .circleCrop()
                            .into(contactItemViewHolder.avatarView);
                }

                // Without a phone, consult and transfer rows hide the call button. Other rows show
                // a disabled call icon, which is swapped for a mail button when an email exists.
                if (contact.getPhoneNumber() == null || contact.getPhoneNumber().length() == 0) {
                    if (isTransfer || isConsult) {
                        contactItemViewHolder.actionCall.setVisibility(View.GONE);
                    } else {
                        contactItemViewHolder.actionCall.setImageResource(R.drawable.ic_i_24_dp_action_call_disabled);
                        if (contact.getEmail() != null && contact.getEmail().length() > 0) {
                            contactItemViewHolder.actionCall.setVisibility(View.GONE);
                            contactItemViewHolder.actionMail.setVisibility(View.VISIBLE);
                            contactItemViewHolder.actionMail.setOnClickListener(v -> {
                                onEmailButtonClicked(contact);
                            });
                        }
                    }
                } else {
                    // With a phone, the icon shows the mode. If both flags are set, the consult
                    // icon wins because it is applied last.
                    if (isTransfer) {
                        contactItemViewHolder.actionCall.setImageResource(R.drawable.ic_i_24dp_list_transfer);
                    }
                    if (isConsult) {
                        contactItemViewHolder.actionCall.setImageResource(R.drawable.ic_i_24dp_list_add);
                    }
                    contactItemViewHolder.actionCall.setOnClickListener(v -> {
                        onCallButtonClicked(contact);
                    });
                }
                contactItemViewHolder.itemView.setOnClickListener(v -> onCardClicked(contact));
                break;

            default:
                break;
        }

    }

    @Override
    public void setBannerState(boolean state) {
        // Changing the banner rebuilds every row, because the banner row shifts all later
        // positions by one.
        isBanner = state;
        updateData(contacts);
    }

    /**
     * c counts row positions and index counts contacts only. Each contact's section key is the
     * upper-cased first letter of its family name, else of its given name, else "#". A header is
     * added only the first time a key is seen, so a key that reappears later gets no second
     * header. Example with the banner on and contacts Lee, Lin and one with only the given name
     * ann: row 0 is the banner, 1 is header L, 2 is Lee, 3 is Lin, 4 is header A, 5 is ann.
     */
    void prepareRowsList(ArrayList<NativeContact> contacts) {

        int index = 0;
        int c = 0;

        if (isBanner) {
            // The banner entry's index is never read when binding.
            orderDictionary.put(c++, new Order(0, 0));
        }

        if (contacts == null) {
            return;
        }

        for (NativeContact contact : contacts) {
            String name;
            if (contact.getFamilyName() != null && contact.getFamilyName().length() > 0) {
                name = contact.getFamilyName().toUpperCase().substring(0, 1);
            } else if (contact.getGivenName() != null && contact.getGivenName().length() > 0) {
                name = contact.getGivenName().toUpperCase().substring(0, 1);
            } else {
                name = "#";
            }
            if (!sectionTitles.contains(name)) {
                sectionTitles.add(name);
                orderDictionary.put(c++, new Order(1, sectionTitles.size() - 1));
            }

            orderDictionary.put(c++, new Order(2, index++));
        }
    }

    /**
     * Forwards the contact's phones as a call; with no listener set, the tap does nothing.
     */
    private void onCallButtonClicked(NativeContact contact) {
        if (contactEventListener != null) {
            contactEventListener.onCallButtonClicked(contact.getPhones());
        }
    }

    private void onEmailButtonClicked(NativeContact contact) {
        if (contactEventListener != null) {
            contactEventListener.onEmailButtonClicked(contact.getEmail());
        }
    }

    private void onCardClicked(NativeContact contact) {
        if (contactEventListener != null) {
            // In consult or transfer mode, a card tap calls like the call button. Otherwise the
            // native id is passed as a string to open the contact.
            if (isConsult || isTransfer) {
                contactEventListener.onCallButtonClicked(contact.getPhones());
            } else {
                contactEventListener.onContactClicked(String.valueOf(contact.getNativeContactID()));
            }
        }
    }

}
