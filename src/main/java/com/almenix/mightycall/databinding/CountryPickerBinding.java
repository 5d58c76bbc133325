/*
 * Binds the country_picker layout, a LinearLayout root with a ListView, an AppCompatEditText
 * search box and a TextView. inflate creates the layout and passes the root to bind, which finds
 * the three children in that order and throws NullPointerException naming the first absent ID. A
 * returned binding holds all three as final, non-null fields.
 */
package com.almenix.mightycall.databinding;

import androidx.viewbinding.ViewBindings;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import com.almenix.mightycall.R;

public final class CountryPickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView countryPickerListview;

  @NonNull
  public final AppCompatEditText countryPickerSearch;

  @NonNull
  public final TextView textView;

  private CountryPickerBinding(@NonNull LinearLayout rootView,
      @NonNull ListView countryPickerListview, @NonNull AppCompatEditText countryPickerSearch,
      @NonNull TextView textView) {
    this.rootView = rootView;
    this.countryPickerListview = countryPickerListview;
    this.countryPickerSearch = countryPickerSearch;
    this.textView = textView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CountryPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CountryPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so that bind gets the LinearLayout root. If attachToParent is true, addView
    // attaches it, and a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.country_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CountryPickerBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing ID is reported below.
    int id;
    missingId: {
      id = R.id.country_picker_listview;
      ListView countryPickerListview = ViewBindings.findChildViewById(rootView, id);
      if (countryPickerListview == null) {
        break missingId;
      }

      id = R.id.country_picker_search;
      // The lookup's return type is taken from this assignment, so a view with this ID that is not
      // an AppCompatEditText throws ClassCastException instead of breaking out.
      AppCompatEditText countryPickerSearch =
          ViewBindings.findChildViewById(rootView, id);
      if (countryPickerSearch == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // The cast assumes a LinearLayout root; any other root type throws ClassCastException.
      return new CountryPickerBinding((LinearLayout) rootView, countryPickerListview,
          countryPickerSearch, textView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
