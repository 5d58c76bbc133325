/*
 * Turns a JSON reply into ActivitiesStats for the assignee given at construction. Everything it
 * reads comes from a nested stats object; if that key is absent, the returned stats carry only the
 * assignee. Inside that object, seven optional integer counters are copied. Three optional arrays
 * are then expanded into UserStats, DayStats and TypeStats entries and appended to the stats
 * object's public lists in array order. Each key is checked with has before it is read, so a
 * missing key leaves the matching setter uncalled.
 */
package com.almenix.mightycall.network.json;

import com.almenix.mightycall.models.types.ActivitiesStats;
import com.almenix.mightycall.models.types.DayStats;
import com.almenix.mightycall.models.types.TypeStats;
import com.almenix.mightycall.models.types.UserStats;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitiesFilterParser extends AbstractParser<ActivitiesStats> {

    private final String mAssignedTo;

    public ActivitiesFilterParser(String assignedTo) {
        mAssignedTo = assignedTo;
    }

    @Override
    public ActivitiesStats parse(JSONObject json) throws JSONException {

        ActivitiesStats stats = new ActivitiesStats(mAssignedTo);

        if (json.has("stats")) {

            // Reassigning json makes every later lookup read from the nested stats object, not
            // from the top-level reply.
            json = json.getJSONObject("stats");

            // has only tests whether the key is present. A key holding null or a non-numeric
            // string still reaches getInt, which throws JSONException and aborts the whole parse.
            if (json.has("openCount")) {
                stats.setOpenCount(json.getInt("openCount"));
            }
            if (json.has("assignedToCount")) {
                stats.setAssignedToCount(json.getInt("assignedToCount"));
            }
            if (json.has("closedCount")) {
                stats.setClosedCount(json.getInt("closedCount"));
            }
            if (json.has("allCount")) {
                stats.setAllCount(json.getInt("allCount"));
            }
            if (json.has("upNextCount")) {
                stats.setUpNextCount(json.getInt("upNextCount"));
            }
            if (json.has("dueSoonCount")) {
                stats.setDueSoonCount(json.getInt("dueSoonCount"));
            }
            if (json.has("overdueCount")) {
                stats.setOverDueCount(json.getInt("overdueCount"));
            }
            // Builds one UserStats per array element; any field missing from an element is simply
            // left unset on that entry.
            if (json.has("teamViewStats")){

                JSONArray jsonTeamViewStatsArray = json.getJSONArray("teamViewStats");

                for (int i = 0; i < jsonTeamViewStatsArray.length(); i++) {
                    JSONObject statsObject = jsonTeamViewStatsArray.getJSONObject(i);
                    UserStats userStats = new UserStats();
                    if (statsObject.has("login")) {
                        userStats.setLogin(statsObject.getString("login"));
                    }
                    if (statsObject.has("login")) {
                        userStats.setLogin(statsObject.getString("login"));
                    }
                    if (statsObject.has("assignedCount")) {
                        userStats.setAssignedCount(statsObject.getInt("assignedCount"));
                    }
                    if (statsObject.has("weekClosedCount")) {
                        userStats.setWeekClosedCount(statsObject.getInt("weekClosedCount"));
                    }
                    if (statsObject.has("monthClosedCount")) {
                        userStats.setMonthClosedCount(statsObject.getInt("monthClosedCount"));
                    }
                    if (statsObject.has("yearClosedCount")) {
                        userStats.setYearClosedCount(statsObject.getInt("yearClosedCount"));
                    }
                    // Entries are appended to the lists of the ActivitiesStats created in this
                    // call, so their order matches the JSON array.
                    stats.userStatsArrayList.add(userStats);
                }
            }

            // date and dayOfWeek are kept as the strings received, with no parsing; count is the
            // only numeric field per day.
            if (json.has("weekByDayStats")){

                JSONArray jsonDayStatsArray = json.getJSONArray("weekByDayStats");

                for (int i = 0; i < jsonDayStatsArray.length(); i++) {
                    JSONObject statsObject = jsonDayStatsArray.getJSONObject(i);
                    DayStats dayStats = new DayStats();
                    if (statsObject.has("date")) {
                        dayStats.setDate(statsObject.getString("date"));
                    }
                    if (statsObject.has("dayOfWeek")) {
                        dayStats.setDayOfWeek(statsObject.getString("dayOfWeek"));
                    }
                    if (statsObject.has("count")) {
                        dayStats.setCount(statsObject.getInt("count"));
                    }
                    stats.dayStatsArrayList.add(dayStats);
                }
            }

            // Each type entry keeps its type string and count. The local name jsonDayStatsArray
            // here holds the weekByTypeStats array.
            if (json.has("weekByTypeStats")) {
                JSONArray jsonDayStatsArray = json.getJSONArray("weekByTypeStats");
                for (int i = 0; i < jsonDayStatsArray.length(); i++) {
                    JSONObject statsObject = jsonDayStatsArray.getJSONObject(i);
                    TypeStats typeStats = new TypeStats();
                    if (statsObject.has("type")) {
                        typeStats.setType(statsObject.getString("type"));
                    }
                    if (statsObject.has("count")) {
                        typeStats.setCount(statsObject.getInt("count"));
                    }
                    stats.typeStatsArrayList.add(typeStats);

                }

            }
        }

        // A stats object with none of the recognised keys still yields a non-null result with only
        // the assignee set.
        return stats;
    }
}
