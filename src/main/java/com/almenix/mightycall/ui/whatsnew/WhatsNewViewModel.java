package com.almenix.mightycall.ui.whatsnew;

import androidx.lifecycle.ViewModel;

import com.almenix.mightycall.configuration.ConfigurationManager;

import java.util.ArrayList;

public final class WhatsNewViewModel extends ViewModel {
    public static final int $stable = 8;

    private final ArrayList<WhatsNewData> whatsNewList;

    public WhatsNewViewModel() {
        this.whatsNewList = new ArrayList<>();
        this.whatsNewList.clear();
        // Entries are shown in list order. The first two use the longer constructor and carry no
        // optional ids.
        this.whatsNewList.add(new WhatsNewData(2131952850, 2131952852, 2131952851, 2131231513, null, null));
        this.whatsNewList.add(new WhatsNewData(2131952821, 2131952823, 2131952822, 2131231506, null, null));
        this.whatsNewList.add(new WhatsNewData(2131952836, 2131952838, 2131952837, 2131231510, Integer.valueOf(2131952845), Integer.valueOf(2131952839)));
        // The survey entry is present only when the configuration allows it, so every entry after
        // it shifts by one position.
        if (ConfigurationManager.INSTANCE.isWhatsNewSurveyAvailable()) {
            this.whatsNewList.add(new WhatsNewData(2131952846, 2131952848, 2131952847, 2131231512, Integer.valueOf(2131952840), Integer.valueOf(2131952849)));
        }
        this.whatsNewList.add(new WhatsNewData(2131952828, 2131952830, 2131952829, 2131231508, Integer.valueOf(2131952845), Integer.valueOf(2131952831)));
        this.whatsNewList.add(new WhatsNewData(2131952841, 2131952843, 2131952842, 2131231511, Integer.valueOf(2131952845), Integer.valueOf(2131952844)));
        this.whatsNewList.add(new WhatsNewData(2131952824, 2131952826, 2131952825, 2131231507, Integer.valueOf(2131952845), Integer.valueOf(2131952827)));
        this.whatsNewList.add(new WhatsNewData(2131952832, 2131952834, 2131952833, 2131231509, Integer.valueOf(2131952845), Integer.valueOf(2131952835)));
    }

    /**
     * This returns the live list rather than a copy, so any change a caller makes is seen by every
     * other user of this view model.
     */
    public final ArrayList<WhatsNewData> getWhatsNewList() { return whatsNewList; }
}
