/*
 * Binds a layout whose root is itself a Toolbar, so no child lookups happen and bind cannot fail
 * over a missing view. rootView and mainToolbar both hold that same Toolbar.
 */
package com.almenix.mightycall.databinding;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.almenix.mightycall.R;

/** A view binding for the {@code main_toolbar.xml} layout file. */
public final class MainToolbarBinding implements ViewBinding {
    @NonNull
    private final Toolbar rootView;

    @NonNull
    public final Toolbar mainToolbar;

    private MainToolbarBinding(@NonNull Toolbar rootView, @NonNull Toolbar mainToolbar) {
        this.rootView = rootView;
        this.mainToolbar = mainToolbar;
    }

    @Override
    @NonNull
    public Toolbar getRoot() {
        return rootView;
    }

    @NonNull
    public static MainToolbarBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MainToolbarBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.main_toolbar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MainToolbarBinding bind(@NonNull View rootView) {
        // Casting null succeeds in Java and no lookup touches rootView, so without this check a
        // null would reach the constructor; the check makes a null argument fail at once.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // Throws ClassCastException if the root is not a Toolbar; the same object then fills both
        // constructor arguments.
        Toolbar mainToolbar = (Toolbar) rootView;
        return new MainToolbarBinding((Toolbar) rootView, mainToolbar);
    }
}
