/*
 * Shows a dialog of the regions PhoneNumberHelper.phoneUtil reports as supported, named in English
 * and sorted by name, with a search field that narrows the list. The title comes from the
 * arguments set by newInstance. A tap passes the country's name and code to the listener given to
 * setListener. With no listener the tap does nothing, and the dialog stays open either way.
 */
package com.almenix.mightycall.ui.countrypicker

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import androidx.core.os.bundleOf
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.DialogFragment
import com.almenix.mightycall.databinding.CountryPickerBinding
import com.almenix.mightycall.databinding.CountryPickerRowBinding
import com.almenix.mightycall.managers.PhoneNumberHelper
import com.almenix.mightycall.util.ext.countryCodeToFlagEmoji
import java.util.Locale

/**
 * A dialog listing the countries a phone number can belong to (the regions libphonenumber knows),
 * with a search field; a tap reports the country to the listener. The caller dismisses it.
 */
class CountryPicker : DialogFragment() {

    private class Country(val code: String, val name: String)

    /**
     * Held only in this instance, not in the arguments. After the fragment is recreated it is null
     * until setListener is called again.
     */
    private var listener: CountryPickerListener? = null

    fun setListener(listener: CountryPickerListener) {
        this.listener = listener
    }

    /** The English name of the country with this region code. */
    fun getEnCountryForCode(code: String?, context: Context?): String = Locale("", code).getDisplayCountry(Locale.ENGLISH)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = CountryPickerBinding.inflate(inflater, container, false)
        // The title goes both to the dialog window and to the layout's text view. Without
        // arguments it is null.
        val title = arguments?.getString(DIALOG_TITLE)
        dialog?.setTitle(title)
        binding.textView.text = title

        // Built once per view. The search filters this full list, never the shown one, so deleting
        // characters brings rows back.
        val countries = PhoneNumberHelper.phoneUtil.supportedRegions
            .map { Country(it, Locale("", it).getDisplayCountry(Locale.ENGLISH)) }
            .sortedBy { it.name }
        val adapter = CountryAdapter(countries)
        binding.countryPickerListview.adapter = adapter
        binding.countryPickerListview.setOnItemClickListener { _, _, position, _ ->
            val country = adapter.getItem(position)
            listener?.onSelectCountry(country.name, country.code)
        }
        // Names that contain the text, in any case, stay listed.
        binding.countryPickerSearch.doAfterTextChanged { text ->
            val query = text?.toString()?.trim() ?: ""
            // A blank query, after trimming, matches every name, since every string contains the
            // empty string.
            adapter.show(countries.filter { it.name.contains(query, ignoreCase = true) })
        }
        return binding.root
    }

    /**
     * Holds the list on screen. show swaps it, and notifyDataSetChanged makes the list view redraw
     * its rows.
     */
    private class CountryAdapter(private var shown: List<Country>) : BaseAdapter() {
        fun show(countries: List<Country>) {
            shown = countries
            notifyDataSetChanged()
        }

        override fun getCount(): Int = shown.size

        override fun getItem(position: Int): Country = shown[position]

        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Rebinds a recycled row instead of inflating a new one.
            val row = if (convertView != null) CountryPickerRowBinding.bind(convertView)
            else CountryPickerRowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            val country = shown[position]
            row.rowFlag.text = country.code.countryCodeToFlagEmoji()
            row.rowTitle.text = country.name
            return row.root
        }
    }

    companion object {
        private const val DIALOG_TITLE = "dialog_title"

        /**
         * Use this rather than the constructor, so the title sits in the arguments and survives
         * recreation.
         */
        fun newInstance(title: String): CountryPicker {
            val picker = CountryPicker()
            picker.arguments = bundleOf(DIALOG_TITLE to title)
            return picker
        }
    }
}
