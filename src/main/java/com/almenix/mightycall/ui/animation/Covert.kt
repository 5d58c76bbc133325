package com.almenix.mightycall.ui.animation

import android.graphics.Canvas
import android.graphics.Paint
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Swipe actions on the rows of a RecyclerView: a row swiped right or left past the threshold runs
 * the swipe action and is then bound again in place. While a row moves, the action colour and
 * icon of that direction are drawn in the space it uncovers.
 */
class Covert private constructor(
    private val config: Config,
    private val isActiveCallback: (RecyclerView.ViewHolder) -> Boolean,
    private val swipeCallback: (RecyclerView.ViewHolder, SwipeDirection) -> Unit,
    private val swipeEnabledCallback: (RecyclerView.ViewHolder) -> Boolean,
    private val resetCallback: (Boolean, RecyclerView.ViewHolder) -> Unit
) : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {

    /**
     * The icon drawn behind a moving row, tinted with the default colour, or with the active
     * colour while the row's isActive callback said yes.
     */
    data class Icon(
        @DrawableRes val iconRes: Int,
        @ColorRes val iconDefaultColorRes: Int,
        @ColorRes val iconActiveColorRes: Int
    )

    /**
     * rightSwipeIcon and rightSwipeActionColorRes are drawn while a row moves right, the left ones
     * while it moves left. Without isActiveEnabled the icons always keep their default colour.
     */
    data class Config(
        val rightSwipeIcon: Icon,
        val leftSwipeIcon: Icon,
        @ColorRes val rightSwipeActionColorRes: Int,
        @ColorRes val leftSwipeActionColorRes: Int,
        val isActiveEnabled: Boolean
    )

    enum class SwipeDirection { LEFT, RIGHT }

    class Builder internal constructor(private val config: Config) {
        private var isActiveCallback: (RecyclerView.ViewHolder) -> Boolean = { false }
        private var swipeCallback: (RecyclerView.ViewHolder, SwipeDirection) -> Unit = { _, _ -> }
        private var swipeEnabledCallback: (RecyclerView.ViewHolder) -> Boolean = { true }
        private var resetCallback: (Boolean, RecyclerView.ViewHolder) -> Unit = { _, _ -> }

        fun setIsActiveCallback(callback: (RecyclerView.ViewHolder) -> Boolean) = apply { isActiveCallback = callback }

        fun doOnSwipe(callback: (RecyclerView.ViewHolder, SwipeDirection) -> Unit) = apply { swipeCallback = callback }

        fun setSwipeEnabledCallback(callback: (RecyclerView.ViewHolder) -> Boolean) = apply { swipeEnabledCallback = callback }

        /**
         * Runs when a moved row settles back; the flag says the user had dragged it.
         */
        fun reset(callback: (Boolean, RecyclerView.ViewHolder) -> Unit) = apply { resetCallback = callback }

        fun attachTo(recyclerView: RecyclerView): Covert {
            val covert = Covert(config, isActiveCallback, swipeCallback, swipeEnabledCallback, resetCallback)
            ItemTouchHelper(covert).attachToRecyclerView(recyclerView)
            return covert
        }
    }

    private val paint = Paint()
    private val activeHolders = HashSet<RecyclerView.ViewHolder>()
    private val draggedHolders = HashSet<RecyclerView.ViewHolder>()

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        return if (swipeEnabledCallback(viewHolder)) super.getMovementFlags(recyclerView, viewHolder) else 0
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean = false

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)
        if (viewHolder != null && actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            draggedHolders.add(viewHolder)
            if (isActiveCallback(viewHolder)) activeHolders.add(viewHolder) else activeHolders.remove(viewHolder)
        }
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        val position = viewHolder.bindingAdapterPosition
        swipeCallback(viewHolder, if (direction == ItemTouchHelper.RIGHT) SwipeDirection.RIGHT else SwipeDirection.LEFT)
        // The swiped row is bound again so it comes back into its place.
        if (position != RecyclerView.NO_POSITION) {
            viewHolder.bindingAdapter?.notifyItemChanged(position)
        }
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        activeHolders.remove(viewHolder)
        resetCallback(draggedHolders.remove(viewHolder), viewHolder)
    }

    override fun onChildDraw(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX != 0f) {
            val itemView = viewHolder.itemView
            val context = recyclerView.context
            val right = dX > 0
            val icon = if (right) config.rightSwipeIcon else config.leftSwipeIcon
            val parent = ParentMetrics(itemView.width.toFloat(), itemView.height.toFloat())
            val left = if (right) itemView.left.toFloat() else itemView.right + dX
            paint.color = ContextCompat.getColor(
                context,
                if (right) config.rightSwipeActionColorRes else config.leftSwipeActionColorRes
            )
            c.drawRect(left, itemView.top.toFloat(), left + Math.abs(dX), itemView.top + parent.height, paint)

            ContextCompat.getDrawable(context, icon.iconRes)?.mutate()?.let { drawable ->
                val active = config.isActiveEnabled && activeHolders.contains(viewHolder)
                DrawableCompat.setTint(
                    drawable,
                    ContextCompat.getColor(context, if (active) icon.iconActiveColorRes else icon.iconDefaultColorRes)
                )
                val size = Math.min(drawable.intrinsicHeight.takeIf { it > 0 } ?: (parent.height / 2).toInt(), (parent.height / 2).toInt())
                val margin = ((parent.height - size) / 2).toInt()
                val iconTop = itemView.top + margin
                val iconLeft = if (right) itemView.left + margin else itemView.right - margin - size
                drawable.setBounds(iconLeft, iconTop, iconLeft + size, iconTop + size)
                drawable.draw(c)
            }
        }
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
    }

    companion object {
        fun with(config: Config): Builder = Builder(config)
    }
}
