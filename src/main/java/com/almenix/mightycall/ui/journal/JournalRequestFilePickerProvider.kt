/*
 * Supplier that builds a new FilePickerHelper on every call and never reuses one.
 */
package com.almenix.mightycall.ui.journal

import com.almenix.mightycall.ui.components.filepicker.FilePickerHelper

private object JournalRequestFilePickerProvider : (() -> FilePickerHelper) {
	override fun invoke(): FilePickerHelper = FilePickerHelper()

}
