/*
 * Shows the call-receiving contacts in a RecyclerView, where each row can be opened, switched on
 * or off, or dragged to a new place, and each of these actions is recorded as a Mixpanel event.
 * The list is held by reference and changed in place by toggles and moves, and every change is
 * passed back through itemListener.updateSourceData. Drag starts go to dragStartListener, and the
 * move callbacks reorder the list. The props map is shared by all rows and rebuilt on each bind
 * and on each position event.
 */
package com.almenix.mightycall.gui.settings.callreceiving;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.almenix.mightycall.R;
import com.almenix.mightycall.gui.settings.callreceiving.listeners.CallReceivingListner;
import com.almenix.mightycall.gui.settings.callreceiving.listeners.OnDragStartListener;
import com.almenix.mightycall.managers.MixpanelManager;
import com.almenix.mightycall.types.VoiceContact;
import com.almenix.mightycall.util.MightyCallUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CallReceivingAdapter extends RecyclerView.Adapter<CallReceivingContactViewHolder> implements ItemTouchHelperAdapter {
    private List<VoiceContact> voiceContacts;
    private OnDragStartListener dragStartListener;
    private final String CATEGORY = "UI";
    private final String SCREEN = "Settings_Receiving_Calls";
    private CallReceivingListner itemListener;
    private Context context;
    /**
     * The row listeners read this field when they fire, not when they are bound, so a click writes
     * into whichever map was built most recently.
     */
    Map<String, String> props;

    /**
     * The activity passed as itemListener is stored as a CallReceivingListner, so it gets every
     * click and every list update.
     */
    public CallReceivingAdapter(Context context, List<VoiceContact> voiceContacts, OnDragStartListener dragStartListener, CallReceivingActivity itemListener) {
        this.voiceContacts = voiceContacts;
        this.dragStartListener = dragStartListener;
        this.itemListener = itemListener;
        this.context = context;
    }

    /**
     * Keeps the caller's list, not a copy, and redraws every row, because it gives no range of
     * changes.
     */
    public void updateDataSource(List<VoiceContact> newList) {
        this.voiceContacts = newList;
        notifyDataSetChanged();
    }

    @Override
    public CallReceivingContactViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        ConstraintLayout layoutView = (ConstraintLayout) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.activity_call_receiving_cell, viewGroup, false);
        return (new CallReceivingContactViewHolder(layoutView));
    }

    @Override
    public void onBindViewHolder(final CallReceivingContactViewHolder holder, final int position) {
        final VoiceContact voiceContact = voiceContacts.get(position);
        props = new HashMap<>();
        props.put("Category", CATEGORY); props.put("Screen", SCREEN);
        // address type 1 is a phone number
        if(voiceContact.getAddressType() == 1){
            holder.titleTextView.setText(MightyCallUtils.formatPhoneNumber(voiceContact.getPhone()));
        }
        else {
            holder.titleTextView.setText(VoiceContact.getLocalizedName(context, voiceContact.getAddressType()));
        }


        // A space goes between the number and the unit unless the localized unit starts with '-':
        // a timeout of 30 gives "30 sec", or "30-sec" for "-sec".
        String seconds = context.getString(R.string.seconds);
        if (seconds.charAt(0) != '-') {
            seconds = " " + seconds;
        }
        holder.subTitleTextView.setText(String.valueOf(voiceContact.getTimeout()) + seconds);

        // The listener is cleared first because a recycled holder still has the previous row's
        // listener, and setChecked would fire it and toggle or log the wrong contact.
        holder.checkBox.setOnCheckedChangeListener(null);
        if (voiceContact.isOn()) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        // A plain tap on the handle starts a drag as well as the touch-down below.
        holder.sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dragStartListener.onDragStarted(holder);

            }
        });

        // Start a drag whenever the handle view is touched
        holder.sortButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEventCompat.getActionMasked(event) ==
                        MotionEvent.ACTION_DOWN) {
                    dragStartListener.onDragStarted(holder);

                }
                // Returning false leaves the event unconsumed, so the handle's click listener can
                // still get it.
                return false;
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The index is looked up again because the bound position can be stale after
                // moves, and -1 means the contact has left the list, for example after
                // updateDataSource.
                if(voiceContacts.indexOf(voiceContact) != -1) {
                    itemListener.onItemClick(voiceContact, voiceContacts.indexOf(voiceContact));
                    props.put("Device", VoiceContact.getDeviceName(voiceContact.getAddressType()));
                    if(voiceContact.isOn()) {
                        props.put("Current_State", "On");
                    }
                    else {
                        props.put("Current_State", "Off");
                    }
                    // Position is 1-based, so index 0 is logged as "1".
                    props.put("Position", String.valueOf(voiceContacts.indexOf(voiceContact) + 1));
                    MixpanelManager.getInstance().record("Device_Edit", props);
                }
            }
        });

        // Tapping the area around the checkbox flips it from the model state, and the work and
        // logging then happen in the checked listener.
        holder.viewCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(voiceContact.isOn()) {
                    holder.checkBox.setChecked(false);
                }
                else {
                    holder.checkBox.setChecked(true); //the action is taken care in onCheckedChangeListener
                }
            }
        });
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(voiceContacts.indexOf(voiceContact) != -1) {
                    // The contact is changed before isOn is read below, so Current_State logs the
                    // new state, not the old one.
                    voiceContacts.get(voiceContacts.indexOf(voiceContact)).setOn(isChecked);
                    itemListener.updateSourceData(voiceContacts, true);
                    props.put("Device", VoiceContact.getDeviceName(voiceContact.getAddressType()));
                    if (voiceContact.isOn()) {
                        props.put("Current_State", "On");
                    } else {
                        props.put("Current_State", "Off");
                    }
                    MixpanelManager.getInstance().record("Device_Status", props);
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return voiceContacts.size();
    }


    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Remove-then-insert shifts the rows in between: moving 0 to 2 in [A,B,C] gives [B,C] and
        // then [B,C,A].
        final VoiceContact prev = voiceContacts.remove(fromPosition);
        voiceContacts.add(toPosition, prev);
        // The adapter is told before the listener so the moved row animates, and then the
        // reordered list goes back to the activity.
        notifyItemMoved(fromPosition, toPosition);
        itemListener.updateSourceData(voiceContacts, true);

    }

    @Override
    public void onItemMovedOnPosition(int position) {
        // An out-of-range position logs nothing, and a new map is built so Position and Device
        // from earlier events don't carry over.
        if(voiceContacts.size() > position) {
            final VoiceContact currentContact = voiceContacts.get(position);
            props = new HashMap<>();
            props.put("Category", CATEGORY);
            props.put("Screen", SCREEN);
            props.put("Current_State", currentContact.isOn() ? "On" : "Off");
            props.put("Device", VoiceContact.getDeviceName(currentContact.getAddressType()));
            props.put("Position", String.valueOf(position + 1));
            MixpanelManager.getInstance().record("Device_Position", props);
        }
    }


}
