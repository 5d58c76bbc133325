/*
 * A RecyclerView adapter shows call-receiving voice contacts, each as a formatted phone number or
 * a localized device name, with a timeout subtitle and an on/off checkbox. Binding wires each row:
 * a row click goes to the item listener, the checkbox toggles the contact, and the sort button
 * starts a drag. Drag callbacks from an item-touch helper reorder the shared list. Reorders and
 * toggles are pushed back through updateSourceData. The shared props map is rebuilt on each bind
 * and drop, then extended and recorded as analytics events.
 */
package com.almenix.mightycall.ui.settings.callreceiving;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.almenix.mightycall.R;
import com.almenix.mightycall.managers.AnalyticsManager;
import com.almenix.mightycall.managers.PhoneNumberHelper;
import com.almenix.mightycall.models.types.VoiceContact;
import com.almenix.mightycall.ui.settings.callreceiving.listeners.CallReceivingListener;
import com.almenix.mightycall.ui.settings.callreceiving.listeners.OnDragStartListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CallReceivingAdapter extends RecyclerView.Adapter<CallReceivingContactViewHolder> implements ItemTouchHelperAdapter {
    private final String CATEGORY = "UI";
    private final String SCREEN = "Settings_Receiving_Calls";
    private List<VoiceContact> voiceContacts;
    private final OnDragStartListener dragStartListener;
    private final CallReceivingListener itemListener;
    private final Context context;
    /**
     * Shared by all rows and replaced on every bind and drop, so a click handler adds its keys to
     * whichever map was built last.
     */
    Map<String, String> props;

    /**
     * The fourth argument is kept as the item listener, so the activity passed here must implement
     * CallReceivingListener.
     */
    public CallReceivingAdapter(Context context, List<VoiceContact> voiceContacts, OnDragStartListener dragStartListener, CallReceivingActivity contactsListFragment) {
        this.voiceContacts = voiceContacts;
        this.dragStartListener = dragStartListener;
        this.itemListener = contactsListFragment;
        this.context = context;
    }

    @NonNull
    @Override
    public CallReceivingContactViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ConstraintLayout root = (ConstraintLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_call_receiving, parent, false);
        return new CallReceivingContactViewHolder(root);
    }

    @Override
    public void onBindViewHolder(@NonNull final CallReceivingContactViewHolder holder, int position) {

        VoiceContact contact = voiceContacts.get(position);

        props = new HashMap<>();
        props.put("Category", CATEGORY);
        props.put("Screen", SCREEN);
        // Address type 1 is shown as a formatted phone number; every other type is shown by its
        // localized name.
        if (contact.getAddressType() == 1) {
            holder.titleTextView.setText(PhoneNumberHelper.INSTANCE.formatPhoneNumber(contact.getPhone()));
        } else{
            holder.titleTextView.setText(VoiceContact.getLocalizedName(context, contact.getAddressType()));
        }

        String timeout = context.getString(R.string.settings_timeout);

        // The timeout text is appended after the number with a space unless it begins with '-'.
        // For example, timeout 20 with the text "sec" gives "20 sec".
        if(timeout.charAt(0) != '-'){
            timeout = " "+timeout;
        }

        holder.subTitleTextView.setText(contact.getTimeout()+timeout);

        // Clearing the listener first keeps setChecked on a recycled row from firing the previous
        // row's listener and toggling the wrong contact.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(contact.isOn());

            holder.sortButton.setOnClickListener(new CardClickListener(holder));
            // Pressing down starts the drag at once. Returning false lets the event continue to
            // normal click handling.
            holder.sortButton.setOnTouchListener((v, event) -> {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    dragStartListener.onDragStarted(holder);
                }
                return false;
            });

            // Position is captured at bind time, but handleItemClick looks the index up again,
            // because drag moves shift items without rebinding.
            holder.itemView.setOnClickListener(v -> handleItemClick(contact, position, v));
            // Tapping the wider area flips the checkbox, which then fires the
            // CheckedChangeListener installed below.
            holder.viewCheckBox.setOnClickListener(v -> flipChecked(holder, contact, v));
            holder.checkBox.setOnCheckedChangeListener(new CheckedChangeListener(contact));

    }

    /**
     * Makes a plain click on the sort button start a drag as well.
     */
    class CardClickListener implements View.OnClickListener {
        CallReceivingContactViewHolder holder;

        CardClickListener(CallReceivingContactViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            startDrag(holder, v);
        }

    }

    /**
     * Holds the contact from the bind that created it.
     */
    class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        VoiceContact voiceContact;

        CheckedChangeListener(VoiceContact voiceContact) {
            this.voiceContact = voiceContact;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            applyCheckChange(voiceContact, buttonView, isChecked);

        }

    }

    private void startDrag(CallReceivingContactViewHolder holder, View v) {
        dragStartListener.onDragStarted(holder);
    }

    /**
     * The contains check skips contacts that are no longer in the current list. The reported
     * position is one-based, so index 0 is recorded as "1".
     */
    private void handleItemClick(VoiceContact contact, int position, View v) {
        if (voiceContacts.contains(contact)) {
            itemListener.onItemClick(contact, voiceContacts.indexOf(contact));
            props.put("Device", VoiceContact.getDeviceName(contact.getAddressType()));
            if(contact.isOn()){
                props.put("Current_State", "On");
            }
            else {
                props.put("Current_State", "Off");
            }
            props.put("Position", String.valueOf(voiceContacts.indexOf(contact) + 1));
            AnalyticsManager.getInstance().record("Device_Edit", props);
        }
    }

    private static void flipChecked(CallReceivingContactViewHolder holder, VoiceContact contact, View v) {
        holder.checkBox.setChecked(!contact.isOn());
    }

    /**
     * The new state is set on the list element before analytics reads isOn, so the event reports
     * the state after the toggle.
     */
    private void applyCheckChange(VoiceContact contact, CompoundButton buttonView, boolean isChecked) {
                    if (voiceContacts.contains(contact)) {
                        voiceContacts.get(voiceContacts.indexOf(contact)).setOn(isChecked);
                        itemListener.updateSourceData(voiceContacts, true);

                        props.put("Device", VoiceContact.getDeviceName(contact.getAddressType()));
                        if(contact.isOn()){
                            props.put("Current_State", "On");
                        }
                        else {
                            props.put("Current_State", "Off");
                        }
                        AnalyticsManager.getInstance().record("Device_Status", props);
                    }
    }

    @Override
    public int getItemCount() {
        return voiceContacts.size();
    }


    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Remove, then insert at the target index. For example, moving 0 to 2 in [A,B,C] gives
        // [B,C] and then [B,C,A].
        VoiceContact movedItem = voiceContacts.remove(fromPosition);
        voiceContacts.add(toPosition, movedItem);
        notifyItemMoved(fromPosition, toPosition);
        itemListener.updateSourceData(voiceContacts, true);
    }

    @Override
    public void onItemMovedOnPosition(int position) {

        if (voiceContacts.size() > position) {
            VoiceContact contact = voiceContacts.get(position);

            props = new HashMap<>();
            props.put("Category", CATEGORY);
            props.put("Screen", SCREEN);
            props.put("Current_State", contact.isOn() ? "On": "Off");
            props.put("Device", VoiceContact.getDeviceName(contact.getAddressType()));
            props.put("Position", String.valueOf(position+1));
            AnalyticsManager.getInstance().record("Device_Position", props);
        }
    }

    /**
     * Replaces the list reference itself, not a copy, and refreshes every row.
     */
    public void updateDataSource(List<VoiceContact> dataSource) {
        this.voiceContacts = dataSource;
        notifyDataSetChanged();
    }
}
