/*
 * Wraps the authorization dialog layout, whose only required child is a WebView. Both inflate
 * overloads build the tree and pass it to bind. bind returns the binding or throws
 * NullPointerException naming the missing view's ID.
 */
package com.almenix.mightycall.databinding;

import androidx.viewbinding.ViewBindings;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import com.almenix.mightycall.R;

public final class DialogAuthorizationBinding implements ViewBinding {
    public final WebView authorizationWebView;
    private final RelativeLayout rootView;

    public static DialogAuthorizationBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static DialogAuthorizationBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches, so the returned view is the dialog root rather than the
        // parent, and the manual addView then attaches it. The one-argument overload passes a null
        // parent, so its root gets no layout parameters from a parent.
        View root = inflater.inflate(R.layout.dialog_authorization, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @Override
    public RelativeLayout getRoot() {
        return this.rootView;
    }

    private DialogAuthorizationBinding(RelativeLayout rootView, WebView authorizationWebView) {
        this.rootView = rootView;
        this.authorizationWebView = authorizationWebView;
    }

    public static DialogAuthorizationBinding bind(View rootView) {
        WebView authorizationWebView = ViewBindings.findChildViewById(rootView, R.id.authorizationWebView);
        if (authorizationWebView != null) {
            // The root is cast without a check, so a root that is not a RelativeLayout throws
            // ClassCastException rather than the missing-view error.
            return new DialogAuthorizationBinding((RelativeLayout) rootView, authorizationWebView);
        }
        String missingId = rootView.getResources().getResourceName(R.id.authorizationWebView);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
