/*
 * Validates contact form fields and decides whether saving or sharing a contact is allowed.
 * Validators return a localized error message, or an empty string for valid or empty input, and
 * the enable checks combine those error strings with the raw fields.
 */
package com.almenix.mightycall.ui.contacts.new_

import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.R
import com.almenix.mightycall.util.ext.isInternationalNumber

class ContactHelper {

	/**
	 * Resolved on first use, so building a helper does not touch the application instance.
	 */
	private val app: MightyCallApplication by lazy {
		MightyCallApplication.getInstance()
	}

	fun validateEmail(email: String): String {
		return if (email.isNotEmpty() && ((!email.contains("@")) || (email.indexOf(
				"@"
			) > email.lastIndexOf(".")))
		) {
			app.getString(R.string.error_invalid_email)
		} else ""
	}
	
	fun validatePhone(phone: String): String {
		return if (phone.isNotEmpty() && !phone.isInternationalNumber()) {
			app.getString(R.string.contact_error_invalid_sharing_type_phone)
		} else ""
	}

	fun hasPhone(
		phones: ArrayList<PhoneItem>
	): Boolean {
		// An empty list yields false, and a phone that still has an error does not count.
		return phones.any { it.phone.isInternationalNumber() && it.error.isBlank() }
	}

	fun isContactSaveEnabled(
		firstName: String,
		lastName: String,
		email: String,
		emailError: String,
		phones: ArrayList<PhoneItem>
	): Boolean {

		val hasPhone = hasPhone(phones)
		val isFirstAndLastNameFilled = firstName.isNotBlank() || lastName.isNotBlank()
		// True when the email is blank or no email error is set.
		val isEmailEmpty = email.isBlank() || emailError.isBlank()

		return hasPhone && isFirstAndLastNameFilled && isEmailEmpty
	}

	fun isContactShareEnabled(
		firstName: String,
		lastName: String,
		email: String,
		emailError: String,
		comment: String,
		phones: ArrayList<PhoneItem>
	): Boolean {

		val isFirstAndLastNameFilled = firstName.isNotBlank() || lastName.isNotBlank()
		val hasPhone = hasPhone(phones)
		val isEmailFilled = email.isNotBlank() && emailError.isBlank()
		val isCommentNotBlank = comment.isNotBlank()

		// A name is required, plus at least one of a phone, a valid email or a comment.
		return isFirstAndLastNameFilled && (hasPhone || isEmailFilled || isCommentNotBlank)
	}
}
