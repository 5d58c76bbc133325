/*
 * Adapts a plain function into a LiveData Observer that passes each changed value straight to that
 * function.
 */
package com.almenix.mightycall.ui.gallery

import androidx.lifecycle.Observer

class ChangedObserver(
    private val function: (Any?) -> Unit
) : Observer<Any?> {
    override fun onChanged(message: Any?) {
        function(message)
    }

    // Observers wrapping the same function are equal
    override fun equals(other: Any?): Boolean =
        other is ChangedObserver && function == other.function

    /**
     * Hashes by the wrapped function to agree with equals, so two wrappers of one function count
     * as the same key in hash-based collections.
     */
    override fun hashCode(): Int = function.hashCode()
}
