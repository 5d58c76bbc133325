package com.almenix.mightycall.dev

object ConfigureLeakCanary {

    fun isLeakCanaryEnabled(): Boolean {
        // This always returns false; no field stores a setting.
        return false
    }

    fun switchLeakCanary(z: Boolean) {
    }
}
