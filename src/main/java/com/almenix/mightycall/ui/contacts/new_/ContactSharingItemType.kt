/*
 * Maps each sharing type to the lowercase label used for it.
 */
package com.almenix.mightycall.ui.contacts.new_

fun ContactSharingItemType.asString(): String {
	return when (this) {
		ContactSharingItemType.PHONE -> "phone"
		ContactSharingItemType.EMAIL -> "e-mail"
		ContactSharingItemType.COMMENT -> "comment"
	}
}
