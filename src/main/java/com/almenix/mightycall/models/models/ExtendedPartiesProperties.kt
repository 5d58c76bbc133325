package com.almenix.mightycall.models.models

/**
 * The properties object of an ExtendedPartiesContact; the app reads none of its keys.
 */
class ExtendedPartiesProperties
