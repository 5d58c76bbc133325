/*
 * A ListView that spots a mostly horizontal drag beginning on a visible row and reports it to an
 * OnSlideListener with that row's view and adapter position. ACTION_DOWN finds the touched child
 * and stores the raw coordinates. ACTION_MOVE decides whether a slide begins, and UP or CANCEL
 * resets the per-gesture state. Once a slide starts, the list receives one cancel event and the
 * later events of that gesture are consumed, so scrolling and item clicks stop for it.
 */
package com.almenix.mightycall.gui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListView;

public class SlideListView extends ListView {

    /**
     * Scaled touch slop in pixels; a slide needs more than three slops sideways and less than one
     * vertically.
     */
    private int mSlop;
    private int mDownPosition;
    private float mDownX;
    private float mDownY;
    private View mDownView;
    private boolean mPaused;
    private boolean mSliding;
    private OnSlideListener mOnSlideListener;

    private Action mSwipeDetected = Action.None;

    /**
     * Distances in pixels and velocity in pixels per second, as used by the fling listener below.
     */
    private static final int SWIPE_MIN_DISTANCE = 50;
    private static final int SWIPE_MAX_OFF_PATH = 20;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;

    public SlideListView(Context context) {
       super(context);
       init();
    }

     public SlideListView(Context context, AttributeSet attrs) {
       super(context, attrs);
       init();
     }

     public SlideListView(Context context, AttributeSet attrs, int defStyle) {
          super(context, attrs, defStyle);
          init();
     }

     private void init() {
        // Density-scaled distance from the platform, so the slide threshold is similar across
        // screens.
        mSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
     }
    
    public boolean swipeDetected(){
    	return mSwipeDetected != Action.None;
    }
    
    public Action getAction(){
    	return mSwipeDetected;
    }

    public void setOnSlideListener(OnSlideListener mOnSlideListener) {
        this.mOnSlideListener = mOnSlideListener;
    }

    public enum Action {
         LR,
         RL,
         None
    }
    
    public interface OnSlideListener {
         void onItemSlide(AdapterView<?> parent, View view, int position);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();

        // Only exact DOWN, MOVE, CANCEL and UP values are matched; other actions go straight to the list.
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                if (mPaused)
                    return super.onTouchEvent(ev);
                
                // Raw screen coordinates are shifted by the list's screen position, because child
                // hit rects are in list coordinates.
                Rect hitRect = new Rect();
                int childCount = getChildCount();
                int[] listViewCoords = new int[2];
                getLocationOnScreen(listViewCoords);
                int x = (int) ev.getRawX() - listViewCoords[0];
                int y = (int) ev.getRawY() - listViewCoords[1];
                for (int i = 0; i < childCount; i++) {
                    View child = getChildAt(i);
                    child.getHitRect(hitRect);
                    if(hitRect.contains(x, y)){
                        mDownView = child;
                        break;
                    }
                }

                // Without a hit, mDownView keeps its value from the last UP or CANCEL, and the
                // start coordinates are not updated.
                if (mDownView != null) {
                    mDownX = ev.getRawX();
                    mDownY = ev.getRawY();
                    mDownPosition = getPositionForView(mDownView);

                }
                return super.onTouchEvent(ev);
            }

            case MotionEvent.ACTION_MOVE: {
                if (mPaused || mSliding){
                    // While sliding, every move is consumed and never reaches the list.
                    return mSliding || super.onTouchEvent(ev);
                }
                
                float deltaX = ev.getRawX() - mDownX;
                float deltaY = ev.getRawY() - mDownY;

                // A mostly horizontal move starts a slide and cancels the list's own handling.
                if (Math.abs(deltaX) > mSlop * 3 && Math.abs(deltaY) < mSlop) {
                    mSliding = true;
                    requestDisallowInterceptTouchEvent(true);
                    // A copy turned into a cancel, keeping the pointer index bits, makes the list
                    // drop its pressed state and scroll tracking; the copy is recycled right
                    // after.
                    MotionEvent cancelEvent = MotionEvent.obtain(ev);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL |
                            (ev.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                    super.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                    // The listener is called once per slide, since mSliding blocks this branch
                    // until UP or CANCEL.
                    if (mOnSlideListener != null) {
                    	mOnSlideListener.onItemSlide(this, mDownView, mDownPosition);
                    }

                    return true;
                }
                return super.onTouchEvent(ev);
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
            	// Clears the gesture state so the next DOWN starts fresh; aux keeps whether this
            	// gesture was a slide.
            	mDownX = 0;
                mDownY = 0;
                mDownView = null;
                mDownPosition = AdapterView.INVALID_POSITION;
                boolean aux = mSliding;
                mSliding = false;
                // During a slide, the list already got a cancel, so it does not receive this up
                // or cancel event.
                return aux || super.onTouchEvent(ev);
            }
        }
       return super.onTouchEvent(ev);
    }

    /**
     * Treats a fling as a swipe when vertical travel is at most 20 px and horizontal travel
     * exceeds 50 px in either direction at more than 200 px/s. It returns false otherwise,
     * including when any exception is thrown.
     */
    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
           @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
              
           try {
             if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                return false;
              
             // right to left swipe
             if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                return true;
   
             }  else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                return true;
             }           
           } catch (Exception e) {
           }
           return false;
        }
    }

}
