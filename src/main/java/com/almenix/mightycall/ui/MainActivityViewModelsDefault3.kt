/*
 * Produces the CreationExtras used to build a ViewModel. An optional caller-supplied producer
 * takes priority, and the activity's default extras are the fallback.
 */
package com.almenix.mightycall.ui

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class MainActivityViewModelsDefault3(extrasProducer: Function0<CreationExtras>?, activity: ComponentActivity) : Function0<CreationExtras> {
    private final val extrasProducer: Function0<CreationExtras>?
    private final val activity: ComponentActivity
    override fun invoke(): CreationExtras {
        var defaultViewModelCreationExtras: CreationExtras?
        defaultViewModelCreationExtras =
            if (this.extrasProducer != null) this.extrasProducer.invoke() else null
        // The producer's result is used when there is one. With no producer, for example null
        // passed at construction, the activity's default extras are read fresh on each call.
        if (defaultViewModelCreationExtras !== null) {
            return defaultViewModelCreationExtras
        } else {
            val owner = this.activity
            return owner.defaultViewModelCreationExtras
        }
    }

    init {
        this.extrasProducer = extrasProducer
        this.activity = activity
    }
}
