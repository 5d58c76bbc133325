package com.almenix.mightycall.ui.countrypicker

/**
 * Told the country the user picked: its name and its region code ("US").
 */
fun interface CountryPickerListener {
    fun onSelectCountry(name: String?, code: String?)
}
