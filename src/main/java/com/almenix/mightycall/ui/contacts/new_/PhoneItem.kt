/*
 * Mutable row holding one phone entry and its validation message.
 */
package com.almenix.mightycall.ui.contacts.new_

class PhoneItem(var phone: String, var error: String)
