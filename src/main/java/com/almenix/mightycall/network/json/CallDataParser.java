/*
 * Maps one call-history JSON object onto a CallData, setting each field only when its key exists.
 * The "parties" value is read as text and re-parsed as an array by setParties, which turns each
 * element into a Participant and collapses repeated users into a single entry with a count. The
 * parties list is always set, empty when the key is missing or its text is "null".
 */
package com.almenix.mightycall.network.json;

import com.almenix.mightycall.models.types.CallData;
import com.almenix.mightycall.models.types.Participant;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * CallData JSON parser
 */
class CallDataParser extends AbstractParser<CallData> {

    public  CallDataParser(){
    }

    @Override
    public CallData parse(JSONObject arrayItem) throws JSONException {

        CallData mCallData = new CallData();

        if (arrayItem.has("id")) {
            mCallData.setId(arrayItem.getString("id"));
        }
        if (arrayItem.has("caller")) {
            mCallData.setCaller(arrayItem.getString("caller"));
        }
        if (arrayItem.has("connectingto")) {
            mCallData.setConnectingto(arrayItem.getString("connectingto"));
        }
        if (arrayItem.has("direction")) {
            mCallData.setDirection(arrayItem.getString("direction"));
        }
        if (arrayItem.has("started")) {
            mCallData.setStarted(arrayItem.getLong("started"));
        }
        if (arrayItem.has("duration")) {
            mCallData.setDuration(arrayItem.getString("duration"));
        }
        if (arrayItem.has("status")) {
            mCallData.setStatus(arrayItem.getString("status"));
        }
        if (arrayItem.has("callrecordinglink")) {
            mCallData.setCallrecordinglink(arrayItem.getString("callrecordinglink"));
        }
        if (arrayItem.has("actionNumber")) {
            mCallData.setActionNumber(arrayItem.getString("actionNumber"));
        }
        // The guid is stored only when its text is non-empty; an empty string leaves it unset.
        if (arrayItem.has("actionGuid") && arrayItem.getString("actionGuid") != null && arrayItem.getString("actionGuid").length() > 0) {
            mCallData.setActionGuid(arrayItem.getString("actionGuid"));
        }
        // The access point is skipped when its text is "null" in any letter case.
        if (arrayItem.has("accessPoint") && !"null".equalsIgnoreCase(arrayItem.getString("accessPoint"))) {
            mCallData.setAccessPoint(arrayItem.getString("accessPoint"));
        }

        ArrayList<Participant> parties = new ArrayList<>();
        if (arrayItem.has("parties")) {
            String partiesString = arrayItem.getString("parties");


            // Case-sensitive check: only the exact text "null" skips parsing; anything else must
            // be valid array text or a JSONException is thrown.
            if(!partiesString.equals("null")){
                    setParties(parties, partiesString);
            }


        }
        mCallData.setParties(parties);

        return mCallData;
    }

    /**
     * Appends to the caller's list in place; it also reads entries added earlier in the same call
     * to decide whether each new participant is kept.
     */
    private void setParties(ArrayList<Participant> parties, String partiesString) throws JSONException {
        JSONArray jsonArray = new JSONArray(partiesString);
        for(int i = 0; i < jsonArray.length(); i++) {
            JSONObject pa = jsonArray.getJSONObject(i);
            Participant participant = new Participant();

            if (pa.has("callStatus")) {
                try {
                    // A callStatus that is not an int is ignored and the participant keeps its
                    // default status.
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
                // The cast assumes an object; any other value type fails with a
                // ClassCastException.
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
            // Only existing entries marked as users are checked. A matching user id (ignoring
            // case) bumps that entry's count and, if the newcomer has status 1, raises the entry
            // to status 1. An entry with the same phone but another id also drops the newcomer,
            // without counting it. Example: three entries for user id "u1" give one entry; the
            // first repeat turns count 0 into 2, the next turns 2 into 3.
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
