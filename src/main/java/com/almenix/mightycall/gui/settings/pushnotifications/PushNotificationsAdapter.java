/*
 * Binds a list of business numbers to checkbox rows, each showing the formatted number and the
 * label the current user has for it. A row is checked when the settings manager's number filter
 * contains that number. The box is enabled only while the manager reports push notifications as
 * on. Toggling a box records a Number_Status analytics event and then hands the change to the
 * manager, which adds the number to the filter or removes it.
 */
package com.almenix.mightycall.gui.settings.pushnotifications;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.almenix.mightycall.MightyCallApplication;
import com.almenix.mightycall.R;
import com.almenix.mightycall.ui.settings.pushnotifications.BusinessNumbersViewHolder;
import com.almenix.mightycall.managers.MixpanelManager;
import com.almenix.mightycall.util.MightyCallUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PushNotificationsAdapter extends RecyclerView.Adapter<BusinessNumbersViewHolder> {

    private final String CATEGORY = "UI";
    private final String SCREEN = "Settings_Notifications";
    private Context context;
    private ArrayList<String> numbers;
    private PushNotificationsSettingsManager pushSetManager;
    private MightyCallApplication app;
    /**
     * Rebuilt on each checkbox change; it holds the properties of the latest analytics event only.
     */
    private Map<String, String> props;

    public PushNotificationsAdapter(Context context, ArrayList<String> numbers, PushNotificationsSettingsManager pushSetManager) {
        this.context = context;
        this.pushSetManager = pushSetManager;
        // The application object supplies the user whose labels name each number, so the app's
        // application class must be MightyCallApplication for this cast to succeed.
        this.app = (MightyCallApplication) context.getApplicationContext();
        this.numbers = numbers;
    }

    @Override
    public BusinessNumbersViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ConstraintLayout businessNumberView = (ConstraintLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_push_notifications_cell, parent, false);
        return new BusinessNumbersViewHolder(businessNumberView);
    }

    @Override
    public void onBindViewHolder(BusinessNumbersViewHolder holder, int position) {
        final String bnumber = numbers.get(position);
        final String labelForPhone = app.getUser().getLabelForPhone(bnumber);
        holder.businessNumberCheckBox.setText(MightyCallUtils.formatPhoneNumber(bnumber));
        holder.businessnumberCategory.setText(labelForPhone);
        // The listener is detached before setChecked because a recycled holder still carries the
        // listener bound to its previous number, which would otherwise log and toggle that other
        // number.
        holder.businessNumberCheckBox.setOnCheckedChangeListener(null);
        holder.businessNumberCheckBox.setChecked(pushSetManager.getBNumberStatus(bnumber));
        // The manager's status is also false when the system blocks this app's notifications, so
        // rows are disabled then too.
        if(pushSetManager.getPushNotificationsStatus()) {
            holder.businessNumberCheckBox.setEnabled(true);
        } else {
            holder.businessNumberCheckBox.setEnabled(false);
        }
        holder.businessNumberCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                props = new HashMap<>();
                props.put("Category", CATEGORY);
                props.put("Screen", SCREEN);
                // Both snapshots are taken before setBNumberStatus runs below, so Current_Numbers
                // shows the filter as it was before this toggle while Current_State shows the new
                // state.
                props.put("Current_Notifications", pushSetManager.getNameListOfAWSPushActivitiesType().toString());
                props.put("Current_Numbers",pushSetManager.getAWSPushTelephonesFilter().toString());
                props.put("Business_Number", bnumber);
                if(isChecked)
                    props.put("Current_State", "On");
                else
                    props.put("Current_State", "Off");
                MixpanelManager.getInstance().record("Number_Status",props);
                pushSetManager.setBNumberStatus(isChecked, bnumber);
            }
        });
    }

    @Override
    public int getItemCount() {
        return numbers.size();
    }
}
