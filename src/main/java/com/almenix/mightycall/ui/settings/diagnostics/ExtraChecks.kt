/*
 * Four tri-state check results, where null renders as a spinner.
 */
package com.almenix.mightycall.ui.settings.diagnostics

data class ExtraChecks(
    val privateApi: Boolean?,
    val publicApi: Boolean?,
    val configs: Boolean?,
    val telephony: Boolean?
)
