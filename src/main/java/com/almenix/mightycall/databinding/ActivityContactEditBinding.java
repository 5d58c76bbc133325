/*
 * Binds the views of R.layout.activity_contact_edit to typed public final fields, so the code
 * holding the binding can reach the contact-editing widgets without its own lookups. Callers start
 * from one of the two inflate methods or call bind on a tree they have already inflated. Both
 * inflate paths end in bind, which looks up 25 child views by id in a fixed order. It then either
 * builds the binding through the private constructor or throws. A built instance keeps the same
 * view references for its whole life, and getRoot hands back the top RelativeLayout for
 * setContentView or similar use.
 */
package com.almenix.mightycall.databinding;

import androidx.viewbinding.ViewBindings;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.almenix.mightycall.R;

public final class ActivityContactEditBinding implements ViewBinding {
  /**
   * Private, so callers reach the root only through getRoot. It is typed RelativeLayout because
   * bind casts the root it is given to that class.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Each public field below is final and set once by the constructor, so it keeps pointing at the
   * view bind found even if the hierarchy changes later. None can be null, because bind throws
   * before construction when any lookup fails.
   */
  @NonNull
  public final Button addPhoneButton;

  @NonNull
  public final LinearLayout addPhoneContainer;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final ImageButton buttonSavingTo;

  @NonNull
  public final ImageView clearComment;

  @NonNull
  public final ImageView clearEmail;

  @NonNull
  public final CollapsingToolbarLayout collapsing;

  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final ImageView contactAvatar;

  @NonNull
  public final NestedScrollView contactEditContainer;

  @NonNull
  public final EditText contactLastname;

  @NonNull
  public final EditText contactName;

  @NonNull
  public final TextView contactTypeName;

  @NonNull
  public final ImageButton dividingLine2;

  @NonNull
  public final ImageView imageView15;

  @NonNull
  public final ImageView imageView8;

  @NonNull
  public final ImageView imageView9;

  @NonNull
  public final LinearLayout phonesContainer;

  @NonNull
  public final ProgressBar progressBar2;

  @NonNull
  public final ConstraintLayout progressBarContainer;

  @NonNull
  public final TextInputLayout textInputLayoutComment;

  @NonNull
  public final TextInputLayout textInputLayoutEmail;

  @NonNull
  public final TextView textViewSavingTo;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView toolbarTitle;

  /**
   * Private, so an instance can only come from bind, which has already found every argument. The
   * body copies the arguments into the fields and checks nothing itself.
   */
  private ActivityContactEditBinding(@NonNull RelativeLayout rootView, @NonNull Button addPhoneButton,
      @NonNull LinearLayout addPhoneContainer, @NonNull AppBarLayout appbar,
      @NonNull ImageButton buttonSavingTo, @NonNull ImageView clearComment,
      @NonNull ImageView clearEmail, @NonNull CollapsingToolbarLayout collapsing,
      @NonNull ConstraintLayout constraintLayout, @NonNull ImageView contactAvatar,
      @NonNull NestedScrollView contactEditContainer, @NonNull EditText contactLastname,
      @NonNull EditText contactName, @NonNull TextView contactTypeName,
      @NonNull ImageButton dividingLine2, @NonNull ImageView imageView15,
      @NonNull ImageView imageView8, @NonNull ImageView imageView9,
      @NonNull LinearLayout phonesContainer, @NonNull ProgressBar progressBar2,
      @NonNull ConstraintLayout progressBarContainer,
      @NonNull TextInputLayout textInputLayoutComment,
      @NonNull TextInputLayout textInputLayoutEmail, @NonNull TextView textViewSavingTo,
      @NonNull Toolbar toolbar, @NonNull TextView toolbarTitle) {
    this.rootView = rootView;
    this.addPhoneButton = addPhoneButton;
    this.addPhoneContainer = addPhoneContainer;
    this.appbar = appbar;
    this.buttonSavingTo = buttonSavingTo;
    this.clearComment = clearComment;
    this.clearEmail = clearEmail;
    this.collapsing = collapsing;
    this.constraintLayout = constraintLayout;
    this.contactAvatar = contactAvatar;
    this.contactEditContainer = contactEditContainer;
    this.contactLastname = contactLastname;
    this.contactName = contactName;
    this.contactTypeName = contactTypeName;
    this.dividingLine2 = dividingLine2;
    this.imageView15 = imageView15;
    this.imageView8 = imageView8;
    this.imageView9 = imageView9;
    this.phonesContainer = phonesContainer;
    this.progressBar2 = progressBar2;
    this.progressBarContainer = progressBarContainer;
    this.textInputLayoutComment = textInputLayoutComment;
    this.textInputLayoutEmail = textInputLayoutEmail;
    this.textViewSavingTo = textViewSavingTo;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
  }

  /**
   * Satisfies ViewBinding with a covariant RelativeLayout return type, so callers need no cast to
   * use layout-specific methods on the root.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params derived from a container. This
   * suits setContentView, which supplies its own params.
   */
  @NonNull
  public static ActivityContactEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: when attachToParent is true, parent must be non-null, because parent.addView is
   * then called on it directly.
   */
  @NonNull
  public static ActivityContactEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the layout root itself rather than the parent, and
    // bind needs that root. The parent is still passed so the root's layout params are built from
    // it; attaching is done by hand below.
    View root = inflater.inflate(R.layout.activity_contact_edit, parent, false);
    if (attachToParent) {
      // Adding the root after inflation places it as the last child of parent, carrying the params
      // computed above.
      parent.addView(root);
    }
    // bind runs after attaching, so if it throws for a missing view, the root has already been
    // added to parent and stays there.
    return bind(root);
  }

  @NonNull
  public static ActivityContactEditBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name.
    int id;
    // The labeled block lets every failed lookup jump with break to one shared error path, so the
    // success path is a straight run of lookups ending in return.
    missingId: {
      id = R.id.addPhoneButton;
      // findChildViewById searches below rootView and returns a type-inferred result. A view found
      // under this id but of an unrelated class fails with ClassCastException at this assignment
      // instead of being reported as missing.
      Button addPhoneButton = ViewBindings.findChildViewById(rootView, id);
      if (addPhoneButton == null) {
        break missingId;
      }

      id = R.id.addPhoneContainer;
      LinearLayout addPhoneContainer = ViewBindings.findChildViewById(rootView, id);
      if (addPhoneContainer == null) {
        break missingId;
      }

      id = R.id.appbar;
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.buttonSavingTo;
      ImageButton buttonSavingTo = ViewBindings.findChildViewById(rootView, id);
      if (buttonSavingTo == null) {
        break missingId;
      }

      id = R.id.clearComment;
      ImageView clearComment = ViewBindings.findChildViewById(rootView, id);
      if (clearComment == null) {
        break missingId;
      }

      id = R.id.clearEmail;
      ImageView clearEmail = ViewBindings.findChildViewById(rootView, id);
      if (clearEmail == null) {
        break missingId;
      }

      id = R.id.collapsing;
      CollapsingToolbarLayout collapsing = ViewBindings.findChildViewById(rootView, id);
      if (collapsing == null) {
        break missingId;
      }

      id = R.id.constraintLayout;
      ConstraintLayout constraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout == null) {
        break missingId;
      }

      id = R.id.contactAvatar;
      ImageView contactAvatar = ViewBindings.findChildViewById(rootView, id);
      if (contactAvatar == null) {
        break missingId;
      }

      id = R.id.contactEditContainer;
      NestedScrollView contactEditContainer = ViewBindings.findChildViewById(rootView, id);
      if (contactEditContainer == null) {
        break missingId;
      }

      id = R.id.contactLastname;
      EditText contactLastname = ViewBindings.findChildViewById(rootView, id);
      if (contactLastname == null) {
        break missingId;
      }

      id = R.id.contactName;
      EditText contactName = ViewBindings.findChildViewById(rootView, id);
      if (contactName == null) {
        break missingId;
      }

      id = R.id.contactTypeName;
      TextView contactTypeName = ViewBindings.findChildViewById(rootView, id);
      if (contactTypeName == null) {
        break missingId;
      }

      id = R.id.dividingLine2;
      ImageButton dividingLine2 = ViewBindings.findChildViewById(rootView, id);
      if (dividingLine2 == null) {
        break missingId;
      }

      id = R.id.imageView15;
      ImageView imageView15 = ViewBindings.findChildViewById(rootView, id);
      if (imageView15 == null) {
        break missingId;
      }

      id = R.id.imageView8;
      ImageView imageView8 = ViewBindings.findChildViewById(rootView, id);
      if (imageView8 == null) {
        break missingId;
      }

      id = R.id.imageView9;
      ImageView imageView9 = ViewBindings.findChildViewById(rootView, id);
      if (imageView9 == null) {
        break missingId;
      }

      id = R.id.phonesContainer;
      LinearLayout phonesContainer = ViewBindings.findChildViewById(rootView, id);
      if (phonesContainer == null) {
        break missingId;
      }

      id = R.id.progressBar2;
      ProgressBar progressBar2 = ViewBindings.findChildViewById(rootView, id);
      if (progressBar2 == null) {
        break missingId;
      }

      id = R.id.progressBarContainer;
      ConstraintLayout progressBarContainer = ViewBindings.findChildViewById(rootView, id);
      if (progressBarContainer == null) {
        break missingId;
      }

      id = R.id.textInputLayoutComment;
      TextInputLayout textInputLayoutComment = ViewBindings.findChildViewById(rootView, id);
      if (textInputLayoutComment == null) {
        break missingId;
      }

      id = R.id.textInputLayoutEmail;
      TextInputLayout textInputLayoutEmail = ViewBindings.findChildViewById(rootView, id);
      if (textInputLayoutEmail == null) {
        break missingId;
      }

      id = R.id.textViewSavingTo;
      TextView textViewSavingTo = ViewBindings.findChildViewById(rootView, id);
      if (textViewSavingTo == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The id resource is toolbar_title while the field is toolbarTitle, so an error at this step
      // names toolbar_title rather than the field.
      id = R.id.toolbar_title;
      TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      // Runs only when all 25 lookups have succeeded. The RelativeLayout cast of the root happens
      // here, last, so a missing child is reported before a root of the wrong class would raise
      // ClassCastException.
      return new ActivityContactEditBinding((RelativeLayout) rootView, addPhoneButton,
          addPhoneContainer, appbar, buttonSavingTo, clearComment, clearEmail, collapsing,
          constraintLayout, contactAvatar, contactEditContainer, contactLastname, contactName,
          contactTypeName, dividingLine2, imageView15, imageView8, imageView9, phonesContainer,
          progressBar2, progressBarContainer, textInputLayoutComment, textInputLayoutEmail,
          textViewSavingTo, toolbar, toolbarTitle);
    }
    // Reached only after a failed lookup. Lookups run in field order, so only the first absent
    // view is reported. For example, if appbar is the first missing view, the name is
    // "com.almenix.mightycall:id/appbar". The label and this local share the name missingId
    // without clashing, because Java keeps statement labels in a separate namespace.
    String missingId = rootView.getResources().getResourceName(id);
    // Failure always ends in this NullPointerException carrying the full resource name, and bind
    // never returns null, so callers need no null check on its result.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
