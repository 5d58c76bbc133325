/*
 * Maps file kinds to stored ints; fromInt returns null for unknown values.
 */
package com.almenix.mightycall.preferences.storage

enum class AppFileType(val value: Int) {
    OTHER(0),
    IMAGE(1),
    DOC(2);

    companion object {
        fun fromInt(value: Int) = AppFileType.values().firstOrNull { it.value == value }
    }
}
