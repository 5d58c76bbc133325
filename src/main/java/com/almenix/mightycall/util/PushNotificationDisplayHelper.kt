package com.almenix.mightycall.util

import com.almenix.mightycall.managers.NativeContactsManagerInterface
import java.util.regex.Pattern

/**
 * Helper class for reformatting the push notification body to contain names associated with
 * the phone numbers where possible.
 */
class PushNotificationDisplayHelper private constructor() {

    companion object {
        /**
         * Single shared instance. The class keeps no state between calls.
         */
        val instance: PushNotificationDisplayHelper = PushNotificationDisplayHelper()
    }

    fun replaceNumberWithNameInPushBody(contactsManagerInterface: NativeContactsManagerInterface,
                                        prefix: String?,
                                        body: String?): String? {
        // Return null if either parameter is null.
        if (prefix == null || body == null) {
            return null
        }

        // Return the passed in body if it does not start with the prefix.
        if (!body.startsWith(prefix)) {
            return body
        }

        val numberPart = body.substring(prefix.length)

        // Return the passed in body if it does not only contain a number after the prefix.
        val pattern = Pattern.compile("[0-9+ ,()-]+")
        val matcher = pattern.matcher(numberPart)
        if (!matcher.matches()) {
            return body
        }

        // The lookup gets the number text exactly as written, spaces and punctuation included.
        val displayName = contactsManagerInterface.getDisplayNameByPhone(numberPart)

        // If no display name was found, return the original body string.
        if (displayName == null || displayName.isBlank()) {
            return body
        }

        // replace swaps every occurrence of the number text, including any inside the prefix.
        return body.replace(numberPart, displayName)
    }
}
