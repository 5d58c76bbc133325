/*
 * Binds the comp_onboarding_journal layout to a holder object. The holder keeps a typed reference
 * to the root ConstraintLayout and to each of 34 named child views, so callers reach them as
 * fields instead of searching by ID. The inflate overloads build the view tree from the layout
 * resource and pass it to bind. bind finds every child in a fixed order and calls the private
 * constructor only after that, so an instance exists only when all children were found. A missing
 * child stops binding with a NullPointerException that names the resource. Once built, the object
 * holds no other state and does no further work.
 */
package com.almenix.mightycall.databinding;

import androidx.viewbinding.ViewBindings;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.almenix.mightycall.R;

public final class CompOnboardingJournalBinding implements ViewBinding {
  /**
   * The root passed to bind, kept private and handed out only through getRoot, so callers add the
   * whole tree to a container through that method.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Like every public view field below, this is final and set once by the constructor, so it
   * always points at the view bind found under the same root.
   */
  @NonNull
  public final ImageButton buttonOnboardingClose;

  @NonNull
  public final Button buttonOnboardingNext;

  @NonNull
  public final ImageView imageView18;

  @NonNull
  public final ImageView imageView25;

  /**
   * Four ConstraintLayout containers, one per step number in the names. Each is found by its own
   * ID, so each may sit at any depth below the root rather than only as a direct child.
   */
  @NonNull
  public final ConstraintLayout onboardingStep1;

  @NonNull
  public final ConstraintLayout onboardingStep2;

  @NonNull
  public final ConstraintLayout onboardingStep3;

  @NonNull
  public final ConstraintLayout onboardingStep4;

  @NonNull
  public final ImageView step1Background;

  /**
   * Declared only as View, so the binding promises nothing about the concrete class; using
   * subclass methods needs a checked cast by the caller.
   */
  @NonNull
  public final View step1CommonView;

  @NonNull
  public final ImageView step1Image;

  @NonNull
  public final TextView step1Text;

  @NonNull
  public final ImageView step2Background;

  @NonNull
  public final ImageView step2Background2;

  @NonNull
  public final View step2CommonView;

  @NonNull
  public final View step2CommonView2;

  @NonNull
  public final View step2CommonView3;

  @NonNull
  public final ImageView step2Image;

  @NonNull
  public final ImageView step2Image1;

  @NonNull
  public final ImageView step2Image2;

  @NonNull
  public final TextView step2Text;

  @NonNull
  public final ImageView step3Background;

  @NonNull
  public final ImageView step3Background2;

  @NonNull
  public final View step3CommonView;

  @NonNull
  public final View step3CommonView2;

  @NonNull
  public final ImageView step3Image;

  @NonNull
  public final ImageView step3Image1;

  @NonNull
  public final ImageView step3Image2;

  @NonNull
  public final TextView step3Text;

  /**
   * The fourth step has three views, against nine for step two and eight for step three; bind
   * still requires every one of them.
   */
  @NonNull
  public final ImageView step4Background;

  @NonNull
  public final ImageView step4Image;

  @NonNull
  public final TextView step4Text;

  @NonNull
  public final View view3;

  @NonNull
  public final View view4;

  /**
   * Private and unchecked: it only stores references. The NonNull annotations hold because bind,
   * the only caller in this class, has already rejected every null before calling it.
   */
  private CompOnboardingJournalBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton buttonOnboardingClose, @NonNull Button buttonOnboardingNext,
      @NonNull ImageView imageView18, @NonNull ImageView imageView25,
      @NonNull ConstraintLayout onboardingStep1, @NonNull ConstraintLayout onboardingStep2,
      @NonNull ConstraintLayout onboardingStep3, @NonNull ConstraintLayout onboardingStep4,
      @NonNull ImageView step1Background, @NonNull View step1CommonView,
      @NonNull ImageView step1Image, @NonNull TextView step1Text,
      @NonNull ImageView step2Background, @NonNull ImageView step2Background2,
      @NonNull View step2CommonView, @NonNull View step2CommonView2,
      @NonNull View step2CommonView3, @NonNull ImageView step2Image,
      @NonNull ImageView step2Image1, @NonNull ImageView step2Image2,
      @NonNull TextView step2Text, @NonNull ImageView step3Background,
      @NonNull ImageView step3Background2, @NonNull View step3CommonView,
      @NonNull View step3CommonView2, @NonNull ImageView step3Image, @NonNull ImageView step3Image1,
      @NonNull ImageView step3Image2, @NonNull TextView step3Text,
      @NonNull ImageView step4Background, @NonNull ImageView step4Image,
      @NonNull TextView step4Text, @NonNull View view3, @NonNull View view4) {
    this.rootView = rootView;
    this.buttonOnboardingClose = buttonOnboardingClose;
    this.buttonOnboardingNext = buttonOnboardingNext;
    this.imageView18 = imageView18;
    this.imageView25 = imageView25;
    this.onboardingStep1 = onboardingStep1;
    this.onboardingStep2 = onboardingStep2;
    this.onboardingStep3 = onboardingStep3;
    this.onboardingStep4 = onboardingStep4;
    this.step1Background = step1Background;
    this.step1CommonView = step1CommonView;
    this.step1Image = step1Image;
    this.step1Text = step1Text;
    this.step2Background = step2Background;
    this.step2Background2 = step2Background2;
    this.step2CommonView = step2CommonView;
    this.step2CommonView2 = step2CommonView2;
    this.step2CommonView3 = step2CommonView3;
    this.step2Image = step2Image;
    this.step2Image1 = step2Image1;
    this.step2Image2 = step2Image2;
    this.step2Text = step2Text;
    this.step3Background = step3Background;
    this.step3Background2 = step3Background2;
    this.step3CommonView = step3CommonView;
    this.step3CommonView2 = step3CommonView2;
    this.step3Image = step3Image;
    this.step3Image1 = step3Image1;
    this.step3Image2 = step3Image2;
    this.step3Text = step3Text;
    this.step4Background = step4Background;
    this.step4Image = step4Image;
    this.step4Text = step4Text;
    this.view3 = view3;
    this.view4 = view4;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same object bind received, cast to ConstraintLayout, so after inflate it is the
    // freshly inflated root.
    return rootView;
  }

  @NonNull
  public static CompOnboardingJournalBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to build layout parameters for, so layout
    // attributes on the layout's root element are dropped until the caller adds the view
    // somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CompOnboardingJournalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. parent is still passed so the inflater can create layout
    // parameters of the parent's type, and attaching happens separately below.
    View root = inflater.inflate(R.layout.comp_onboarding_journal, parent, false);
    // When attachToParent is true, parent must be non-null despite the Nullable annotation;
    // otherwise addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any attach, so a failing lookup throws while the new root is already
    // added to parent.
    return bind(root);
  }

  /**
   * Also accepts a view inflated elsewhere. rootView must be a ConstraintLayout, otherwise the
   * cast in the return throws ClassCastException, and that happens only after all lookups succeed.
   */
  @NonNull
  public static CompOnboardingJournalBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one ends in the exception below.
    int id;
    // The labeled block acts as an early exit: break skips the return and falls through to the
    // throw, with id still holding the ID that failed. For example, a missing step_2_image stops
    // binding after 17 earlier lookups have succeeded.
    missingId: {
      // findChildViewById returns null for an absent ID. The result type comes from the
      // assignment, so a view of another class under this ID fails with ClassCastException, not
      // with the missing-view error.
      id = R.id.button_onboarding_close;
      ImageButton buttonOnboardingClose = ViewBindings.findChildViewById(rootView, id);
      if (buttonOnboardingClose == null) {
        break missingId;
      }

      id = R.id.button_onboarding_next;
      Button buttonOnboardingNext = ViewBindings.findChildViewById(rootView, id);
      if (buttonOnboardingNext == null) {
        break missingId;
      }

      id = R.id.imageView18;
      ImageView imageView18 = ViewBindings.findChildViewById(rootView, id);
      if (imageView18 == null) {
        break missingId;
      }

      id = R.id.imageView25;
      ImageView imageView25 = ViewBindings.findChildViewById(rootView, id);
      if (imageView25 == null) {
        break missingId;
      }

      // The lookup order only decides which missing ID is reported first; it has no effect on a
      // successful bind.
      id = R.id.onboarding_step_1;
      ConstraintLayout onboardingStep1 = ViewBindings.findChildViewById(rootView, id);
      if (onboardingStep1 == null) {
        break missingId;
      }

      id = R.id.onboarding_step_2;
      ConstraintLayout onboardingStep2 = ViewBindings.findChildViewById(rootView, id);
      if (onboardingStep2 == null) {
        break missingId;
      }

      id = R.id.onboarding_step_3;
      ConstraintLayout onboardingStep3 = ViewBindings.findChildViewById(rootView, id);
      if (onboardingStep3 == null) {
        break missingId;
      }

      id = R.id.onboarding_step_4;
      ConstraintLayout onboardingStep4 = ViewBindings.findChildViewById(rootView, id);
      if (onboardingStep4 == null) {
        break missingId;
      }

      id = R.id.step_1_background;
      ImageView step1Background = ViewBindings.findChildViewById(rootView, id);
      if (step1Background == null) {
        break missingId;
      }

      id = R.id.step_1_common_view;
      View step1CommonView = ViewBindings.findChildViewById(rootView, id);
      if (step1CommonView == null) {
        break missingId;
      }

      id = R.id.step_1_image;
      ImageView step1Image = ViewBindings.findChildViewById(rootView, id);
      if (step1Image == null) {
        break missingId;
      }

      id = R.id.step_1_text;
      TextView step1Text = ViewBindings.findChildViewById(rootView, id);
      if (step1Text == null) {
        break missingId;
      }

      id = R.id.step_2_background;
      ImageView step2Background = ViewBindings.findChildViewById(rootView, id);
      if (step2Background == null) {
        break missingId;
      }

      id = R.id.step_2_background2;
      ImageView step2Background2 = ViewBindings.findChildViewById(rootView, id);
      if (step2Background2 == null) {
        break missingId;
      }

      id = R.id.step_2_common_view;
      View step2CommonView = ViewBindings.findChildViewById(rootView, id);
      if (step2CommonView == null) {
        break missingId;
      }

      id = R.id.step_2_common_view2;
      View step2CommonView2 = ViewBindings.findChildViewById(rootView, id);
      if (step2CommonView2 == null) {
        break missingId;
      }

      id = R.id.step_2_common_view3;
      View step2CommonView3 = ViewBindings.findChildViewById(rootView, id);
      if (step2CommonView3 == null) {
        break missingId;
      }

      id = R.id.step_2_image;
      ImageView step2Image = ViewBindings.findChildViewById(rootView, id);
      if (step2Image == null) {
        break missingId;
      }

      id = R.id.step_2_image1;
      ImageView step2Image1 = ViewBindings.findChildViewById(rootView, id);
      if (step2Image1 == null) {
        break missingId;
      }

      id = R.id.step_2_image2;
      ImageView step2Image2 = ViewBindings.findChildViewById(rootView, id);
      if (step2Image2 == null) {
        break missingId;
      }

      id = R.id.step_2_text;
      TextView step2Text = ViewBindings.findChildViewById(rootView, id);
      if (step2Text == null) {
        break missingId;
      }

      id = R.id.step_3_background;
      ImageView step3Background = ViewBindings.findChildViewById(rootView, id);
      if (step3Background == null) {
        break missingId;
      }

      id = R.id.step_3_background2;
      ImageView step3Background2 = ViewBindings.findChildViewById(rootView, id);
      if (step3Background2 == null) {
        break missingId;
      }

      id = R.id.step_3_common_view;
      View step3CommonView = ViewBindings.findChildViewById(rootView, id);
      if (step3CommonView == null) {
        break missingId;
      }

      id = R.id.step_3_common_view2;
      View step3CommonView2 = ViewBindings.findChildViewById(rootView, id);
      if (step3CommonView2 == null) {
        break missingId;
      }

      id = R.id.step_3_image;
      ImageView step3Image = ViewBindings.findChildViewById(rootView, id);
      if (step3Image == null) {
        break missingId;
      }

      id = R.id.step_3_image1;
      ImageView step3Image1 = ViewBindings.findChildViewById(rootView, id);
      if (step3Image1 == null) {
        break missingId;
      }

      id = R.id.step_3_image2;
      ImageView step3Image2 = ViewBindings.findChildViewById(rootView, id);
      if (step3Image2 == null) {
        break missingId;
      }

      id = R.id.step_3_text;
      TextView step3Text = ViewBindings.findChildViewById(rootView, id);
      if (step3Text == null) {
        break missingId;
      }

      id = R.id.step_4_background;
      ImageView step4Background = ViewBindings.findChildViewById(rootView, id);
      if (step4Background == null) {
        break missingId;
      }

      id = R.id.step_4_image;
      ImageView step4Image = ViewBindings.findChildViewById(rootView, id);
      if (step4Image == null) {
        break missingId;
      }

      id = R.id.step_4_text;
      TextView step4Text = ViewBindings.findChildViewById(rootView, id);
      if (step4Text == null) {
        break missingId;
      }

      id = R.id.view3;
      View view3 = ViewBindings.findChildViewById(rootView, id);
      if (view3 == null) {
        break missingId;
      }

      id = R.id.view4;
      View view4 = ViewBindings.findChildViewById(rootView, id);
      if (view4 == null) {
        break missingId;
      }

      // Reached only when all 34 lookups succeed. The arguments must follow the constructor's
      // parameter order exactly, since many parameters share a type and a swap would still
      // compile.
      return new CompOnboardingJournalBinding((ConstraintLayout) rootView, buttonOnboardingClose,
          buttonOnboardingNext, imageView18, imageView25, onboardingStep1, onboardingStep2,
          onboardingStep3, onboardingStep4, step1Background, step1CommonView, step1Image, step1Text,
          step2Background, step2Background2, step2CommonView, step2CommonView2, step2CommonView3,
          step2Image, step2Image1, step2Image2, step2Text, step3Background, step3Background2,
          step3CommonView, step3CommonView2, step3Image, step3Image1, step3Image2, step3Text,
          step4Background, step4Image, step4Text, view3, view4);
    }
    // getResourceName turns the numeric ID into its full package:type/entry name, so the message
    // names the view rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked exception, so callers need no try block; binding a view from the wrong layout
    // shows up as this crash at bind time.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
