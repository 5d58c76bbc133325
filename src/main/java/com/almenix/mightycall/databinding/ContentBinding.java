/*
 * Wraps the content layout, whose root is itself a ViewPager, so this binding does no child
 * lookups. bind casts the root and stores the same object as both rootView and
 * contentActivityPager.
 */
package com.almenix.mightycall.databinding;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.almenix.mightycall.R;

public final class ContentBinding implements ViewBinding {
  @NonNull
  private final ViewPager rootView;

  @NonNull
  public final ViewPager contentActivityPager;

  private ContentBinding(@NonNull ViewPager rootView, @NonNull ViewPager contentActivityPager) {
    this.rootView = rootView;
    this.contentActivityPager = contentActivityPager;
  }

  @Override
  @NonNull
  public ViewPager getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentBinding bind(@NonNull View rootView) {
    // Casting null would succeed and leave both fields null, so a null rootView is rejected here
    // with a NullPointerException that names the parameter.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other type throws ClassCastException here.
    ViewPager contentActivityPager = (ViewPager) rootView;
    return new ContentBinding((ViewPager) rootView, contentActivityPager);
  }
}
