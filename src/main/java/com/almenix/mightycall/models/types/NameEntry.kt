/*
 * Pairs a display name with a phone number, and orders and compares entries by those two values.
 * Null inputs become empty strings, so name and phone are never null.
 */
package com.almenix.mightycall.models.types

import android.net.Uri

import com.almenix.mightycall.util.ext.maskPhoneNumber

/**
 * Contact name with its phone number
 */
class NameEntry @JvmOverloads constructor(
    rawName: String?,
    val isContact: Boolean,
    rawPhone: String?,
    val contactID: String? = null
) : Comparable<NameEntry> {

    val name = rawName ?: ""
    val phone = rawPhone ?: ""

    /** whatever avatar we might have */
    var avatar: Uri? = null

    override fun compareTo(other: NameEntry): Int {
        val nameComp = this.name.compareTo(other.name, ignoreCase = true)

        // if the names are different, return just that comparison
        return when (nameComp) {
            // Names that tie ignoring case fall back to the phone: ("anna","2") against
            // ("Anna","1") gives a positive result.
            0 -> phone.compareTo(other.phone)
            else -> nameComp
        }
    }

    override fun equals(other: Any?): Boolean {
        val otherName = other as? NameEntry ?: return false

        // isContact, contactID and avatar play no part here, so entries that differ only in those
        // fields are equal, and hashCode uses the same two values.
        return name == otherName.name && phone == otherName.phone
    }

    override fun hashCode(): Int {
        val fullName = name + phone
        return fullName.hashCode()
    }

    override fun toString(): String {
        // The phone is masked before it is printed.
        return "NameEntry(name='$name', phone='${phone.maskPhoneNumber()}', contactID=$contactID)"
    }
}
