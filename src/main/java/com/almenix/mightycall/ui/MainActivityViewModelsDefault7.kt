/*
 * Gives the activity's default ViewModelProvider.Factory whenever it is invoked, looking it up on
 * the activity held since construction.
 */
package com.almenix.mightycall.ui

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class MainActivityViewModelsDefault7(activity: ComponentActivity) : Function0<ViewModelProvider.Factory> {
    private final val activity: ComponentActivity
    override fun invoke(): ViewModelProvider.Factory {
        val owner = this.activity
        return owner.defaultViewModelProviderFactory
    }

    init {
        this.activity = activity
    }
}
