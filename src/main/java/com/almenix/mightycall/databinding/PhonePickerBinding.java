/*
 * Binds the phone_picker layout, a LinearLayout root holding three LinearLayout groups
 * (callSimTelephony, callIpTelephony, callBnumberTelephony) with three buttons and three picker
 * images, plus number text views, six plain image views and four text views. inflate creates the
 * hierarchy and passes it to bind. bind resolves all 22 child views by ID one after another and
 * returns a binding only when every one is present; the first missing ID aborts with an exception.
 * Every field is final and non-null once the binding is built, so callers use the views without
 * checks.
 */
package com.almenix.mightycall.databinding;

import androidx.viewbinding.ViewBindings;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.almenix.mightycall.R;

public final class PhonePickerBinding implements ViewBinding {
    /**
     * Root of the layout; getRoot returns it typed as LinearLayout, so bind requires the inflated
     * root to be one.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * Looked up by R.id.bphoneNumberText. Like every field below, it is non-null after bind
     * returns.
     */
    @NonNull
    public final TextView bphoneNumberText;

    /**
     * Bound from R.id.call_bnumber_btn. Snake_case IDs such as this one, call_ip_telephony_btn and
     * call_sim_btn become camelCase fields, so search by the ID spelling when tracing from the
     * layout XML.
     */
    @NonNull
    public final Button callBnumberBtn;

    /**
     * The IDs callBnumberTelephony, callIpTelephony and callSimTelephony keep their XML names
     * unchanged as fields, unlike the buttons next to them.
     */
    @NonNull
    public final LinearLayout callBnumberTelephony;

    @NonNull
    public final LinearLayout callIpTelephony;

    @NonNull
    public final Button callIpTelephonyBtn;

    @NonNull
    public final Button callSimBtn;

    @NonNull
    public final LinearLayout callSimTelephony;

    @NonNull
    public final TextView fphoneNumberText;

    /**
     * imageView through imageView6 take their names directly from same-named IDs, and bind fails
     * if any of those IDs leaves phone_picker.
     */
    @NonNull
    public final ImageView imageView;

    @NonNull
    public final ImageView imageView2;

    @NonNull
    public final ImageView imageView3;

    @NonNull
    public final ImageView imageView4;

    @NonNull
    public final ImageView imageView5;

    @NonNull
    public final ImageView imageView6;

    /**
     * The three picker_imgView_* IDs map to pickerImgViewBnumber, pickerImgViewIpTelephony and
     * pickerImgViewSim.
     */
    @NonNull
    public final ImageView pickerImgViewBnumber;

    @NonNull
    public final ImageView pickerImgViewIpTelephony;

    @NonNull
    public final ImageView pickerImgViewSim;

    @NonNull
    public final TextView simphoneNumberText;

    /**
     * Fields exist for textView, textView2, textView4 and textView5 only, and bind requires each
     * of them.
     */
    @NonNull
    public final TextView textView;

    @NonNull
    public final TextView textView2;

    @NonNull
    public final TextView textView4;

    @NonNull
    public final TextView textView5;

    /**
     * Takes the 22 children in the same order as the fields, and the call in bind must keep that
     * order. Several parameters share a type, so a swap would still compile but point fields at
     * the wrong views.
     */
    private PhonePickerBinding(@NonNull LinearLayout rootView, @NonNull TextView bphoneNumberText,
            @NonNull Button callBnumberBtn, @NonNull LinearLayout callBnumberTelephony,
            @NonNull LinearLayout callIpTelephony, @NonNull Button callIpTelephonyBtn, @NonNull Button callSimBtn,
            @NonNull LinearLayout callSimTelephony, @NonNull TextView fphoneNumberText,
            @NonNull ImageView imageView, @NonNull ImageView imageView2, @NonNull ImageView imageView3,
            @NonNull ImageView imageView4, @NonNull ImageView imageView5, @NonNull ImageView imageView6,
            @NonNull ImageView pickerImgViewBnumber,
            @NonNull ImageView pickerImgViewIpTelephony, @NonNull ImageView pickerImgViewSim,
            @NonNull TextView simphoneNumberText, @NonNull TextView textView,
            @NonNull TextView textView2, @NonNull TextView textView4, @NonNull TextView textView5) {
        // Plain assignment only; no checks happen here because bind has already rejected any null
        // lookup.
        this.rootView = rootView;
        this.bphoneNumberText = bphoneNumberText;
        this.callBnumberBtn = callBnumberBtn;
        this.callBnumberTelephony = callBnumberTelephony;
        this.callIpTelephony = callIpTelephony;
        this.callIpTelephonyBtn = callIpTelephonyBtn;
        this.callSimBtn = callSimBtn;
        this.callSimTelephony = callSimTelephony;
        this.fphoneNumberText = fphoneNumberText;
        this.imageView = imageView;
        this.imageView2 = imageView2;
        this.imageView3 = imageView3;
        this.imageView4 = imageView4;
        this.imageView5 = imageView5;
        this.imageView6 = imageView6;
        this.pickerImgViewBnumber = pickerImgViewBnumber;
        this.pickerImgViewIpTelephony = pickerImgViewIpTelephony;
        this.pickerImgViewSim = pickerImgViewSim;
        this.simphoneNumberText = simphoneNumberText;
        this.textView = textView;
        this.textView2 = textView2;
        this.textView4 = textView4;
        this.textView5 = textView5;
    }

    /**
     * Returns the LinearLayout that bind passed in, the same view that inflate created.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }

    /**
     * Shortcut with no parent and no attaching, so the root has no parent-derived layout params.
     */
    @NonNull
    public static PhonePickerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, (ViewGroup) null, false);
    }

    /**
     * The inflater always gets attachToRoot false so that it returns phone_picker's own root,
     * which bind needs; the parent only supplies layout params. Attaching is then done by addView,
     * which throws NullPointerException if attachToParent is true and parent is null.
     */
    @NonNull
    public static PhonePickerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        final View view = inflater.inflate(R.layout.phone_picker, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * Each of the 22 lookups sets id first and continues only on a non-null result. Control
     * reaches the constructor only when all views are found; otherwise it falls through to the
     * throw, with id holding the lookup that failed.
     */
    @NonNull
    public static PhonePickerBinding bind(@NonNull View rootView) {
        // For example, if every view up to fphoneNumberText is found but imageView is missing, id
        // is R.id.imageView when the chain breaks, and the message ends with that ID's resource
        // name.
        int id = R.id.bphoneNumberText;
        final TextView bphoneNumberText = ViewBindings.findChildViewById(rootView, R.id.bphoneNumberText);
        if (bphoneNumberText != null) {
            id = R.id.call_bnumber_btn;
            final Button callBnumberBtn = ViewBindings.findChildViewById(rootView, R.id.call_bnumber_btn);
            if (callBnumberBtn != null) {
                id = R.id.callBnumberTelephony;
                final LinearLayout callBnumberTelephony = ViewBindings.findChildViewById(rootView, R.id.callBnumberTelephony);
                if (callBnumberTelephony != null) {
                    id = R.id.callIpTelephony;
                    final LinearLayout callIpTelephony = ViewBindings.findChildViewById(rootView, R.id.callIpTelephony);
                    if (callIpTelephony != null) {
                        id = R.id.call_ip_telephony_btn;
                        final Button callIpTelephonyBtn = ViewBindings.findChildViewById(rootView, R.id.call_ip_telephony_btn);
                        if (callIpTelephonyBtn != null) {
                            id = R.id.call_sim_btn;
                            final Button callSimBtn = ViewBindings.findChildViewById(rootView, R.id.call_sim_btn);
                            if (callSimBtn != null) {
                                id = R.id.callSimTelephony;
                                final LinearLayout callSimTelephony = ViewBindings.findChildViewById(rootView, R.id.callSimTelephony);
                                if (callSimTelephony != null) {
                                    id = R.id.fphoneNumberText;
                                    final TextView fphoneNumberText = ViewBindings.findChildViewById(rootView, R.id.fphoneNumberText);
                                    if (fphoneNumberText != null) {
                                        id = R.id.imageView;
                                        final ImageView imageView = ViewBindings.findChildViewById(rootView, R.id.imageView);
                                        if (imageView != null) {
                                            id = R.id.imageView2;
                                            final ImageView imageView2 = ViewBindings.findChildViewById(rootView, R.id.imageView2);
                                            if (imageView2 != null) {
                                                id = R.id.imageView3;
                                                final ImageView imageView3 = ViewBindings.findChildViewById(rootView, R.id.imageView3);
                                                if (imageView3 != null) {
                                                    id = R.id.imageView4;
                                                    final ImageView imageView4 = ViewBindings.findChildViewById(rootView, R.id.imageView4);
                                                    if (imageView4 != null) {
                                                        id = R.id.imageView5;
                                                        final ImageView imageView5 = ViewBindings.findChildViewById(rootView, R.id.imageView5);
                                                        if (imageView5 != null) {
                                                            id = R.id.imageView6;
                                                            final ImageView imageView6 = ViewBindings.findChildViewById(rootView, R.id.imageView6);
                                                            if (imageView6 != null) {
                                                                // The ID spelling here differs from the field name,
                                                                // so the error message shows picker_imgView_bnumber,
                                                                // not pickerImgViewBnumber.
                                                                id = R.id.picker_imgView_bnumber;
                                                                final ImageView pickerImgViewBnumber = ViewBindings.findChildViewById(rootView, R.id.picker_imgView_bnumber);
                                                                if (pickerImgViewBnumber != null) {
                                                                    id = R.id.picker_imgView_ip_telephony;
                                                                    final ImageView pickerImgViewIpTelephony = ViewBindings.findChildViewById(rootView, R.id.picker_imgView_ip_telephony);
                                                                    if (pickerImgViewIpTelephony != null) {
                                                                        id = R.id.picker_imgView_sim;
                                                                        final ImageView pickerImgViewSim = ViewBindings.findChildViewById(rootView, R.id.picker_imgView_sim);
                                                                        if (pickerImgViewSim != null) {
                                                                            id = R.id.simphoneNumberText;
                                                                            final TextView simphoneNumberText = ViewBindings.findChildViewById(rootView, R.id.simphoneNumberText);
                                                                            if (simphoneNumberText != null) {
                                                                                id = R.id.textView;
                                                                                final TextView textView = ViewBindings.findChildViewById(rootView, R.id.textView);
                                                                                if (textView != null) {
                                                                                    id = R.id.textView2;
                                                                                    final TextView textView2 = ViewBindings.findChildViewById(rootView, R.id.textView2);
                                                                                    if (textView2 != null) {
                                                                                        id = R.id.textView4;
                                                                                        final TextView textView4 = ViewBindings.findChildViewById(rootView, R.id.textView4);
                                                                                        if (textView4 != null) {
                                                                                            id = R.id.textView5;
                                                                                            final TextView textView5 = ViewBindings.findChildViewById(rootView, R.id.textView5);
                                                                                            if (textView5 != null) {
                                                                                                // The root is cast to LinearLayout only here, after
                                                                                                // all lookups, so a root of another type passes
                                                                                                // every search and then throws ClassCastException.
                                                                                                return new PhonePickerBinding((LinearLayout) rootView, bphoneNumberText, callBnumberBtn, callBnumberTelephony, callIpTelephony, callIpTelephonyBtn, callSimBtn, callSimTelephony, fphoneNumberText, imageView, imageView2, imageView3, imageView4, imageView5, imageView6, pickerImgViewBnumber, pickerImgViewIpTelephony, pickerImgViewSim, simphoneNumberText, textView, textView2, textView4, textView5);
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName resolves id to its package:type/entry name. It reports only the one
        // lookup that failed, not every missing view.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
