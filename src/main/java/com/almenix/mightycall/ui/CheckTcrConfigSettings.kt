/*
 * Sets a Firebase Remote Config builder's minimum fetch interval to 3600 seconds, one hour,
 * between fetches.
 */
package com.almenix.mightycall.ui

import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

internal object CheckTcrConfigSettings : Function1<FirebaseRemoteConfigSettings.Builder, Unit> {
    override fun invoke(setting: FirebaseRemoteConfigSettings.Builder) {
        setting.setMinimumFetchIntervalInSeconds(3600L)
    }
}
