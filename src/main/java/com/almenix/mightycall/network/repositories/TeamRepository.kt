/*
 * Fetches the team from CRMApi to fulfil BaseTeamRepository's getTeam. The team goes to one
 * callback and any Volley error goes to the other.
 */
package com.almenix.mightycall.network.repositories

import com.android.volley.VolleyError
import com.almenix.mightycall.models.models.journal.Team
import com.almenix.mightycall.network.api.CRMApi

class TeamRepository : BaseTeamRepository() {

    override fun getTeam(team: (Team?) -> Unit, error: (VolleyError?) -> Unit) {
        CRMApi.getInstance().getTeam(
                { res: Team? -> deliverTeam(team, res) },
                { res: VolleyError? -> deliverTeamError(error, res) }
        )
    }

    companion object {
        private fun deliverTeam(callback: (Team?) -> Unit, team: Team?) {
            // A null team reaches neither callback, so in that case the caller gets no answer at
            // all.
            team?.also {  callback(it) }
        }

        private fun deliverTeamError(callback: (VolleyError?) -> Unit, error: VolleyError?) {
            callback(error)
        }
    }
}
