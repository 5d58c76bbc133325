/*
 * Stub team repository whose getTeam immediately passes null to its callback and never calls
 * error.
 */
package com.almenix.mightycall.tests

import com.android.volley.VolleyError
import com.almenix.mightycall.models.models.journal.Team
import com.almenix.mightycall.network.repositories.BaseTeamRepository

class TestTeamRepository : BaseTeamRepository() {
    override fun getTeam(team: (Team?) -> Unit, error: (VolleyError?) -> Unit) {
        team.invoke(null)
    }
}
