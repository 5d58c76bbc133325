/*
 * Holds resource ids for one what's-new entry; button fields optional.
 */
package com.almenix.mightycall.ui.whatsnew

data class WhatsNewData(
    val dateId: Int,
    val titleId: Int,
    val textId: Int,
    val imageId: Int,
    val buttonTitleId: Int? = null,
    val buttonUrlId: Int? = null
)
