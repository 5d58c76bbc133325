/*
 * Parses a users array by handing each element to one shared UserParser and collecting the results
 * into a Users holder.
 */
package com.almenix.mightycall.network.json;

import com.almenix.mightycall.models.types.User;
import com.almenix.mightycall.models.types.Users;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UsersParser extends AbstractParser<Users> {

	/**
	 * Shared across all calls. Every user carrying a timestamp overwrites the application clock
	 * delta, so the last such user in the array sets the final value.
	 */
	private static final UserParser mSubParser = new UserParser();

	@Override
	public Users parse(JSONObject json) throws JSONException {
		Users users = new Users();

		ArrayList<User> userList = new ArrayList<User>();

		// Without a users key the list is never set on the result; an element that is not an
		// object fails the cast.
		if (json.has("users")) {
			JSONArray usersArray = (JSONArray) json.get("users");
			int size = usersArray.length();
			for (int i = 0; i < size; i++)
			{
				JSONObject userObj = (JSONObject) usersArray.get(i);
				User user = mSubParser.parse(userObj);
				userList.add(user);
			}
			users.setUsersList(userList);
		}
		return users;
	}
}
