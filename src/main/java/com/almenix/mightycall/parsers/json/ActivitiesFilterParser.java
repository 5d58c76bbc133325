/*
 * Turns a stats response into an ActivitiesStats for the login given to the constructor.
 * Everything it reads sits under an optional stats object. Each count is copied only when its key
 * is present, so missing keys leave the values ActivitiesStats starts with. Three optional arrays
 * are then walked in order, and each element becomes a UserStats, DayStats or TypeStats appended
 * to the matching list on the result. A present key whose value has the wrong type makes org.json
 * throw JSONException, which propagates to the caller.
 */
package com.almenix.mightycall.parsers.json;

import com.almenix.mightycall.types.ActivitiesStats;
import com.almenix.mightycall.types.DayStats;
import com.almenix.mightycall.models.types.TypeStats;
import com.almenix.mightycall.models.types.UserStats;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitiesFilterParser extends AbstractParser<ActivitiesStats>  {

	/**
	 * Login handed to the ActivitiesStats constructor; it comes from the caller, not from the
	 * JSON.
	 */
	private String assignedTo;
	
	public ActivitiesFilterParser(String login){
		assignedTo = login;
	}
	@Override
	public ActivitiesStats parse(JSONObject json) throws JSONException {
		ActivitiesStats stats = new ActivitiesStats(assignedTo);
		
		// Without a stats object the result carries only the login and its lists stay as
		// constructed.
		if(json.has("stats")){
			JSONObject statsJsonJBect = json.getJSONObject("stats");
			
			if(statsJsonJBect.has("openCount")){
				stats.setOpenCount(statsJsonJBect.getInt("openCount"));
			}
			if(statsJsonJBect.has("assignedToCount")){
				stats.setAssignedToCount(statsJsonJBect.getInt("assignedToCount"));
			}
			if(statsJsonJBect.has("closedCount")){
				stats.setClosedCount(statsJsonJBect.getInt("closedCount"));
			}
			if(statsJsonJBect.has("allCount")){
				stats.setAllCount(statsJsonJBect.getInt("allCount"));
			}
			if(statsJsonJBect.has("upNextCount")){
				stats.setUpNextCount(statsJsonJBect.getInt("upNextCount"));
			}
			if(statsJsonJBect.has("dueSoonCount")){
				stats.setDueSoonCount(statsJsonJBect.getInt("dueSoonCount"));
			}
			if(statsJsonJBect.has("overdueCount")){
				stats.setOverDueCount(statsJsonJBect.getInt("overdueCount"));
			}
			// Each teamViewStats element becomes one UserStats. The lists on stats are appended
			// to, so their order follows the JSON array.
			if(statsJsonJBect.has("teamViewStats")){
				JSONArray jab = statsJsonJBect.getJSONArray("teamViewStats");
				// getJSONObject throws JSONException if an element is not an object, and that
				// aborts the whole parse, not just this entry.
				for(int c =0; c< jab.length(); c++){
					JSONObject teamJsonObj = jab.getJSONObject(c);
					UserStats teamModel = new UserStats();

					
					if(teamJsonObj.has("login")){
						teamModel.setLogin(teamJsonObj.getString("login"));
					}
					if(teamJsonObj.has("login")){
						teamModel.setLogin(teamJsonObj.getString("login"));
					}
					if(teamJsonObj.has("assignedCount")){
						teamModel.setAssignedCount(teamJsonObj.getInt("assignedCount"));
					}
					if(teamJsonObj.has("weekClosedCount")){
						teamModel.setWeekClosedCount(teamJsonObj.getInt("weekClosedCount"));
					}
					if(teamJsonObj.has("monthClosedCount")){
						teamModel.setMonthClosedCount(teamJsonObj.getInt("monthClosedCount"));
					}
					if(teamJsonObj.has("yearClosedCount")){
						teamModel.setYearClosedCount(teamJsonObj.getInt("yearClosedCount"));
					}
					stats.userStatsArrayList.add(teamModel);
				}
				
			}
			// One DayStats per entry. date and dayOfWeek are kept as the strings sent and are not
			// converted to dates.
			if(statsJsonJBect.has("weekByDayStats")){
				JSONArray weekByDayStatsJArr = statsJsonJBect.getJSONArray("weekByDayStats");
				
				for(int c =0; c< weekByDayStatsJArr.length(); c++){
					
					JSONObject teamJsonObj = weekByDayStatsJArr.getJSONObject(c);
					
					DayStats weekByStatModel = new DayStats();
					
					if(teamJsonObj.has("date")){
						weekByStatModel.setDate(teamJsonObj.getString("date"));
					}
					if(teamJsonObj.has("dayOfWeek")){
						weekByStatModel.setDayOfWeek(teamJsonObj.getString("dayOfWeek"));
					}
					if(teamJsonObj.has("count")){
						weekByStatModel.setCout(teamJsonObj.getInt("count"));
					}
					stats.dayStatsArrayList.add(weekByStatModel);
				}
			}		
			
			// One TypeStats per entry, keyed by the type string exactly as sent, with its count.
			if(statsJsonJBect.has("weekByTypeStats")){
				JSONArray weekByTypeStatsJArr = statsJsonJBect.getJSONArray("weekByTypeStats");
				
				for(int c =0; c< weekByTypeStatsJArr.length(); c++){
					
					JSONObject teamJsonObj = weekByTypeStatsJArr.getJSONObject(c);
					
					TypeStats weekByStatModel = new TypeStats();
					
					if(teamJsonObj.has("type")){
						weekByStatModel.setType(teamJsonObj.getString("type"));
					}
					if(teamJsonObj.has("count")){
						weekByStatModel.setCount(teamJsonObj.getInt("count"));
					}
					stats.typeStatsArrayList.add(weekByStatModel);
				}
			}				
		}		
		return stats;
	}
}
