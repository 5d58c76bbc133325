/*
 * Turns a dialing-settings reply into a DialingSettings whose result code is always 200 and whose
 * ring mode comes from the "ringMode" key when present.
 */
package com.almenix.mightycall.parsers.json;

import com.almenix.mightycall.types.DialingSettings;

import org.json.JSONException;
import org.json.JSONObject;

public class DialingSettingsParser extends AbstractParser<DialingSettings> {

    /**
     * Name parameter for json reply.
     */
    public static final String RING_MODE = "ringMode";

    @Override
    public DialingSettings parse(JSONObject jsonObject) throws JSONException {
        DialingSettings settings = new DialingSettings();
        settings.setResult(200);

        if (jsonObject.has(RING_MODE)) {
            // No "null" check is made here, so a JSON null ring mode is stored as the text "null".
            settings.setRingMode(jsonObject.getString(RING_MODE));
        }
        return settings;
    }
}
