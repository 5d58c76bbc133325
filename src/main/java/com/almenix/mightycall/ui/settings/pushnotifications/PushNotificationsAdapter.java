/*
 * RecyclerView adapter that shows one checkbox row per business number and lets the user toggle
 * notifications for each number. Each bind reads the number's checked state and the master status
 * from the shared settings manager. Each user toggle records an analytics event and then calls
 * setBNumberStatus.
 */
package com.almenix.mightycall.ui.settings.pushnotifications;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.almenix.mightycall.MightyCallApplication;
import com.almenix.mightycall.R;
import com.almenix.mightycall.managers.AnalyticsManager;
import com.almenix.mightycall.managers.PhoneNumberHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PushNotificationsAdapter extends RecyclerView.Adapter<BusinessNumbersViewHolder> {
    private final MightyCallApplication app;
    private final ArrayList<String> numbers;
    private final PushNotificationsSettingsManager pushSetManager;
    /**
     * Rebuilt on every toggle, so each event carries its own properties.
     */
    private Map<String, String> props;

    private final String CATEGORY = "UI";
    private final String SCREEN = "Settings_Notifications";

    public PushNotificationsAdapter(Context context, ArrayList<String> numbers, PushNotificationsSettingsManager pushSetManager) {
        this.pushSetManager = pushSetManager;
        // Cast to the application class to reach the user's phone labels.
        this.app = (MightyCallApplication) context.getApplicationContext();
        this.numbers = numbers;
    }

    @Override
    public void onBindViewHolder(BusinessNumbersViewHolder holder, int position) {


        String phone = numbers.get(position);
        String label = app.getUser().getLabelForPhone(phone);
        String phoneNumberText = PhoneNumberHelper.INSTANCE.formatPhoneNumber(phone);

        holder.businessNumberCheckBox.setText(phoneNumberText);
        holder.businessnumberCategory.setText(label);
        // The recycled holder may still carry the listener of the number it showed before.
        // Detaching it first keeps setChecked below from writing that old number's status.
        holder.businessNumberCheckBox.setOnCheckedChangeListener(null);
        holder.businessNumberCheckBox.setChecked(pushSetManager.getBNumberStatus(phone));
        // The checkboxes can be changed only while the master push status is on.
        holder.businessNumberCheckBox.setEnabled(pushSetManager.getPushNotificationsStatus());
        holder.businessNumberCheckBox
                .setOnCheckedChangeListener((buttonView, isChecked) -> onBusinessNumberCheckChanged(phone, buttonView, isChecked));
    }

    private void onBusinessNumberCheckChanged(
            String phoneNumber, @SuppressWarnings("unused") CompoundButton buttonView, boolean isChecked) {
        props = new HashMap<>();
        props.put("Category", CATEGORY);
        props.put("Screen", SCREEN);
        props.put("Current_Notifications", pushSetManager.getNameListOfAWSPushActivitiesType().toString());
        props.put("Current_Numbers", pushSetManager.getAWSPushTelephonesFilter().toString());
        props.put("Business_Number", phoneNumber);
        if (isChecked)
            props.put("Current_State", "On");
        else
            props.put("Current_State", "Off");
        // Recorded before setBNumberStatus, so Current_Numbers logs the filter as it was before
        // this toggle.
        AnalyticsManager.getInstance().record("Number_Status", props);

        pushSetManager.setBNumberStatus(isChecked, phoneNumber);
    }

    public int getItemCount() {
        return numbers.size();
    }

    @Override
    public BusinessNumbersViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching to the parent, as RecyclerView requires. The layout root must
        // be a ConstraintLayout for this cast.
        ConstraintLayout view = (ConstraintLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_push_businessnumber, parent, false);
        return new BusinessNumbersViewHolder(view);
    }

}
