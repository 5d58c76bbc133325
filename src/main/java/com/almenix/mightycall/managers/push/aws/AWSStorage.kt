package com.almenix.mightycall.managers.push.aws

/**
 * Keeps the last push-registration diagnostic text of AWSManager for the diagnostic report.
 */
object AWSStorage {
    var diagInfoString: String = ""
}
