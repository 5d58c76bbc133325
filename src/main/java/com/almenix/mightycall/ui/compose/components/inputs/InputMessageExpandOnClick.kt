/*
 * Builds the collapsed button's tap handler, which launches a coroutine on scope that only sets
 * attachExpanded to true.
 */
package com.almenix.mightycall.ui.compose.components.inputs

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun InputMessageExpandOnClick(
    scope: CoroutineScope,
    attachExpanded: MutableState<Boolean>,
): () -> Unit = { scope.launch { attachExpanded.value = true } }
