package com.almenix.mightycall.util.ext

/**
 * A log tag: the simple name of the object's class (the full name for anonymous classes).
 */
val Any.TG: String
    get() = javaClass.simpleName.ifEmpty { javaClass.name }
