/*
 * Hands out the activity's default ViewModelProvider.Factory each time it is invoked. The activity
 * is stored at construction and read on every call, so it must outlive this producer.
 */
package com.almenix.mightycall.ui

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

/**Kotlin lambdas for creating ViewModels in the MainActivity*/
class MainActivityViewModelsDefault1(activity: ComponentActivity) : Function0<ViewModelProvider.Factory> {
    private final val activity: ComponentActivity
    override fun invoke(): ViewModelProvider.Factory {
        val owner = this.activity
        return owner.defaultViewModelProviderFactory
    }

    init {
        this.activity = activity
    }
}
