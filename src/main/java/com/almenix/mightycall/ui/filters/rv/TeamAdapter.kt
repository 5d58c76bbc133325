/*
 * Holds no data of its own: item count, view types, names, states and categories are asked of the
 * EventListener on each call, so rows show what the listener holds at bind time.
 * onCreateViewHolder picks a header or a name row by comparing with
 * TeamViewModel.VIEW_TYPE_CATEGORY. On bind, a row in the VM_BOX category is hidden while the
 * voicemail chip is off. A tap on a name sends the name and the flipped state to the
 * ItemClickListener and then rebinds the row, so the row reads its state again.
 */
package com.almenix.mightycall.ui.filters.rv

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.almenix.mightycall.R
import com.almenix.mightycall.databinding.TeamCategoryRowBinding
import com.almenix.mightycall.databinding.TeamRowBinding
import com.almenix.mightycall.ui.filters.JournalFiltersViewModel
import com.almenix.mightycall.ui.filters.TeamViewModel

/**
 * The team picker list: a header row per category (users, groups, voicemail boxes) and a row per
 * name with a check mark. Rows, states and categories come from the EventListener; a tap on a
 * name flips it and reports it to the ItemClickListener.
 */
class TeamAdapter(
    private val eventListener: EventListener,
    private val itemClickListener: ItemClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * getCategories is asked for every position, header or name, because the hiding rule applies
     * to both kinds.
     */
    interface EventListener {
        fun getItem(position: Int): String
        fun getItemState(position: Int): Boolean
        fun getCategories(position: Int): JournalFiltersViewModel.FilterCategory
        fun getItemViewType(position: Int): Int
        fun getItemCount(): Int
        /**
         * The chip state is read on each bind, so a chip change shows only in rows that are bound
         * again.
         */
        fun isVoicemailChipSelected(): Boolean
    }

    interface ItemClickListener {
        fun onItemClicked(tag: String, itemState: Boolean)
    }

    class CategoryViewHolder(val binding: TeamCategoryRowBinding) : RecyclerView.ViewHolder(binding.root)

    class TeamViewHolder(val binding: TeamRowBinding) : RecyclerView.ViewHolder(binding.root)

    override fun getItemCount(): Int = eventListener.getItemCount()

    override fun getItemViewType(position: Int): Int = eventListener.getItemViewType(position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        /**
         * Every view type other than VIEW_TYPE_CATEGORY gets a name row.
         */
        return if (viewType == TeamViewModel.VIEW_TYPE_CATEGORY) {
            CategoryViewHolder(TeamCategoryRowBinding.inflate(inflater, parent, false))
        } else {
            TeamViewHolder(TeamRowBinding.inflate(inflater, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val category = eventListener.getCategories(position)
        // Voicemail boxes only filter voicemails, so they are left out without the voicemail chip.
        val hidden = category == JournalFiltersViewModel.FilterCategory.VM_BOX && !eventListener.isVoicemailChipSelected()
        // Hidden rows are made GONE with height 0. Shown rows get WRAP_CONTENT back, because a
        // recycled view may have been hidden before.
        holder.itemView.visibility = if (hidden) View.GONE else View.VISIBLE
        // When layoutParams is null, the height step is skipped.
        holder.itemView.layoutParams = holder.itemView.layoutParams?.apply {
            height = if (hidden) 0 else ViewGroup.LayoutParams.WRAP_CONTENT
        }
        when (holder) {
            is CategoryViewHolder -> {
                val context = holder.itemView.context
                // A category outside the three listed gets an empty title.
                holder.binding.categoryTitleTextView.text = when (category) {
                    JournalFiltersViewModel.FilterCategory.AGENTS -> context.getString(R.string.team_category_agents)
                    JournalFiltersViewModel.FilterCategory.GROUPS -> context.getString(R.string.team_category_groups)
                    JournalFiltersViewModel.FilterCategory.VM_BOX -> context.getString(R.string.team_category_vm_boxes)
                    else -> ""
                }
            }
            is TeamViewHolder -> {
                // The name is captured for the click, but the state is read again by position when
                // the click happens.
                val name = eventListener.getItem(position)
                val state = eventListener.getItemState(position)
                holder.binding.teamTextView.text = name
                // The check drawable is set on every bind and hidden with INVISIBLE, which keeps
                // its space, so names line up whether or not they are checked.
                holder.binding.teamImageView.setImageResource(R.drawable.ic_check_blue)
                holder.binding.teamImageView.visibility = if (state) View.VISIBLE else View.INVISIBLE
                holder.binding.teamContainer.setOnClickListener {
                    // This reports the opposite of the listener's current state without storing
                    // it. The check mark changes only if the listener updates its state before
                    // notifyItemChanged rebinds the row.
                    itemClickListener.onItemClicked(name, !eventListener.getItemState(holder.bindingAdapterPosition))
                    notifyItemChanged(holder.bindingAdapterPosition)
                }
            }
        }
    }
}
