/*
 * Holds the voice contact list together with a result code and edits the list in place by
 * position. The list may be null until setVoiceContacts or the first addVoiceContact call creates
 * it. contactsCountByType treats null as empty, while removeVoiceContact and updateContact expect
 * the list to exist.
 */
package com.almenix.mightycall.models.types;

import java.util.ArrayList;
import java.util.List;

public class VoiceContacts implements MightyCallType {

    private int result;

    private List<VoiceContact> voiceContacts;

    /**
     * New contacts go to the front of an existing list, so after this call index 0 holds the added
     * contact.
     */
    public void addVoiceContact(VoiceContact newContact) {
        if (this.voiceContacts != null) {
            this.voiceContacts.add(0, newContact);
        } else {
            this.voiceContacts = new ArrayList<>();
            this.voiceContacts.add(newContact);
        }
    }

    public int contactsCountByType(int addressType) {

        int counter = 0;

        if (this.voiceContacts == null) {
            return counter;
        }

        for (VoiceContact contact : this.voiceContacts) {
            if (contact.getAddressType() == addressType) {
                counter++;
            }
        }

        return counter;
    }

    public int getResult() {
        return result;
    }

    public List<VoiceContact> getVoiceContacts() {
        return voiceContacts;
    }

    public Boolean removeVoiceContact(int position) {
        // Only the upper bound is checked, so the caller must pass a non-negative position.
        if (this.voiceContacts.size() > position) {
            this.voiceContacts.remove(position);

            return true;
        }

        return false;

    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setVoiceContacts(List<VoiceContact> voiceContacts) {
        this.voiceContacts = voiceContacts;
    }

    public Boolean updateContact(int position, VoiceContact newContact) {
        if (this.voiceContacts.size() > position) {
            this.voiceContacts.set(position, newContact);

            return true;
        }

        return false;
    }
}
