/*
 * Shows each key of a number-to-label map as a row with its formatted number, a marker on the
 * selected key and any matching label. A tap stores that row's key as the selection, rebinds all
 * rows so only that row keeps the marker, then reports the key to the listener.
 */
package com.almenix.mightycall.ui.components.selectnumbercomp

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.almenix.mightycall.R
import com.almenix.mightycall.managers.PhoneNumberHelper
import com.almenix.mightycall.util.ext.stripPhoneNumber

class SelectNumberAdapter(
    private val numbers: HashMap<String, String>,
    private var number: String?,
    private val listener: SelectedNumberAdapterListener?
) : RecyclerView.Adapter<SelectNumberViewHolder>(), View.OnClickListener {

    interface SelectedNumberAdapterListener {
        fun onSelected(number: String?)
    }

    /**
     * The keys are copied once, so rows follow the map's iteration order and later changes to the
     * map are not shown.
     */
    private val numbersKeys = numbers.keys.toList()

    override fun onBindViewHolder(holder: SelectNumberViewHolder, position: Int) {
        val stringNumber = PhoneNumberHelper.formatPhoneNumber(numbersKeys[position])
        holder.numberTextView.text = stringNumber
        val button = holder.button
        // The tag holds the raw key, so onClick reports the key rather than the formatted text.
        button.tag = numbersKeys[position]

        if (number == numbersKeys[position]) {
            holder.pickerView.visibility = View.VISIBLE
        } else {
            holder.pickerView.visibility = View.INVISIBLE
        }

        // The label is looked up by the stripped formatted text, so it shows only when that result
        // matches a map key.
        val labelText = numbers[stringNumber.stripPhoneNumber()]
        if (labelText != null) {
            holder.labelContainer.visibility = View.VISIBLE
            holder.labelTextView.text = labelText
        } else {
            holder.labelContainer.visibility = View.GONE
        }

        holder.button.setOnClickListener(this)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectNumberViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.select_number_comp_item, parent, false)

        return SelectNumberViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return numbersKeys.size
    }

    override fun onClick(v: View) {
        number = v.tag.toString()
        notifyDataSetChanged()
        listener?.onSelected(number)
    }
}
