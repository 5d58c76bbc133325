/*
 * Analytics screen labels and the action and extra names shared by tel-link intents and
 * broadcasts.
 */
@file:JvmName("TelLinkActivityKt")

package com.almenix.mightycall.gui

private const val CATEGORY = "Server"
const val SCREEN_BROWSER = "Browser"
const val SCREEN_CONTACT_BOOK = "Native_Contact_Book"
const val TEL_LINK_CALL = "TEL_LINK_CALL"
const val TEL_LINK_SEND_TEXT = "TEL_LINK_SEND_TEXT"
