/*
 * Holds one shareable contact value with its type, position and mutable selection.
 */
package com.almenix.mightycall.ui.contacts.new_

class ContactSharingItem(
	var selected: Boolean,
	val index: Int,
	val type: ContactSharingItemType,
	val text: String
)
