package com.almenix.mightycall.ui

internal object CheckTcrConfigSettings : Function1<K7.k_2.a_2, Unit> {
    /**
     * Applies the same fixed value 3600 to every setting passed in.
     */
    override fun invoke(setting: K7.k_2.a_2) {
        setting.a(3600L)
    }
}
