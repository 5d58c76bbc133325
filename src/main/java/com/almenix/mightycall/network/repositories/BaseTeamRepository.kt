package com.almenix.mightycall.network.repositories

import com.android.volley.VolleyError
import com.almenix.mightycall.models.models.journal.Team

/**
 * Where the team (users, groups, voicemail boxes) for the journal filters comes from.
 */
abstract class BaseTeamRepository {

    abstract fun getTeam(team: (Team?) -> Unit, error: (VolleyError?) -> Unit)
}
