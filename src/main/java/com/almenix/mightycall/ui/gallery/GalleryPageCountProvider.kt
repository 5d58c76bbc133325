/*
 * Supplies the pager's page count on demand by reading the state's current value, and reports one
 * page while that value is still null.
 */
package com.almenix.mightycall.ui.gallery

import androidx.compose.runtime.State

internal class GalleryPageCountProvider(
        private val pageCount: State<Int?>
) : Function0<Int> {
    override fun invoke(): Int {
        return pageCountValue(this.pageCount) ?: 1;
    }

    private fun pageCountValue(state: State<Int?>): Int? {
        return state.value;
    }
} // class: GalleryPageCountProvider
