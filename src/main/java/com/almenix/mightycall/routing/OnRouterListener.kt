package com.almenix.mightycall.routing

import com.almenix.mightycall.models.models.CallRecordingPlayerSetting

/**
 * Told by [Router] about tab changes and about what the hosting screen shows around the tabs.
 */
interface OnRouterListener {
    fun onRouterFragmentChanged(fragment: Router.MCFragments)

    fun setFabVisibility(visible: Boolean)

    fun setBottomMenuVisibility(visible: Boolean)

    fun setUpstairsFabVisibility(visible: Boolean)

    fun showPlayer(setting: CallRecordingPlayerSetting)
}
