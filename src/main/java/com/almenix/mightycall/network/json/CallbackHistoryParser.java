/*
 * Maps one callback-history JSON object onto a CallbackHistory. Text fields whose value reads
 * "null" (ignoring case) are left unset, while status and started are read as numbers.
 * Participants arrive as text under "parties", are re-parsed as an array by setParties, and
 * repeated users are merged into a counted entry. The parties list is always stored, empty when
 * the key is absent or its text is exactly "null".
 */
package com.almenix.mightycall.network.json;

import com.almenix.mightycall.models.types.CallbackHistory;
import com.almenix.mightycall.models.types.Participant;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallbackHistoryParser extends AbstractParser<CallbackHistory> {

    @Override
    public CallbackHistory parse(JSONObject json) throws JSONException {

        CallbackHistory mCallbackHistory = new CallbackHistory();

        // Each text field below follows the same rule: set only when the key exists and its text
        // is not "null" in any case.
        if (json.has("clientNumber")) {
            String clientNumber = json.getString("clientNumber");
            if (!"null".equalsIgnoreCase(clientNumber)) {
                mCallbackHistory.setClientNumber(clientNumber);
            }
        }
        if (json.has("clientIp")) {
            String clientIp = json.getString("clientIp");
            if (!"null".equalsIgnoreCase(clientIp)) {
                mCallbackHistory.setClientIp(clientIp);
            }
        }
        if (json.has("businessNumber")) {
            String businessNumber = json.getString("businessNumber");
            if (!"null".equalsIgnoreCase(businessNumber)) {
                mCallbackHistory.setBusinessNumber(businessNumber);
            }
        }
        if (json.has("widget")) {
            String widgetName = json.getString("widget");
            if (!"null".equalsIgnoreCase(widgetName)) {
                mCallbackHistory.setWidgetName(widgetName);
            }
        }
        if (json.has("status")) {
            // Read as an int, so a non-numeric status throws JSONException and aborts the whole
            // parse.
            mCallbackHistory.setStatus(json.getInt("status"));
        }
        if (json.has("duration")) {
            String duration = json.getString("duration");
            if (!"null".equalsIgnoreCase(duration)) {
                mCallbackHistory.setDuration(duration);
            }
        }
        if (json.has("callrecordinglink")) {
            String linkRecording = json.getString("callrecordinglink");
            if (!"null".equalsIgnoreCase(linkRecording)) {
                mCallbackHistory.setCallrecordinglink(linkRecording);
            }
        }
        if (json.has("users")) {
            String users = json.getString("users");
            if (!"null".equalsIgnoreCase(users)) {
                mCallbackHistory.setUsers(users);
            }
        }
        if (json.has("started")) {
            mCallbackHistory.setStarted(json.getLong("started"));
        }

        ArrayList<Participant> parties = new ArrayList<>();
        if (json.has("parties")) {
            String partiesString = json.getString("parties");


            // Exact-case check; any other text must parse as a JSON array or the parse fails.
            if(!partiesString.equals("null")){
                setParties(parties, partiesString);
            }


        }
        mCallbackHistory.setParties(parties);

        return mCallbackHistory;
    }

    /**
     * Fills the given list in place, comparing each new participant against those already kept in
     * this same call.
     */
    private void setParties(ArrayList<Participant> parties, String partiesString) throws JSONException {
        JSONArray jsonArray = new JSONArray(partiesString);
        for(int i = 0; i < jsonArray.length(); i++) {
            JSONObject pa = jsonArray.getJSONObject(i);
            Participant participant = new Participant();

            if (pa.has("callStatus")) {
                try {
                    // A callStatus that is not an int is ignored rather than failing the parse.
                    participant.setCallStatus(pa.getInt("callStatus"));
                } catch (Exception ignored) {
                }
            }
            if (pa.has("direction")) {
                try {
                    participant.setDirection(pa.getInt("direction"));
                } catch (Exception ignored) {
                }
            }
            if (pa.has("phoneName")) {
                // "phoneName" must be an object; the cast fails for any other value type.
                JSONObject phoneName = (JSONObject)pa.get("phoneName");
                if (phoneName.has("Phone")) {
                    participant.setPhone(phoneName.getString("Phone"));
                }
                if (phoneName.has("Name")) {
                    participant.setName(phoneName.getString("Name"));
                }
                if (phoneName.has("IsUser")) {
                    participant.setUser(phoneName.getBoolean("IsUser"));
                }
                if (phoneName.has("UserId")) {
                    participant.setCallUserId(phoneName.getString("UserId"));
                }
            }

            // Repeated user participants are merged into one entry with a count
            boolean add = true;
            // The newcomer is merged only into entries already flagged as users. The same user id
            // (ignoring case) raises that entry's count (0 becomes 2, and after that each repeat
            // adds 1) and lifts it to status 1 when the newcomer has status 1. A different id with
            // the same phone just drops the newcomer. Example: ids "A", "a", "A" leave one entry
            // with count 3.
            for(Participant party : parties){
                if(party.isUser()){
                    if(party.getCallUserId().equalsIgnoreCase(participant.getCallUserId())){
                        party.setCount(party.getCount() == 0 ? 2 : party.getCount() + 1);
                        if(participant.getCallStatus() == 1){
                            party.setCallStatus(1);
                        }
                        add = false;
                    } else if(party.getPhone().equalsIgnoreCase(participant.getPhone())) {
                        add = false;
                    }
                }
            }
            if(add){
                parties.add(participant);
            }
        }
    }
}
