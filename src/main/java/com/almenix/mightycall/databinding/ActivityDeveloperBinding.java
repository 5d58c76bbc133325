/*
 * Binds R.layout.activity_developer, a ConstraintLayout root, to 16 typed fields: 11 Buttons, 3
 * TextViews and 2 SwitchMaterial switches. The inflate methods and bind follow one path: inflate
 * the layout, attach it if asked, then have bind look up each child by id in field order. This
 * code attaches no listeners and keeps no state; it only exposes the views. Any missing child
 * stops bind with NullPointerException naming that child's id.
 */
package com.almenix.mightycall.databinding;

import androidx.viewbinding.ViewBindings;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.almenix.mightycall.R;

public final class ActivityDeveloperBinding implements ViewBinding {
  /**
   * Private and returned only through getRoot. It holds the same object bind received, cast to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * All public fields are final and set only by the constructor, so the references never change
   * after bind returns.
   */
  @NonNull
  public final Button btnForceAnr;

  @NonNull
  public final Button btnNotification;

  @NonNull
  public final Button btnSpeedtest;

  @NonNull
  public final Button buttonDate;

  @NonNull
  public final Button buttonDeleteMcContacts;

  @NonNull
  public final Button buttonDeviceInfo;

  @NonNull
  public final Button buttonOpenCurrentConfiguration;

  @NonNull
  public final Button buttonRateBottomSheet;

  @NonNull
  public final Button buttonRequest;

  /**
   * The field name createAccountBtn differs from its id create_account_btn, which matters when
   * reading error messages.
   */
  @NonNull
  public final Button createAccountBtn;

  @NonNull
  public final TextView oldNotificationsTextview2;

  @NonNull
  public final SwitchMaterial swConnectionInfo;

  @NonNull
  public final SwitchMaterial swLeakCanary;

  @NonNull
  public final Button syncBtn;

  @NonNull
  public final TextView textView8;

  @NonNull
  public final TextView textView9;

  /**
   * Private, so instances exist only after bind has found all 16 views. Arguments arrive in the
   * same order as the fields.
   */
  private ActivityDeveloperBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnForceAnr,
      @NonNull Button btnNotification, @NonNull Button btnSpeedtest, @NonNull Button buttonDate,
      @NonNull Button buttonDeleteMcContacts, @NonNull Button buttonDeviceInfo,
      @NonNull Button buttonOpenCurrentConfiguration, @NonNull Button buttonRateBottomSheet,
      @NonNull Button buttonRequest, @NonNull Button createAccountBtn,
      @NonNull TextView oldNotificationsTextview2, @NonNull SwitchMaterial swConnectionInfo,
      @NonNull SwitchMaterial swLeakCanary, @NonNull Button syncBtn, @NonNull TextView textView8,
      @NonNull TextView textView9) {
    this.rootView = rootView;
    this.btnForceAnr = btnForceAnr;
    this.btnNotification = btnNotification;
    this.btnSpeedtest = btnSpeedtest;
    this.buttonDate = buttonDate;
    this.buttonDeleteMcContacts = buttonDeleteMcContacts;
    this.buttonDeviceInfo = buttonDeviceInfo;
    this.buttonOpenCurrentConfiguration = buttonOpenCurrentConfiguration;
    this.buttonRateBottomSheet = buttonRateBottomSheet;
    this.buttonRequest = buttonRequest;
    this.createAccountBtn = createAccountBtn;
    this.oldNotificationsTextview2 = oldNotificationsTextview2;
    this.swConnectionInfo = swConnectionInfo;
    this.swLeakCanary = swLeakCanary;
    this.syncBtn = syncBtn;
    this.textView8 = textView8;
    this.textView9 = textView9;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDeveloperBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A true attachToParent requires a non-null parent, since parent.addView is called without a
   * check.
   */
  @NonNull
  public static ActivityDeveloperBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Keeping attachToRoot false makes the inflater return the layout root, not parent, while
    // still giving the root params built from parent.
    View root = inflater.inflate(R.layout.activity_developer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Lookups run after the root is attached, so a failure in bind leaves the root already inside
    // parent.
    return bind(root);
  }

  @NonNull
  public static ActivityDeveloperBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name.
    int id;
    // Each failed lookup breaks out of this block to the shared error path, skipping all later
    // lookups and the constructor.
    missingId: {
      id = R.id.btnForceAnr;
      // The result type is inferred from the variable, so a view under this id that is not a
      // Button fails with ClassCastException here rather than being reported as missing.
      Button btnForceAnr = ViewBindings.findChildViewById(rootView, id);
      if (btnForceAnr == null) {
        break missingId;
      }

      id = R.id.btnNotification;
      Button btnNotification = ViewBindings.findChildViewById(rootView, id);
      if (btnNotification == null) {
        break missingId;
      }

      id = R.id.btnSpeedtest;
      Button btnSpeedtest = ViewBindings.findChildViewById(rootView, id);
      if (btnSpeedtest == null) {
        break missingId;
      }

      id = R.id.buttonDate;
      Button buttonDate = ViewBindings.findChildViewById(rootView, id);
      if (buttonDate == null) {
        break missingId;
      }

      id = R.id.buttonDeleteMcContacts;
      Button buttonDeleteMcContacts = ViewBindings.findChildViewById(rootView, id);
      if (buttonDeleteMcContacts == null) {
        break missingId;
      }

      id = R.id.buttonDeviceInfo;
      Button buttonDeviceInfo = ViewBindings.findChildViewById(rootView, id);
      if (buttonDeviceInfo == null) {
        break missingId;
      }

      id = R.id.buttonOpenCurrentConfiguration;
      Button buttonOpenCurrentConfiguration = ViewBindings.findChildViewById(rootView, id);
      if (buttonOpenCurrentConfiguration == null) {
        break missingId;
      }

      id = R.id.buttonRateBottomSheet;
      Button buttonRateBottomSheet = ViewBindings.findChildViewById(rootView, id);
      if (buttonRateBottomSheet == null) {
        break missingId;
      }

      id = R.id.buttonRequest;
      Button buttonRequest = ViewBindings.findChildViewById(rootView, id);
      if (buttonRequest == null) {
        break missingId;
      }

      // On failure at this step, id equals R.id.create_account_btn, so the message names
      // create_account_btn rather than the field name.
      id = R.id.create_account_btn;
      Button createAccountBtn = ViewBindings.findChildViewById(rootView, id);
      if (createAccountBtn == null) {
        break missingId;
      }

      id = R.id.oldNotificationsTextview2;
      TextView oldNotificationsTextview2 = ViewBindings.findChildViewById(rootView, id);
      if (oldNotificationsTextview2 == null) {
        break missingId;
      }

      id = R.id.swConnectionInfo;
      SwitchMaterial swConnectionInfo = ViewBindings.findChildViewById(rootView, id);
      if (swConnectionInfo == null) {
        break missingId;
      }

      id = R.id.swLeakCanary;
      SwitchMaterial swLeakCanary = ViewBindings.findChildViewById(rootView, id);
      if (swLeakCanary == null) {
        break missingId;
      }

      id = R.id.syncBtn;
      Button syncBtn = ViewBindings.findChildViewById(rootView, id);
      if (syncBtn == null) {
        break missingId;
      }

      id = R.id.textView8;
      TextView textView8 = ViewBindings.findChildViewById(rootView, id);
      if (textView8 == null) {
        break missingId;
      }

      id = R.id.textView9;
      TextView textView9 = ViewBindings.findChildViewById(rootView, id);
      if (textView9 == null) {
        break missingId;
      }

      // Runs only once all 16 lookups succeed. The root is cast to ConstraintLayout last, so
      // missing children are reported before a wrong root class would raise ClassCastException.
      return new ActivityDeveloperBinding((ConstraintLayout) rootView, btnForceAnr, btnNotification,
          btnSpeedtest, buttonDate, buttonDeleteMcContacts, buttonDeviceInfo,
          buttonOpenCurrentConfiguration, buttonRateBottomSheet, buttonRequest, createAccountBtn,
          oldNotificationsTextview2, swConnectionInfo, swLeakCanary, syncBtn, textView8, textView9);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Example: if every view except textView9 exists, 15 lookups pass, id holds R.id.textView9,
    // and the message ends with the resource name for textView9.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
