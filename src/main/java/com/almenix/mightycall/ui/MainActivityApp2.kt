package com.almenix.mightycall.ui

import com.almenix.mightycall.MightyCallApplication

/**Kotlin lambdas for the MainActivity*/
internal object MainActivityApp2 : Function0<MightyCallApplication> {
    /**
     * Returns the application singleton, looked up again on every call rather than cached.
     */
    override fun invoke() = MightyCallApplication.getInstance()
}
