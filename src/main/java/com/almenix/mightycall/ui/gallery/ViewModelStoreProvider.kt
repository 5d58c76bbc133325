/*
 * Supplies the activity's ViewModelStore as a function value, reading it from the activity on each
 * call.
 */
package com.almenix.mightycall.ui.gallery

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreProvider(
    private val activity: ComponentActivity
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
