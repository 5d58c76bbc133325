/*
 * Holds one speed-test outcome: its duration and text description.
 */
package com.almenix.mightycall.ui.dev

class SpeedTestResult(val duration: Long, val description: String)
