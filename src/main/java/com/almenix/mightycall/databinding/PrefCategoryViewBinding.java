/*
 * Wraps the pref_category_view layout, whose root is itself a single TextView, so root and title
 * are the same object and bind needs no child lookup.
 */
package com.almenix.mightycall.databinding;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.almenix.mightycall.R;

public final class PrefCategoryViewBinding implements ViewBinding {
    @NonNull
    private final TextView rootView;

    @NonNull
    public final TextView title;

    /**
     * Receives the same TextView twice, once as the root and once as the title.
     */
    private PrefCategoryViewBinding(@NonNull TextView rootView, @NonNull TextView title) {
        this.rootView = rootView;
        this.title = title;
    }

    @Override
    @NonNull
    public TextView getRoot() {
        return this.rootView;
    }

    @NonNull
    public static PrefCategoryViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, (ViewGroup) null, false);
    }

    @NonNull
    public static PrefCategoryViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        final View view = inflater.inflate(R.layout.pref_category_view, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * Casts the root straight to TextView, throwing ClassCastException for any other view type. A
     * null root, despite the annotation, is rejected with a NullPointerException carrying the
     * message rootView.
     */
    @NonNull
    public static PrefCategoryViewBinding bind(@NonNull View rootView) {
        if (rootView != null) {
            final TextView textView = (TextView) rootView;
            return new PrefCategoryViewBinding(textView, textView);
        }
        throw new NullPointerException("rootView");
    }
}
