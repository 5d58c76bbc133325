/*
 * An immutable pair of an optional scopes string and a flag for viewing the account screen.
 */
package com.almenix.mightycall.models.types

data class ProfileAccess(val scopes: String?, val mayViewAccountScreen: Boolean)
