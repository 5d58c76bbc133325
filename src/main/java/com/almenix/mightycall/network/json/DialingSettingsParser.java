/*
 * Builds a DialingSettings whose result is always 200, and copies the ring mode text when
 * "ringMode" is present.
 */
package com.almenix.mightycall.network.json;

import com.almenix.mightycall.models.types.DialingSettings;

import org.json.JSONException;
import org.json.JSONObject;

public class DialingSettingsParser extends AbstractParser <DialingSettings>
{
    public static final String RING_MODE = "ringMode";

    @Override
    public DialingSettings parse(JSONObject json) throws JSONException {

        DialingSettings mDialingSettings = new DialingSettings();
        // Set before reading any field, so the result is 200 even for an empty object.
        mDialingSettings.setResult(200);
        if (json.has(RING_MODE)) {
            mDialingSettings.setRingMode(json.getString(RING_MODE));
        }
        return mDialingSettings;
    }
}
