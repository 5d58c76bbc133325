package com.almenix.mightycall.models.models

/**
 * The user's voice-to-text state ("vttstatus" of the profile): off but open to switch on, on, or
 * not in the plan.
 */
enum class VoiceToTextStatus(val value: Int) {
    DISABLED(0),
    ENABLED(1),
    NOT_AVAILABLE(2);

    companion object {
        @JvmStatic
        fun getStatus(value: Int): VoiceToTextStatus? = entries.firstOrNull { it.value == value }

        @JvmStatic
        fun isVoiceToTextAvailable(value: Int): Boolean {
            val status = getStatus(value)
            return status != null && status != NOT_AVAILABLE
        }

        @JvmStatic
        fun isVoiceToTextEnabled(value: Int): Boolean = getStatus(value) == ENABLED
    }
}
