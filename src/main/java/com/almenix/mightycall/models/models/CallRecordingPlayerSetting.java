/*
 * Carries one recording's data from a journal item to the player. setJournalItemValues copies the
 * item's fields, while the opening options (compressed state, start flag, list position) are set
 * one by one through their own setters. The two groups are independent, so copying a new item
 * leaves the opening options as they were.
 */
package com.almenix.mightycall.models.models;

import com.almenix.mightycall.ui.journal.JournalItemViewModel;

/**
 * What the call recording player plays and shows for one journal item, and how it opens: its
 * list position, compressed or not, and whether it starts playing at once.
 */
public class CallRecordingPlayerSetting {
    private String id;
    private String link;
    private String clientName;
    private String clientNumber;
    private String clientWidgetName;
    private String dateAndTime;
    /**
     * Boxed, so it holds whatever the item returns, null included.
     */
    private Boolean readStatus;
    private String vtt;
    private boolean itVoiceMail;
    private boolean compressedState;
    private boolean startPlayer;
    /**
     * Boxed, so it stays null until setPosition is called.
     */
    private Integer position;

    /**
     * dateAndTime keeps the item's raw creation time; the player formats it.
     */
    public void setJournalItemValues(JournalItemViewModel item) {
        id = item.getRequestId();
        link = item.getRecordingLink();
        clientName = item.getClientName();
        clientNumber = item.getClientAddress();
        clientWidgetName = item.getClientWidgetName();
        dateAndTime = item.getCreated();
        readStatus = item.getReadStatus();
        vtt = item.getVTT();
        // True only for VOICEMAIL items; any other journal type gives false.
        itVoiceMail = item.getJournalType() == JournalItemViewModel.JournalType.VOICEMAIL;
    }

    public String getId() {
        return id;
    }

    public String getLink() {
        return link;
    }

    public String getClientName() {
        return clientName;
    }

    public String getClientNumber() {
        return clientNumber;
    }

    public String getClientWidgetName() {
        return clientWidgetName;
    }

    public String getDateAndTime() {
        return dateAndTime;
    }

    public Boolean getReadStatus() {
        return readStatus;
    }

    public String getVtt() {
        return vtt;
    }

    public boolean isItVoiceMail() {
        return itVoiceMail;
    }

    /**
     * Reads compressedState, which is false until setCompressedState changes it.
     */
    public boolean isItCompressed() {
        return compressedState;
    }

    public void setCompressedState(boolean compressedState) {
        this.compressedState = compressedState;
    }

    /**
     * False until setStartPlayerStatus(true) is called.
     */
    public boolean needToStartPlayer() {
        return startPlayer;
    }

    public void setStartPlayerStatus(boolean startPlayer) {
        this.startPlayer = startPlayer;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }
}
