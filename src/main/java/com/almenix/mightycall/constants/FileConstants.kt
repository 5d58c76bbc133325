package com.almenix.mightycall.constants

/**
 * Extensions are lower case without a leading dot. The lists are shared, so changing one changes
 * it for every caller.
 */
object FileConstants {
    val IMAGE_EXTENSIONS: ArrayList<String> = arrayListOf("jpg", "jpeg", "png", "gif", "bmp", "tif", "tiff")
    val DOC_EXTENSIONS: ArrayList<String> = arrayListOf("pdf")
}
