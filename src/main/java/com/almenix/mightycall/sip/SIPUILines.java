package com.almenix.mightycall.sip;

import com.almenix.mightycall.managers.state.ConsultState;
import com.almenix.mightycall.models.models.ExtendedParties;
import com.almenix.mightycall.models.models.ExtendedPartiesContact;
import com.almenix.mightycall.ui.dialpad.parties.Participant;
import com.almenix.mightycall.ui.dialpad.parties.PartiesLine;
import com.almenix.mightycall.ui.dialpad.parties.PartiesLineCallwaiting;
import com.almenix.mightycall.ui.dialpad.parties.PartiesLineConsult;
import com.almenix.mightycall.ui.dialpad.parties.PartiesLinePrimary;
import com.almenix.mightycall.ui.dialpad.parties.PartiesLineSecondary;
import com.almenix.mightycall.util.ext.StringExtKt;

import java.util.ArrayList;
import java.util.List;

/**
 * The lines as the call screen lists them, in order: the active line, its consult leg, the other
 * parties of its conference, then the other lines (on hold or ringing as call waiting).
 */
public class SIPUILines {
    private final List<PartiesLine> lines = new ArrayList<>();
    private int secondaryCount;
    private int callWaitingCount;
    private final boolean holdState;

    public SIPUILines(SIPLines sipLines) {
        SIPLine active = sipLines.getActiveLine();
        holdState = active != null && active.getHoldState();
        if (active == null) {
            return;
        }
        int order = 0;
        lines.add(new PartiesLinePrimary(order++, active));
        SIPConsult consult = active.getConsult();
        if (consult.getConsultState() != ConsultState.DEFAULT) {
            lines.add(new PartiesLineConsult(order++, consult));
        }
        String own = StringExtKt.stripPhoneNumber(active.getFromPhone(), true);
        for (ExtendedParties party : active.getParties()) {
            String phone = party.getPhone() == null ? "" : party.getPhone();
            if (phone.isEmpty() || StringExtKt.stripPhoneNumber(phone, true).equals(own)) {
                continue;
            }
            Participant participant = new Participant(nameOf(party), phone, false);
            participant.setContacts(party.getContacts());
            lines.add(new PartiesLineSecondary(order++, participant, consult.getConsultState()));
            secondaryCount++;
        }
        for (SIPLine line : sipLines.getLines()) {
            if (line != active) {
                lines.add(new PartiesLineCallwaiting(order++, line));
                callWaitingCount++;
            }
        }
    }

    private static String nameOf(ExtendedParties party) {
        List<ExtendedPartiesContact> contacts = party.getContacts();
        if (contacts != null) {
            for (ExtendedPartiesContact contact : contacts) {
                if (contact.getFullname() != null && !contact.getFullname().isEmpty()) {
                    return contact.getFullname();
                }
            }
        }
        return "";
    }

    public List<PartiesLine> getLines() {
        return lines;
    }

    public int getSecondaryCount() {
        return secondaryCount;
    }

    public int getCallWaitingCount() {
        return callWaitingCount;
    }

    /**
     * Whether the active line is on hold.
     */
    public boolean getHoldState() {
        return holdState;
    }
}
