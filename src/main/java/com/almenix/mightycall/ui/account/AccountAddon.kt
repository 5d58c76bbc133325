/*
 * Holds one add-on's name and price as a plain value pair.
 */
package com.almenix.mightycall.ui.account

data class AccountAddon(
    val name: String,
    val price: Double
)
