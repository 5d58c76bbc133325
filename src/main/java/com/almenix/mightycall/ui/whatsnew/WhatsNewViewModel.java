/*
 * Builds, once for each ViewModel instance, the ordered list of entries for the what's-new screen.
 * Each entry pairs string resources for date, title and text with a drawable, plus an optional
 * button label and URL resource. Entries appear in the order they are added here, not in their
 * numeric order, and the survey entry is included only when the configuration allows it. Because
 * the list belongs to a ViewModel, it survives configuration changes and is rebuilt only with a
 * new instance.
 */
package com.almenix.mightycall.ui.whatsnew;

import androidx.lifecycle.ViewModel;

import com.almenix.mightycall.R;
import com.almenix.mightycall.configuration.ConfigurationManager;

import java.util.ArrayList;

public final class WhatsNewViewModel extends ViewModel {
    public static final int $stable = 8;

    private final ArrayList<WhatsNewData> whatsNewList;

    public WhatsNewViewModel() {
        this.whatsNewList = new ArrayList<>();
        this.whatsNewList.clear();
        // The two nulls mean this entry has no button; the other entries pass boxed label and URL
        // resource ids.
        this.whatsNewList.add(new WhatsNewData(R.string.whats_new_8_date, R.string.whats_new_8_title, R.string.whats_new_8_text, R.drawable.whats_new_8, null, null));
        this.whatsNewList.add(new WhatsNewData(R.string.whats_new_1_date, R.string.whats_new_1_title, R.string.whats_new_1_text, R.drawable.whats_new_1, null, null));
        this.whatsNewList.add(new WhatsNewData(R.string.whats_new_5_date, R.string.whats_new_5_title, R.string.whats_new_5_text, R.drawable.whats_new_5, Integer.valueOf(R.string.whats_new_learn_more_button), Integer.valueOf(R.string.whats_new_5_url)));
        // Checked once at construction, so a configuration change made later shows up only in a
        // new ViewModel.
        if (ConfigurationManager.INSTANCE.isWhatsNewSurveyAvailable()) {
            this.whatsNewList.add(new WhatsNewData(R.string.whats_new_7_date, R.string.whats_new_7_title, R.string.whats_new_7_text, R.drawable.whats_new_7, Integer.valueOf(R.string.whats_new_survey_button), Integer.valueOf(R.string.whats_new_7_url)));
        }
        this.whatsNewList.add(new WhatsNewData(R.string.whats_new_3_date, R.string.whats_new_3_title, R.string.whats_new_3_text, R.drawable.whats_new_3, Integer.valueOf(R.string.whats_new_learn_more_button), Integer.valueOf(R.string.whats_new_3_url)));
        this.whatsNewList.add(new WhatsNewData(R.string.whats_new_6_date, R.string.whats_new_6_title, R.string.whats_new_6_text, R.drawable.whats_new_6, Integer.valueOf(R.string.whats_new_learn_more_button), Integer.valueOf(R.string.whats_new_6_url)));
        this.whatsNewList.add(new WhatsNewData(R.string.whats_new_2_date, R.string.whats_new_2_title, R.string.whats_new_2_text, R.drawable.whats_new_2, Integer.valueOf(R.string.whats_new_learn_more_button), Integer.valueOf(R.string.whats_new_2_url)));
        this.whatsNewList.add(new WhatsNewData(R.string.whats_new_4_date, R.string.whats_new_4_title, R.string.whats_new_4_text, R.drawable.whats_new_4, Integer.valueOf(R.string.whats_new_learn_more_button), Integer.valueOf(R.string.whats_new_4_url)));
    }

    /**
     * Returns the stored list itself, so any change a caller makes to it alters what this
     * ViewModel holds.
     */
    public final ArrayList<WhatsNewData> getWhatsNewList() { return whatsNewList; }
}
