/*
 * Event object asking for a progress indicator to be shown or hidden.
 */
package com.almenix.mightycall.events

data class EventShowProgress(var show: Boolean)
