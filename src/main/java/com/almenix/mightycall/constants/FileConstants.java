/*
 * Lists file extensions as lowercase strings without dots in two ArrayLists, each reachable as a
 * static field and through a getter on INSTANCE that returns the same list.
 */
package com.almenix.mightycall.constants;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;

public final class FileConstants {

    public static final FileConstants INSTANCE = new FileConstants();
    public static final int $stable = 8;
    /**
     * These are the same seven image extensions that open
     * ConfigurationDefaults.messageAllowFilesLocal.
     */
    public static final ArrayList<String> IMAGE_EXTENSIONS = CollectionsKt.arrayListOf(new String[]{"jpg", "jpeg", "png", "gif", "bmp", "tif", "tiff"});
    public static final ArrayList<String> DOC_EXTENSIONS = CollectionsKt.arrayListOf(new String[]{"pdf"});

    private FileConstants() {
    }

    public final ArrayList<String> getIMAGE_EXTENSIONS() {
        return IMAGE_EXTENSIONS;
    }

    public final ArrayList<String> getDOC_EXTENSIONS() {
        return DOC_EXTENSIONS;
    }
}
