package com.almenix.mightycall.models.models

/**
 * An incoming call as the call notification shows it: who calls, the number called, the calling
 * teammate's id and the widget, read by Gson from the call payload.
 */
class Notification(
    var phone: String? = null,
    var phoneTo: String? = null,
    var callerGuId: String? = null,
    var widgetName: String? = null
) {
    var timeStampStr: String? = null

    fun setPhones(phoneFrom: String?) {
        phone = phoneFrom
    }
}
