/*
 * Builds an ActivitiesData page from a JSON reply and keeps the filter and offset it was created
 * with. The count and activities keys are each optional. Every element of the activities array is
 * handed to one shared static ActivityParser.
 */
package com.almenix.mightycall.network.json;

import com.almenix.mightycall.models.types.ActivitiesData;
import com.almenix.mightycall.models.types.ActivitiesFilter;
import com.almenix.mightycall.models.types.ActivityM;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitiesDataParser extends AbstractParser<ActivitiesData> {

    private static final ActivityParser mSubParser = new ActivityParser();

    private final ActivitiesFilter mFilter;

    private final int mOffset;

    public ActivitiesDataParser(ActivitiesFilter filter, int offset) {
        mFilter = filter;
        mOffset = offset;
    }

    @Override
    public ActivitiesData parse(JSONObject json) throws JSONException {

        ActivitiesData data = new ActivitiesData(mFilter, mOffset);

        ArrayList<ActivityM> list = new ArrayList<>();

        if (json.has("count")) {
            data.setCount(json.getInt("count"));
        }

        if (json.has("activities")) {

            // The casts throw ClassCastException rather than JSONException if activities is not an
            // array or one of its elements is not an object. Without the activities key,
            // setActivitiesList is never called.
            JSONArray jsonArray = (JSONArray) json.get("activities");
            int size = jsonArray.length();

            for (int i = 0; i < size; i++) {
                JSONObject object = (JSONObject) jsonArray.get(i);
                list.add(mSubParser.parse(object));
            }

            data.setActivitiesList(list);
        }

        return data;
    }
}
