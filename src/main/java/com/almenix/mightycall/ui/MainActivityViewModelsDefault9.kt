/*
 * Chooses the CreationExtras for a ViewModel. A caller-given producer is used when present, and
 * the activity's default creation extras are used otherwise.
 */
package com.almenix.mightycall.ui

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class MainActivityViewModelsDefault9(extrasProducer: Function0<CreationExtras>?, activity: ComponentActivity) : Function0<CreationExtras> {
    private final val extrasProducer: Function0<CreationExtras>?
    private final val activity: ComponentActivity
    override fun invoke(): CreationExtras {
        var defaultViewModelCreationExtras: CreationExtras?
        defaultViewModelCreationExtras =
            if (this.extrasProducer != null) this.extrasProducer.invoke() else null
        // No producer means a null value here. That falls through to the activity's default
        // extras, which are read on every call.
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
