/*
 * Backs a RecyclerView of toggle buttons for one FiltrationType.FilterType. It uses parallel lists
 * indexed by position: dataList for text and tag, dataState for selection, and labelList and
 * itemVisibilityList for the extras. Lists shorter than dataList are read with defaults. A click
 * flips the entry in the dataState list the adapter holds, rebinds that row, and then tells the
 * listener; the adapter keeps the caller's list by reference, so the caller's list holds the
 * change too.
 */
package com.almenix.mightycall.ui.filters.rv

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.almenix.mightycall.R
import com.almenix.mightycall.models.models.FiltrationType

/**
 * The buttons of one filter section: a tap flips the button and reports the label with its new
 * state. labelList, where given, puts a line under each button; itemVisibilityList hides items.
 */
class FilterAdapter(
    private val type: FiltrationType.FilterType,
    val spanCount: Int,
    private var dataList: ArrayList<String>,
    private var dataState: ArrayList<Boolean>,
    private val labelList: ArrayList<String>,
    private val itemVisibilityList: ArrayList<Boolean>,
    val arrowVisibility: Boolean,
    private val listener: OnButtonClickListener
) : RecyclerView.Adapter<FilterAdapter.FilterViewHolder>() {

    /**
     * goAnimate is called on every bind, and onButtonClicked after each toggle.
     */
    interface OnButtonClickListener {
        fun goAnimate(viewToAnimate: View, position: Int, animate: Boolean)
        fun onButtonClicked(type: FiltrationType.FilterType, tag: String, isSelected: Boolean)
    }

    class FilterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val button: TextView = view.findViewById(R.id.filter_button)
        val label: TextView = view.findViewById(R.id.filter_label)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.filter_button_item, parent, false)
        return FilterViewHolder(view)
    }

    override fun getItemCount(): Int = dataList.size

    override fun onBindViewHolder(holder: FilterViewHolder, position: Int) {
        val tag = dataList[position]
        // A missing state entry counts as not selected, and a missing visibility entry, on the
        // next line, counts as visible.
        val selected = dataState.getOrElse(position) { false }
        // Items set to GONE still count in getItemCount, so positions stay aligned with dataList.
        holder.itemView.visibility = if (itemVisibilityList.getOrElse(position) { true }) View.VISIBLE else View.GONE
        holder.button.text = tag
        holder.button.tag = tag
        holder.button.isSelected = selected
        val label = labelList.getOrNull(position)
        // A null or empty label hides the line under the button, as happens when labelList is
        // shorter than dataList.
        holder.label.visibility = if (label.isNullOrEmpty()) View.GONE else View.VISIBLE
        holder.label.text = label
        holder.button.setOnClickListener {
            // The position is read at click time instead of being captured at bind, because rows
            // can move after binding. NO_POSITION ignores the click.
            val index = holder.bindingAdapterPosition
            if (index == RecyclerView.NO_POSITION) return@setOnClickListener
            val newState = !dataState.getOrElse(index) { false }
            // The write is skipped when dataState has no entry at index, but the listener still
            // gets the flipped value.
            if (index < dataState.size) dataState[index] = newState
            // notifyItemChanged rebinds the row so isSelected shows the new state; the listener
            // runs after that call.
            notifyItemChanged(index)
            listener.onButtonClicked(type, dataList[index], newState)
        }
        // This runs on every bind, including the rebinds that notifyItemChanged causes after a
        // click.
        listener.goAnimate(holder.itemView, position, true)
    }

    override fun onViewDetachedFromWindow(holder: FilterViewHolder) {
        // Stops any animation that goAnimate started once the row leaves the window, so a recycled
        // view does not carry it.
        holder.itemView.clearAnimation()
        super.onViewDetachedFromWindow(holder)
    }

    /**
     * Both lists are replaced by reference and every row is rebound. labelList and
     * itemVisibilityList stay as given to the constructor, so their positions must still match the
     * new dataList.
     */
    fun updateList(dataList: ArrayList<String>, dataState: ArrayList<Boolean>) {
        this.dataList = dataList
        this.dataState = dataState
        notifyDataSetChanged()
    }
}
