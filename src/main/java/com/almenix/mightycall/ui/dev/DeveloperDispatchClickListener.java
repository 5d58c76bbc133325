/*
 * Serves four unrelated handlers with one click listener. The index picks a static handler, and
 * the two untyped fields are cast to that handler's argument types only when a click arrives. A
 * mismatch between the index and the constructor arguments is not caught at construction; it
 * surfaces as a ClassCastException on the first click.
 */
package com.almenix.mightycall.ui.dev;

import android.view.View;

import com.almenix.mightycall.databinding.ActivityDeveloperBinding;
import com.almenix.mightycall.models.types.NameEntry;
import com.almenix.mightycall.preferences.DebugPrefs;
import com.almenix.mightycall.ui.dialpad.DialpadHelper;
import com.almenix.mightycall.ui.filters.rv.TeamAdapter;
import com.almenix.mightycall.ui.filters.rv.TeamViewHolder;
import com.almenix.mightycall.ui.message.rv.NewMessageAdapter;

public final class DeveloperDispatchClickListener implements View.OnClickListener {
    public final int index;
    /**
     * Its class depends on index: DebugPrefs for 0, DialpadHelper for 1, TeamViewHolder for 2 and
     * NewMessageAdapter for any other value, with second paired to match.
     */
    public final Object first;
    public final Object second;

    public DeveloperDispatchClickListener(int index, Object first, Object second) {
        this.index = index;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onClick(View view) {
        switch (this.index) {
            case 0:
                // The argument order is reversed here: second holds the binding and first holds
                // the preferences.
                DeveloperActivity.onConnectionInfoToggled((ActivityDeveloperBinding) this.second, (DebugPrefs) this.first, view);
                return;
            case 1:
                DialpadHelper.onBusyLineEndCallClicked((DialpadHelper) this.first, (T9.a_2) this.second, view);
                return;
            case 2:
                TeamAdapter.onTeamItemClick((TeamViewHolder) this.first, (TeamAdapter) this.second, view);
                return;
            default:
                NewMessageAdapter.onContactSendClick((NewMessageAdapter) this.first, (NameEntry) this.second, view);
                return;
        }
    }
}
