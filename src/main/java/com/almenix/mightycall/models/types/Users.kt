/*
 * Holds a list of User objects, searches it by login, GUID or phone number, and serializes it back
 * to JSON under a top-level "users" key. Each finder scans the list in order and returns the first
 * match. It returns null when the list is null or when nothing matches.
 */
package com.almenix.mightycall.models.types

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Users document - list of User objects
 */
class Users : MightyCallType {

    var usersList: List<User>? = null

    /** Look up a User that matches a login */
    fun findUser(login: String): User? {
        if (usersList == null)
            return null

        for (i in usersList!!.indices) {
            val user = usersList!![i]
            if (user.login == login) {
                return user
            }
        }

        return null
    }

    /** find user with its GUID */
    fun findUserByGuid(guid: String): User? {
        if (usersList == null) return null

        for (user in usersList!!) {
            // A user whose userGuid is null never matches.
            if (user.userGuid != null && user.userGuid == guid) {
                return user
            }
        }

        return null
    }

    fun findUserByPhone(phoneNumber: String): User? {
        // An empty list returns null here, just as a null list does.
        if (usersList?.isNotEmpty() != true) return null

        for (user in usersList!!) {

            // two or three digits are matched against the extension
            if (phoneNumber.length == 3 || phoneNumber.length == 2) {
                if (phoneNumber.equals(user.extention, ignoreCase = true)) {
                    return user
                }
            } else {
                user.phones?.forEach { phone ->
                    if (phoneNumber.equals(phone, ignoreCase = true)) {
                        return user
                    }
                }
            }
        }

        return null
    }


    override fun toString(): String {
        val usersArr = JSONArray()

        // With orEmpty, a null list yields {"users":[]}, so the !! below runs only when the list
        // is not null.
        for (i in usersList.orEmpty().indices) {
            val jsonObj = JSONObject()
            val user = usersList!![i]

            try {
                jsonObj.put("login", user.login)
                jsonObj.put("firstname", user.firstName)
                jsonObj.put("lastname", user.lastName)
                jsonObj.put("email", user.email)
                jsonObj.put("fnumber", user.fNumber)
                jsonObj.put("extension", user.extention)
                jsonObj.put("phones", user.phones?.let { JSONArray(it) })
                jsonObj.put("userGuid", user.userGuid)
                jsonObj.put("avatar30", user.avatarSmall)
                jsonObj.put("avatar60", user.avatarLarge)

            } catch (e: JSONException) {
                e.printStackTrace()
            }

            usersArr.put(jsonObj)
        }

        // The result looks like {"users":[{"login":...}]}.
        return "{\"users\":$usersArr}"
    }
}
