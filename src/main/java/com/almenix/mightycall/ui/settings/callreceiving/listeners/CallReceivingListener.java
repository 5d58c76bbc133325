/*
 * Callback contract for a call-receiving settings list: it replaces the source contacts together
 * with an enabled flag, and it reports item clicks by position.
 */
package com.almenix.mightycall.ui.settings.callreceiving.listeners;

import com.almenix.mightycall.models.types.VoiceContact;

import java.util.List;

public interface CallReceivingListener {

    void updateSourceData(List<VoiceContact> list, Boolean enabled);

    void onItemClick(VoiceContact item, int position);

}
