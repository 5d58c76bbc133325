/*
 * Builds one ActivitiesData result from a JSON response. The filter and offset passed to the
 * constructor are put on the result, and an optional count is copied onto it. Each element of an
 * optional activities array is handed to a single ActivityParser shared by all instances, and the
 * parsed activities are collected in array order.
 */
package com.almenix.mightycall.parsers.json;

import com.almenix.mightycall.types.ActivitiesData;
import com.almenix.mightycall.types.ActivitiesFilter;
import com.almenix.mightycall.types.ActivityM;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitiesDataParser extends AbstractParser<ActivitiesData> {

	private static final ActivityParser mSubParser = new ActivityParser();
	private ActivitiesFilter mFilter;
	private int mOffset;
	

	public ActivitiesDataParser(ActivitiesFilter filter, int offset) {
		mFilter = filter;
		mOffset = offset;
	}
	@Override
	public ActivitiesData parse(JSONObject json) throws JSONException {
		ActivitiesData d = new ActivitiesData( mFilter, mOffset);
		ArrayList<ActivityM> actList = new ArrayList<ActivityM>();
		ActivityM holder = null;
		if (json.has("count")) {
			d.setCount(json.getInt("count"));
		}
		// When activities is absent the list is never set on the result. An element that is not a
		// JSON object makes the cast throw ClassCastException, and a failure in the sub-parser
		// aborts the whole page.
		if (json.has("activities")) {
			JSONArray array = (JSONArray) json.get("activities");
			int size = array.length();
			for (int i = 0; i < size; i++) {
				JSONObject object = (JSONObject) array.get(i);
				holder = mSubParser.parse(object);
				actList.add(holder);
			}
			d.setActivitiesList(actList);
		}
		return d;
	}

}
