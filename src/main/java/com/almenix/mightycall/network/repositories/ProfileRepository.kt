/*
 * Wraps the MobileAPI profile calls so that each call gives the caller one callback value. A
 * refresh loads the users and reports them in a ProfileRefreshResult whose error is set only on
 * failure. A save sends the given user and reports null on success, or the Volley error on
 * failure.
 */
package com.almenix.mightycall.network.repositories

import com.android.volley.VolleyError
import com.almenix.mightycall.models.types.Result
import com.almenix.mightycall.models.types.User
import com.almenix.mightycall.models.types.Users
import com.almenix.mightycall.network.api.MobileAPI

class ProfileRepository {

    fun refreshProfile(result: (ProfileRefreshResult) -> Unit) {
        MobileAPI
            .getInstance()
            .getUsers(
                { users: Users? -> deliverRefreshedUsers(result, users) },
                { error: VolleyError -> deliverRefreshError(result, error) }
            )
    }

    fun saveProfile(user: User, result: (VolleyError?) -> Unit) {
        MobileAPI
            .getInstance()
            .setUser(
                user,
                false,
                { r: Result -> deliverSaveResult(result, r) },
                { error: VolleyError -> deliverSaveError(result, error) }
            )
    }

    companion object {

        /**
         * The users may still be null here; a null error is what marks success.
         */
        private fun deliverRefreshedUsers(result: (ProfileRefreshResult) -> Unit, users: Users?) {
            result(ProfileRefreshResult(users, null))
        }

        private fun deliverRefreshError(result: (ProfileRefreshResult) -> Unit, error: VolleyError) {
            result(ProfileRefreshResult(null, error))
        }

        private fun deliverSaveResult(result: (VolleyError?) -> Unit, r: Result) {
            // The Result body is not inspected, so any success response counts as a completed
            // save.
            result(null)
        }

        private fun deliverSaveError(result: (VolleyError?) -> Unit, error: VolleyError) {
            result(error)
        }
    }
}
