/*
 * TextView used as a tab that swaps its background drawable when selected and keeps the selection
 * in its own field.
 */
package com.almenix.mightycall.gui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.almenix.mightycall.R;

/**
 * View used to draw tab selection custom image
 */

public class TabView extends TextView {

    Context mContext;
    /**
     * Boxed flag set to false by every constructor; isSelectedTab unboxes it.
     */
    private Boolean mSelected;

    public TabView(Context context) {
        super(context);
        mContext = context;
        mSelected = false;
    }

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mSelected = false;
    }

    public TabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mSelected = false;
    }



    /**
     * super.setSelected is not called, so View's own selected state is untouched; callers read the
     * state through isSelectedTab.
     */
    @Override
    public void setSelected(boolean pSelected) {

        if (pSelected)
            setBackgroundResource(R.drawable.tab_selected_mcstyle);
        else
            setBackgroundResource(R.drawable.tab_indicator_ab_mcstyle);

        mSelected = pSelected;
    }

    public boolean isSelectedTab() {
        return mSelected;
    }
}
