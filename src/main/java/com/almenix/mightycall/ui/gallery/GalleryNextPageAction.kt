/*
 * Callable that, when invoked, launches a coroutine in the given scope to animate the pager one
 * page past the page captured at construction.
 */
package com.almenix.mightycall.ui.gallery

import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class GalleryNextPageAction(
    private val scope: CoroutineScope,
    private val pagerState: PagerState,
    private val curPage: Int
) : Function0<Unit> {

    override fun invoke() {
        scope.launch {
            pagerState.animateScrollToPage(curPage + 1)
        }
    }
}
