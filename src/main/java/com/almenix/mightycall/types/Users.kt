package com.almenix.mightycall.types

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds the user list and looks up users by login, guid or phone number. Every lookup returns the
 * first match.
 */
class Users : MightyCallType {

    var usersList: List<User>? = null

    /**
     * @param login to define user by login
     *
     * @return the instance of a class identified by login parameter
     */
    fun findUser(login: String): User? {
        var user: User
        // A null list gives null. Otherwise the first user whose login is equal wins.
        val it1 = usersList ?: return null
        for (user1 in it1) {
            user = user1
            if (user.getLogin() == login) {
                return user
            }
        }
        return null
    }

    /**
     * @param guid to define user by guid
     *
     * @return the instance of a class identified by guid
     */
    fun findUserByGuid(guid: String): User? {
        var user: User
        val it1 = usersList ?: return null
        for (user1 in it1) {
            user = user1
            // Users without a guid are skipped, so they never match.
            if (user.getUserGuid() != null && user.getUserGuid() == guid) {
                return user
            }
        }
        return null
    }

    /**
     * @param phoneNumber to define user by phoneNumber
     *
     * @return the instance of a class identified by phoneNumber
     */
    fun findUserByPhone(phoneNumber: String): User? {
        val usersList = usersList
        if (usersList != null && usersList.isNotEmpty()) {
            for (user in usersList) {
                // Two- or three-character numbers are compared only with extention. Any other
                // length is compared only with the phones list. Both comparisons ignore case.
                if (phoneNumber.length == 3 || phoneNumber.length == 2) {
                    if (phoneNumber.equals(user.extention, ignoreCase = true)) {
                        return user
                    }
                } else {
                    val it: List<String>? = user.phones
                    if (it != null) {
                        for (s in it) {
                            if (phoneNumber.equals(s, ignoreCase = true)) {
                                return user
                            }
                        }
                    }
                }
            }
        }
        return null
    }

    override fun toString(): String {
        lateinit var jsonOBJ: JSONObject
        val usersJSArray = JSONArray()
        // A null or empty list gives {"users":[]}.
        for (user in usersList.orEmpty()) {
            jsonOBJ = JSONObject()
            try {
                jsonOBJ.put("login", user.getLogin())
                jsonOBJ.put("firstname", user.getFirstName())
                jsonOBJ.put("lastname", user.getLastName())
                jsonOBJ.put("email", user.getEmail())
                jsonOBJ.put("fnumber", user.getFNumber())
                jsonOBJ.put("extension", user.getExtention())
                jsonOBJ.put("phones", user.getPhones()?.let { JSONArray(it) })
                jsonOBJ.put("userGuid", user.getUserGuid())
                jsonOBJ.put("avatar30", user.getAvatarSmall())
                jsonOBJ.put("avatar60", user.getAvatarLarge())
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            usersJSArray.put(jsonOBJ)
        }
        return "{\"users\":" + usersJSArray + "}"
    }
}
