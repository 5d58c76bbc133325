/*
 * Wraps the time-to-upgrade layout and exposes its swipe-refresh container, toolbar and web view
 * as fields. inflate creates the layout without attaching it and then calls bind. bind finds the
 * three children in a fixed order and either builds the object or throws, naming the first ID it
 * could not find.
 */
package com.almenix.mightycall.databinding;

import androidx.viewbinding.ViewBindings;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.almenix.mightycall.R;

public final class ActivityTimeToUpgradeBinding implements ViewBinding {
    private final CoordinatorLayout rootView;

    public final SwipeRefreshLayout timeToUpgradeActivitySwipe;

    public final Toolbar timeToUpgradeActivityToolbar;

    /**
     * Set once in the constructor and never reassigned, so it keeps referring to the WebView
     * inside this binding's layout.
     */
    public final WebView timeToUpgradeActivityWebView;

    public static ActivityTimeToUpgradeBinding inflate(final LayoutInflater inflater) {
        return inflate(inflater, (ViewGroup)null, false);
    }

    public static ActivityTimeToUpgradeBinding inflate(final LayoutInflater inflater,
                                                       final ViewGroup root, final boolean attachToRoot) {
        // Attaching is done by hand after inflation so that bind always receives the layout root
        // itself, never the parent.
        final View view = inflater.inflate(R.layout.activity_time_to_upgrade, root, false);
        if(attachToRoot) {
            root.addView(view);
        }
        return bind(view);
    }

    @Override
    public CoordinatorLayout getRoot() {
        return this.rootView;
    }

    private ActivityTimeToUpgradeBinding(final CoordinatorLayout rootView,
                                         final SwipeRefreshLayout timeToUpgradeActivitySwipe,
                                         final Toolbar timeToUpgradeActivityToolbar,
                                         final WebView timeToUpgradeActivityWebView) {
        this.rootView = rootView;
        this.timeToUpgradeActivitySwipe = timeToUpgradeActivitySwipe;
        this.timeToUpgradeActivityToolbar = timeToUpgradeActivityToolbar;
        this.timeToUpgradeActivityWebView = timeToUpgradeActivityWebView;
    }

    public static ActivityTimeToUpgradeBinding bind(final View rootView) {
        // Each lookup stores its ID in id before searching. If the toolbar is missing, for
        // example, id keeps R.id.timeToUpgradeActivityToolbar and the web view is never looked up.
        int id = R.id.timeToUpgradeActivitySwipe;
        SwipeRefreshLayout timeToUpgradeActivitySwipe =
                (SwipeRefreshLayout)ViewBindings.findChildViewById(rootView, id);
        if(timeToUpgradeActivitySwipe != null) {
            id = R.id.timeToUpgradeActivityToolbar;
            Toolbar timeToUpgradeActivityToolbar = (Toolbar)ViewBindings.findChildViewById(rootView, id);
            if(timeToUpgradeActivityToolbar != null) {
                id = R.id.timeToUpgradeActivityWebView;
                // The cast requires the view to be a WebView or a subclass; a different type fails
                // with ClassCastException rather than the missing-view error.
                WebView timeToUpgradeActivityWebView = (WebView)ViewBindings.findChildViewById(rootView, id);
                if(timeToUpgradeActivityWebView != null) {
                    return new ActivityTimeToUpgradeBinding((CoordinatorLayout)rootView,
                            timeToUpgradeActivitySwipe, timeToUpgradeActivityToolbar, timeToUpgradeActivityWebView);
                }
            }
        }
        final String missingId = rootView.getResources().getResourceName(id);
        // A missing view is reported as NullPointerException, the same type each binding in this
        // package throws.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
