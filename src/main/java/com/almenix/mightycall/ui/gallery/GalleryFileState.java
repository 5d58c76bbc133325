package com.almenix.mightycall.ui.gallery;

/**
 * Load progress of a gallery file, as four distinct states.
 */
public enum GalleryFileState {
    INITIAL,
    LOADING,
    ERROR,
    SUCCESS
}
