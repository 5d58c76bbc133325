/*
 * Renders one filter group: a title, an optional subtitle, an arrow and a grid of filter buttons
 * backed by FilterAdapter. Construction inflates the layout and binds the views; setFilterUI then
 * stores the listener and builds the adapter, constraints and arrow behaviour from a
 * FiltrationType. Button clicks travel from the adapter through onButtonClicked to the stored
 * listener. The arrow either opens another screen or toggles between a cut list and the full list,
 * tracked by status. The adapter also calls goAnimate, which runs or resets the bottom-up entry
 * animation keyed by lastPosition.
 */
package com.almenix.mightycall.ui.components.journal.filters

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import android.content.Context
import android.content.res.Resources
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import com.almenix.mightycall.R
import com.almenix.mightycall.models.models.FiltrationType
import com.almenix.mightycall.ui.filters.rv.FilterAdapter
import com.almenix.mightycall.util.ext.convertDpToPixel

class FiltrationTypeComp @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    ConstraintLayout(context, attrs, defStyleAttr), FilterAdapter.OnButtonClickListener {
    /**
     * Read once on first use, then shared by the dp offsets and the density check in
     * setConstraintsForLargeDisplays.
     */
    private val displayMetrics: DisplayMetrics by lazy {
        resources.displayMetrics
    }
    /**
     * Highest adapter position already animated. The value -1 means none, so position 0 animates
     * first.
     */
    private var lastPosition = -1
    private lateinit var filterContainer: ConstraintLayout
    private lateinit var filterRView: RecyclerView
    private lateinit var filterSubTitle: TextView
    private lateinit var filterTitle: TextView
    private lateinit var filterArrow: ImageView
    private var listener: OnButtonsClickListener? = null
    /**
     * False while the cut list is showing and true once the arrow has expanded it. It lives on the
     * view, so a later setFilterUI call after expanding starts with the full list.
     */
    private var status: Boolean = false

    interface OnButtonsClickListener {
        fun onButtonClicked(
            filterType: FiltrationType.FilterType,
            tag: String,
            isSelected: Boolean
        )

        fun openActivity(type: FiltrationType)
    }

    /**
     * Only positions beyond the highest one seen are animated. With items 0 to 3 already shown,
     * binding position 2 again does nothing, while position 4 animates and raises lastPosition to
     * 4.
     */
    private fun setAnimation(viewToAnimate: View, position: Int) {
        if (position > lastPosition) {
            val animation = AnimationUtils.loadAnimation(
                context,
                R.anim.item_animation_from_bottom
            )
            viewToAnimate.startAnimation(animation)
            lastPosition = position
        }
    }

    /**
     * Everything starts hidden, and each part is shown only when the type supplies it. The title
     * format receives type.count as its argument.
     */
    private fun setFilter(type: FiltrationType) {
        filterTitle.visibility = View.GONE
        filterSubTitle.visibility = View.GONE
        filterArrow.visibility = View.GONE
        type.titleID?.let {
            filterTitle.visibility = View.VISIBLE
            filterTitle.text = context.getString(it,type.count)
        }
        type.subTitleID?.let {
            filterSubTitle.visibility = View.VISIBLE
            filterSubTitle.text = context.getString(it)
        }
        // The arrow appears only when there are more items than columns. With spanCount 3, five
        // items show it and three do not.
        if (type.showArrow && type.dataList.count() > type.spanCount) {
            filterArrow.visibility = View.VISIBLE
        }
        // This only swaps the arrow's icon. Whether it is visible is still decided above.
        if (type.needGoToActivity) {
            filterArrow.setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.ic_arrow_right_purple
                )
            )
        }
        // The full adapter is built first and is replaced below by a cut one while the group is
        // not expanded.
        var filterAdapter = FilterAdapter(
            type = type.type,
            spanCount = type.spanCount,
            dataList = type.dataList,
            dataState = type.dataState,
            labelList = type.labelList,
            itemVisibilityList = type.itemVisibilityList,
            arrowVisibility = type.showArrow,
            listener = this
        )
        // The cut adapter takes its data and state from getCutDataList and getCutStateList with
        // type.itemCount, keeping the same labels, visibility and listener.
        if (type.needCut && !status) {
            filterAdapter = FilterAdapter(
                type = type.type,
                spanCount = type.spanCount,
                dataList = type.getCutDataList(type.itemCount),
                dataState = type.getCutStateList(type.itemCount),
                labelList = type.labelList,
                itemVisibilityList = type.itemVisibilityList,
                arrowVisibility = type.showArrow,
                listener = this
            )
        }
        // Positions the arrow for the current density before the grid gets its adapter and a
        // GridLayoutManager with spanCount columns.
        setConstraints(type)
        filterRView.adapter = filterAdapter
        filterRView.layoutManager =
            GridLayoutManager(
                context,
                type.spanCount
            )

        // The click handler captures this type and the adapter built above, so each setFilter call
        // installs a new handler.
        filterArrow.setOnClickListener {
            if (type.needGoToActivity) {
                // The arrow is disabled for one second after opening, so taps within that time do
                // not call openActivity again.
                it.setEnabled(false)
                listener?.openActivity(type)

                // Set a delay of 1 second (1000 milliseconds)
                Handler(Looper.getMainLooper()).postDelayed({
                    // Re-enable the view after the delay
                    it.setEnabled(true);
                }, 1000) // 1000 milliseconds delay (1 second)

            } else if (type.needCut) {
                // Expanding updates the existing adapter in place with the full lists and turns
                // the arrow by 180 degrees.
                if (!status) {
                    filterAdapter.updateList(type.dataList, type.dataState)
                    status = true
                    filterArrow.animate()?.rotationBy(180F)?.setDuration(550)?.start()

                } else {
                    // Collapsing builds a new adapter instead of updating the current one. The cut
                    // adapter is the one attached, under a vertical StaggeredGridLayoutManager
                    // rather than the grid used by setFilter.
                    filterAdapter = FilterAdapter(
                        type = type.type,
                        spanCount = type.spanCount,
                        dataList = type.dataList,
                        dataState = type.dataState,
                        labelList = type.labelList,
                        itemVisibilityList = type.itemVisibilityList,
                        arrowVisibility = type.showArrow,
                        listener = this
                    )
                    if (type.needCut) {
                        filterAdapter = FilterAdapter(
                            type = type.type,
                            spanCount = type.spanCount,
                            dataList = type.getCutDataList(type.itemCount),
                            dataState = type.getCutStateList(type.itemCount),
                            labelList = type.labelList,
                            itemVisibilityList = type.itemVisibilityList,
                            arrowVisibility = type.showArrow,
                            listener = this
                        )
                    }
                    filterRView.adapter = filterAdapter
                    filterRView.layoutManager = StaggeredGridLayoutManager(type.spanCount,  StaggeredGridLayoutManager.VERTICAL)
                    status = false
                    // Turns the arrow back by the same 180 degrees, so repeated toggles keep it
                    // between two orientations.
                    filterArrow.animate()?.rotationBy(-180F)?.setDuration(550)?.start()

                }
            }
        }
    }

    /**
     * The title and arrow constraints depend on screen density and on whether the type has labels.
     */
    private fun setConstraints(type: FiltrationType) {
        // When the large-display layout has been applied, the bucket logic below is skipped.
        if(setConstraintsForLargeDisplays()) {
            return
        }
        val set = ConstraintSet()
        val r: Resources = resources
        // clone copies the container's current constraints. Changes stay in the set until applyTo
        // writes them back.
        set.clone(filterContainer)
        // The standard buckets pin the title 4dp below the container top and the arrow 16dp after
        // the title, level with its top. Other densities anchor the arrow to the grid, 6dp down
        // without labels and 22dp down with labels.
        when (r.displayMetrics.densityDpi) {
            // Standard density buckets
            DisplayMetrics.DENSITY_LOW,
            DisplayMetrics.DENSITY_DEFAULT,
            DisplayMetrics.DENSITY_HIGH,
            DisplayMetrics.DENSITY_XHIGH,
            DisplayMetrics.DENSITY_XXHIGH,
            DisplayMetrics.DENSITY_XXXHIGH -> {
                // All four sides are cleared first, so anchors left from the layout file or an
                // earlier call cannot pull against the new START and TOP links.
                set.clear(R.id.filter_arrow, ConstraintSet.LEFT)
                set.clear(R.id.filter_arrow, ConstraintSet.TOP)
                set.clear(R.id.filter_arrow, ConstraintSet.RIGHT)
                set.clear(R.id.filter_arrow, ConstraintSet.BOTTOM)
                set.connect(
                    R.id.filter_title,
                    ConstraintSet.TOP,
                    R.id.comp_container,
                    ConstraintSet.TOP,
                    4f.convertDpToPixel(displayMetrics)
                )
                set.connect(
                    R.id.filter_arrow,
                    ConstraintSet.START,
                    R.id.filter_title,
                    ConstraintSet.END,
                    16f.convertDpToPixel(displayMetrics)
                )
                set.connect(
                    R.id.filter_arrow,
                    ConstraintSet.TOP,
                    R.id.filter_title,
                    ConstraintSet.TOP
                )
            }
            else -> {
                // Without labels, the arrow is linked to the grid's right edge and top without
                // clearing first, so any other sides keep whatever they held.
                if (type.labelList.isEmpty()) {
                    set.connect(
                        R.id.filter_arrow,
                        ConstraintSet.LEFT,
                        R.id.filter_rview,
                        ConstraintSet.RIGHT,
                        6f.convertDpToPixel(displayMetrics)
                    )
                    set.connect(
                        R.id.filter_arrow,
                        ConstraintSet.TOP,
                        R.id.filter_rview,
                        ConstraintSet.TOP,
                        6f.convertDpToPixel(displayMetrics)
                    )
                } else {
                    // With labels, the arrow sits 22dp down the grid rather than 6dp.
                    set.clear(R.id.filter_arrow, ConstraintSet.LEFT)
                    set.clear(R.id.filter_arrow, ConstraintSet.TOP)
                    set.clear(R.id.filter_arrow, ConstraintSet.RIGHT)
                    set.clear(R.id.filter_arrow, ConstraintSet.BOTTOM)
                    set.connect(
                        R.id.filter_arrow,
                        ConstraintSet.START,
                        R.id.filter_rview,
                        ConstraintSet.END,
                        6f.convertDpToPixel(displayMetrics)
                    )
                    set.connect(
                        R.id.filter_arrow,
                        ConstraintSet.TOP,
                        R.id.filter_rview,
                        ConstraintSet.TOP,
                        22f.convertDpToPixel(displayMetrics)
                    )
                }
            }
        }

        set.applyTo(filterContainer)
    }


    /**
     * Returns true after pinning the title and arrow whenever the current densityDpi differs from
     * the device's stable density, for example 480 against 420. When they match, it returns false
     * and the caller's density switch decides.
     */
    private fun setConstraintsForLargeDisplays(): Boolean {
        val set = ConstraintSet()
        set.clone(filterContainer)
        if (displayMetrics.densityDpi != DisplayMetrics.DENSITY_DEVICE_STABLE) {
            set.clear(R.id.filter_arrow, ConstraintSet.LEFT)
            set.clear(R.id.filter_arrow, ConstraintSet.TOP)
            set.clear(R.id.filter_arrow, ConstraintSet.RIGHT)
            set.clear(R.id.filter_arrow, ConstraintSet.BOTTOM)
            set.connect(R.id.filter_title, ConstraintSet.TOP, R.id.comp_container, ConstraintSet.TOP, 4f.convertDpToPixel(displayMetrics))
            set.connect(R.id.filter_arrow, ConstraintSet.START, R.id.filter_title, ConstraintSet.END, 16f.convertDpToPixel(displayMetrics))
            set.connect(R.id.filter_arrow, ConstraintSet.TOP, R.id.filter_title, ConstraintSet.TOP)
            set.applyTo(filterContainer)
            return true
        }
        return false
    }


    /**
     * The adapter calls this for each item. Passing false resets lastPosition, so the next
     * animated pass starts again from position 0.
     */
    override fun goAnimate(viewToAnimate: View, position: Int, animate: Boolean) {
        if (animate) {
            setAnimation(viewToAnimate, position)

        } else {
            lastPosition = -1
        }
    }

    /**
     * Forwards the adapter's click to the stored listener unchanged. Nothing is sent if
     * setFilterUI has not been called.
     */
    override fun onButtonClicked(type: FiltrationType.FilterType, tag: String, isSelected: Boolean) {
        listener?.onButtonClicked(type, tag, isSelected)
    }

    /**
     * Must follow construction. The listener is stored before setFilter, so handlers built there
     * always reach it.
     */
    fun setFilterUI(
        type: FiltrationType,
        listener: OnButtonsClickListener
    ) {
        this@FiltrationTypeComp.listener = listener
        setFilter(type)
    }

    /**
     * Placed after the property declarations, so the lateinit views are assigned only after the
     * earlier fields exist. inflate attaches the layout to this view, letting findViewById resolve
     * the children.
     */
    init {
        inflate(context, R.layout.composite_filtration_type, this)
        filterContainer = findViewById(R.id.comp_container)
        filterRView = findViewById(R.id.filter_rview)
        filterTitle = findViewById(R.id.filter_title)
        filterSubTitle = findViewById(R.id.filter_sub_title)
        filterArrow = findViewById(R.id.filter_arrow)
    }
}
