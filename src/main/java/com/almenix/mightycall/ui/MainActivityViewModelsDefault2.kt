/*
 * Returns the activity's ViewModelStore on every invoke, so any ViewModel is kept in and reused
 * from that activity's store.
 */
package com.almenix.mightycall.ui

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class MainActivityViewModelsDefault2(activity: ComponentActivity) : Function0<ViewModelStore> {
    private final val activity: ComponentActivity
    override fun invoke(): ViewModelStore {
        val owner = this.activity
        return owner.viewModelStore
    }

    init {
        this.activity = activity
    }
}
