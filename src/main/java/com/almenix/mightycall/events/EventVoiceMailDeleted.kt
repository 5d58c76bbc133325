/*
 * Event object holding the boolean outcome of a voicemail deletion.
 */
package com.almenix.mightycall.events

data class EventVoiceMailDeleted(val result: Boolean)
