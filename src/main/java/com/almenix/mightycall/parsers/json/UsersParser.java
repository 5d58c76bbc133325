/*
 * Turns a response holding a "users" array into a Users container by passing each element through
 * a single shared UserParser. The list is set only when the key is present.
 */
package com.almenix.mightycall.parsers.json;

import com.almenix.mightycall.types.User;
import com.almenix.mightycall.types.Users;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UsersParser extends AbstractParser<Users>
{
    /**
     * One static instance serves every call; UserParser's shown code keeps no per-call state.
     */
    private final static UserParser mSubParser = new UserParser();

    @Override
    public Users parse(JSONObject json) throws JSONException
    {
        Users users = new Users();
        List<User> objectList = new ArrayList<>();

        if(json.has("users"))
        {
            JSONArray objectArray = (JSONArray)json.get("users");
            int length = objectArray.length();
            for(int i=0; i<length; i++)
            {
                // Each array element must be a JSON object, or the cast fails and parsing stops.
                JSONObject subJson = (JSONObject)objectArray.get(i);
                User object = mSubParser.parse(subJson);
                objectList.add(object);
            }
            users.setUsersList(objectList);
        }
        return users;
    }
}
