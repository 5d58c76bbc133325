package com.almenix.mightycall.util

object Plural {

    /**
     * English plural rule: the singular form for exactly one, the plural form otherwise.
     */
    @JvmStatic
    fun pluralFormEN(count: Int, one: String, other: String): String = if (count == 1) one else other
}
