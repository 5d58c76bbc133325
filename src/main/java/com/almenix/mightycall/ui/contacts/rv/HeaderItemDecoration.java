package com.almenix.mightycall.ui.contacts.rv;

import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the section header of the top visible row over the list. When the next header row reaches
 * it, the drawn header is pushed up so the two never overlap.
 */
public class HeaderItemDecoration extends RecyclerView.ItemDecoration {

    public interface StickyHeaderInterface {

        /**
         * This method gets called by {@link HeaderItemDecoration} to fetch the position of the header
         * item in the adapter that is used for (represents) item at specified position.
         *
         * @param itemPosition int. Adapter's position of the item for which to do the search for the
         *                     header view.
         * @return int. Position of the header item in the adapter.
         */
        int getHeaderPositionForItem(int itemPosition);

        /**
         * This method gets called by {@link HeaderItemDecoration} to get layout resource id for the
         * header item at specified adapter's position.
         *
         * @param headerPosition int. Position of the header item in the adapter.
         * @return int. Layout resource id.
         */
        int getHeaderLayout(int headerPosition);

        /**
         * This method gets called by {@link HeaderItemDecoration} to setup the header View.
         *
         * @param header         View. Header to set the data on.
         * @param headerPosition int. Position of the header item in the adapter.
         */
        void bindHeaderData(View header, int headerPosition);

        /**
         * This method gets called by {@link HeaderItemDecoration} to check whether an item is a header.
         *
         * @param itemPosition int. Adapter's position of the item to check.
         * @return <tt>true</tt> if the item at this position is a header.
         */
        boolean isHeader(int itemPosition);
    }

    private final StickyHeaderInterface mListener;

    private int mStickyHeaderHeight;

    public HeaderItemDecoration(RecyclerView recyclerView, StickyHeaderInterface headerInterface) {
        mListener = headerInterface;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        View topChild = parent.getChildAt(0);

        if (topChild == null) {
            return;
        }

        // A child with no view holder or no adapter position yields -1, and nothing is drawn.
        int topChildPosition = parent.getChildAdapterPosition(topChild);
        if (topChildPosition == -1) return;

        View currentHeader = getHeaderViewForItem(topChildPosition, parent);

        fixLayoutSize(parent, currentHeader);

        // After fixLayoutSize the header's top is 0, so its bottom equals its height. That bottom
        // is the line where the next row starts touching it.
        int contactPoint = currentHeader.getBottom();
        View childInContact = getChildInContact(parent, contactPoint);

        if (childInContact == null) {
            return;
        }

        // Only a header row pushes the drawn header up; an ordinary row just scrolls beneath it. A
        // child without a holder passes -1 to isHeader.
        if (mListener.isHeader(parent.getChildAdapterPosition(childInContact))) {
            moveHeader(c, currentHeader, childInContact);
            return;
        }
        drawHeader(c, currentHeader);

    }

    private View getHeaderViewForItem(int itemPosition, RecyclerView parent) {
        int headerPosition = mListener.getHeaderPositionForItem(itemPosition);
        int layoutResId = mListener.getHeaderLayout(headerPosition);
        View header = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        mListener.bindHeaderData(header, headerPosition);
        return header;
    }

    /**
     * The header is never added as a child of the RecyclerView, so it must be measured and laid
     * out here before draw() renders anything. The UNSPECIFIED height lets it take its natural
     * height.
     */
    private void fixLayoutSize(ViewGroup parent, View view) {

        // Specs for parent (RecyclerView)
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);

        // Specs for children (headers)
        int childWidthSpec = ViewGroup.getChildMeasureSpec(
                widthSpec,
                parent.getPaddingLeft() + parent.getPaddingRight(),
                view.getLayoutParams().width);

        int childHeightSpec = ViewGroup.getChildMeasureSpec(
                heightSpec,
                parent.getPaddingTop() + parent.getPaddingBottom(),
                view.getLayoutParams().height
        );

        view.measure(childWidthSpec, childHeightSpec);

        view.layout(0, 0, view.getMeasuredWidth(), mStickyHeaderHeight = view.getMeasuredHeight());
    }

    /**
     * Returns the first child whose span contains the point, with the top inclusive and the bottom
     * exclusive, or null if no child does.
     */
    private View getChildInContact(RecyclerView parent, int contactPoint) {
        View childInContact = null;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child.getBottom() > contactPoint && child.getTop() <= contactPoint) {
                childInContact = child;
                break;
            }
        }
        return childInContact;
    }

    private void moveHeader(Canvas c, View currentHeader, View nextHeader) {
        c.save();
        // Example: a header 48 px high and a next header with top 30 gives a translate of -18, so
        // only the header's last 30 px show above the next one.
        c.translate(0, nextHeader.getTop() - currentHeader.getHeight());
        currentHeader.draw(c);
        c.restore();
    }

    private void drawHeader(Canvas c, View header) {
        c.save();
        c.translate(0, 0);
        header.draw(c);
        c.restore();
    }
}
