/*
 * Extension checks on User for MMS or SMS numbers that are not listed in disabledMsgNumbers. Every
 * comparison uses the stripPhoneNumber(true) form, and stripList also drops the blank results. MMS
 * numbers are checked before SMS numbers.
 */
package com.almenix.mightycall.models.types

import com.almenix.mightycall.util.ext.stripPhoneNumber

fun User.hasRegisteredBN(): Boolean {
    val disabledPhones = disabledMsgNumbers().stripList()

    mmsNumbers?.forEach { phone ->
        val phoneStripped = phone.stripPhoneNumber(true)
        // A disabled number is skipped, and the first enabled number returns true from the whole
        // function.
        if (phoneStripped in disabledPhones) return@forEach

        return true
    }

    smsNumbers?.forEach { phone ->
        val phoneStripped = phone.stripPhoneNumber(true)
        if (phoneStripped in disabledPhones) return@forEach

        return true
    }

    return false
}

fun User.isRegisteredBN(phone: String): Boolean {
    // This returns false at once when the user has no enabled number at all.
    if (!hasRegisteredBN()) return false

    val stripped = phone.stripPhoneNumber(true)
    val disabledPhones = disabledMsgNumbers().stripList()

    mmsNumbers?.stripList()?.forEach { mms ->
        if (stripped in disabledPhones) return@forEach
        if (mms == stripped) return true
    }

    smsNumbers?.stripList()?.forEach { sms ->
        if (stripped in disabledPhones) return@forEach
        if (sms == stripped) return true
    }

    return false
}

/**
 * Maps all entries to their stripped B/N variant and filters out blank ones
 */
private fun List<String>.stripList(): List<String> {
    val stripped = mutableListOf<String>()

    forEach { str ->
        val bn = str.stripPhoneNumber(true)
        // A number that strips to blank is left out, so it can never match or disable anything.
        if (bn.isNotBlank()) stripped += bn
    }

    return stripped
}
