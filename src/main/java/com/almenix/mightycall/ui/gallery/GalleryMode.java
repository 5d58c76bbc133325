package com.almenix.mightycall.ui.gallery;

/**
 * Chooses between a single-item gallery view and a multipage one.
 */
public enum GalleryMode {
    NORMAL,
    MULTIPAGE
}
