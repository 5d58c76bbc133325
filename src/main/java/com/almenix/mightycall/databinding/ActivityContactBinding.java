/*
 * Binds the contact screen layout, rooted in a CoordinatorLayout, to typed fields. These cover the
 * app bar and collapsing toolbar, the avatar and name, the tabs, the history list with swipe
 * refresh, a floating action button, and separate containers for the no-communication and
 * server-error states. bind looks up twenty-one children by id in field order and stops at the
 * first one missing, throwing a NullPointerException that names it. contactHistoryMainContainer is
 * not looked up, because it is the root view itself, so that field and getRoot return the same
 * object. Both inflate variants inflate with attach set to false and end in bind.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.almenix.mightycall.R;

public final class ActivityContactBinding implements ViewBinding {
  /**
   * Typed as CoordinatorLayout to match the cast in bind, so getRoot returns it without a further
   * cast.
   */
  private final CoordinatorLayout rootView;

  public final AppBarLayout appbar;

  public final CollapsingToolbarLayout collapsing;

  public final ConstraintLayout constraintLayout2;

  public final ImageView contactAvatar;

  public final LinearLayout contactChannelsContainer;

  public final NestedScrollView contactHistoryDetailsScrollView;

  public final FloatingActionButton contactHistoryFab;

  /**
   * Holds the same object as rootView, because bind assigns it from the root rather than from a
   * child lookup.
   */
  public final CoordinatorLayout contactHistoryMainContainer;

  public final TextView contactName;

  public final ProgressBar contactProgressBar;

  public final TabLayout contactTabs;

  public final RecyclerView historyRecyclerView;

  public final LinearLayout noCommunicationContainer;

  public final ImageView noCommunicationImg;

  public final TextView noCommunicationTextView;

  public final Button serverErrorButton;

  public final LinearLayout serverErrorContainer;

  public final ImageView serverErrorImageView;

  public final TextView serverErrorTextView;

  public final SwipeRefreshLayout swipeContainer;

  public final Toolbar toolbar;

  public final TextView toolbarTitle;

  /**
   * Private, with bind as its only caller, which passes the root twice: once as rootView and once
   * as contactHistoryMainContainer.
   */
  private ActivityContactBinding(CoordinatorLayout rootView, AppBarLayout appbar,
      CollapsingToolbarLayout collapsing, ConstraintLayout constraintLayout2,
      ImageView contactAvatar, LinearLayout contactChannelsContainer,
      NestedScrollView contactHistoryDetailsScrollView, FloatingActionButton contactHistoryFab,
      CoordinatorLayout contactHistoryMainContainer, TextView contactName,
      ProgressBar contactProgressBar, TabLayout contactTabs, RecyclerView historyRecyclerView,
      LinearLayout noCommunicationContainer, ImageView noCommunicationImg,
      TextView noCommunicationTextView, Button serverErrorButton,
      LinearLayout serverErrorContainer, ImageView serverErrorImageView,
      TextView serverErrorTextView, SwipeRefreshLayout swipeContainer, Toolbar toolbar,
      TextView toolbarTitle) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.collapsing = collapsing;
    this.constraintLayout2 = constraintLayout2;
    this.contactAvatar = contactAvatar;
    this.contactChannelsContainer = contactChannelsContainer;
    this.contactHistoryDetailsScrollView = contactHistoryDetailsScrollView;
    this.contactHistoryFab = contactHistoryFab;
    this.contactHistoryMainContainer = contactHistoryMainContainer;
    this.contactName = contactName;
    this.contactProgressBar = contactProgressBar;
    this.contactTabs = contactTabs;
    this.historyRecyclerView = historyRecyclerView;
    this.noCommunicationContainer = noCommunicationContainer;
    this.noCommunicationImg = noCommunicationImg;
    this.noCommunicationTextView = noCommunicationTextView;
    this.serverErrorButton = serverErrorButton;
    this.serverErrorContainer = serverErrorContainer;
    this.serverErrorImageView = serverErrorImageView;
    this.serverErrorTextView = serverErrorTextView;
    this.swipeContainer = swipeContainer;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityContactBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no parent-derived layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityContactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so that the inflater returns the layout root, not the parent. When
    // attachToParent is true, the view is added to the parent by hand, and parent must be
    // non-null.
    View root = inflater.inflate(R.layout.activity_contact, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityContactBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A break from any lookup exits with id holding the id just tried, which the error report
    // below turns into a name.
    missingId: {
      // Lookups follow field order. For example, with appbar present but collapsing absent, id
      // ends as R.id.collapsing and the remaining nineteen views are not searched.
      id = R.id.appbar;
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.collapsing;
      CollapsingToolbarLayout collapsing = ViewBindings.findChildViewById(rootView, id);
      if (collapsing == null) {
        break missingId;
      }

      id = R.id.constraintLayout2;
      ConstraintLayout constraintLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout2 == null) {
        break missingId;
      }

      id = R.id.contactAvatar;
      ImageView contactAvatar = ViewBindings.findChildViewById(rootView, id);
      if (contactAvatar == null) {
        break missingId;
      }

      id = R.id.contactChannelsContainer;
      LinearLayout contactChannelsContainer = ViewBindings.findChildViewById(rootView, id);
      if (contactChannelsContainer == null) {
        break missingId;
      }

      id = R.id.contactHistoryDetailsScrollView;
      NestedScrollView contactHistoryDetailsScrollView = ViewBindings.findChildViewById(rootView, id);
      if (contactHistoryDetailsScrollView == null) {
        break missingId;
      }

      id = R.id.contactHistoryFab;
      FloatingActionButton contactHistoryFab = ViewBindings.findChildViewById(rootView, id);
      if (contactHistoryFab == null) {
        break missingId;
      }

      // This view is the root, so it is taken by cast instead of by lookup, and id is left
      // unchanged. If the root is not a CoordinatorLayout, the cast throws ClassCastException
      // before contactName is searched.
      CoordinatorLayout contactHistoryMainContainer = (CoordinatorLayout) rootView;

      id = R.id.contactName;
      TextView contactName = ViewBindings.findChildViewById(rootView, id);
      if (contactName == null) {
        break missingId;
      }

      id = R.id.contactProgressBar;
      ProgressBar contactProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (contactProgressBar == null) {
        break missingId;
      }

      id = R.id.contactTabs;
      TabLayout contactTabs = ViewBindings.findChildViewById(rootView, id);
      if (contactTabs == null) {
        break missingId;
      }

      id = R.id.historyRecyclerView;
      RecyclerView historyRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (historyRecyclerView == null) {
        break missingId;
      }

      id = R.id.noCommunicationContainer;
      LinearLayout noCommunicationContainer = ViewBindings.findChildViewById(rootView, id);
      if (noCommunicationContainer == null) {
        break missingId;
      }

      id = R.id.noCommunicationImg;
      ImageView noCommunicationImg = ViewBindings.findChildViewById(rootView, id);
      if (noCommunicationImg == null) {
        break missingId;
      }

      id = R.id.noCommunicationTextView;
      TextView noCommunicationTextView = ViewBindings.findChildViewById(rootView, id);
      if (noCommunicationTextView == null) {
        break missingId;
      }

      id = R.id.serverErrorButton;
      Button serverErrorButton = ViewBindings.findChildViewById(rootView, id);
      if (serverErrorButton == null) {
        break missingId;
      }

      id = R.id.serverErrorContainer;
      LinearLayout serverErrorContainer = ViewBindings.findChildViewById(rootView, id);
      if (serverErrorContainer == null) {
        break missingId;
      }

      id = R.id.serverErrorImageView;
      ImageView serverErrorImageView = ViewBindings.findChildViewById(rootView, id);
      if (serverErrorImageView == null) {
        break missingId;
      }

      id = R.id.serverErrorTextView;
      TextView serverErrorTextView = ViewBindings.findChildViewById(rootView, id);
      if (serverErrorTextView == null) {
        break missingId;
      }

      id = R.id.swipeContainer;
      SwipeRefreshLayout swipeContainer = ViewBindings.findChildViewById(rootView, id);
      if (swipeContainer == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The resource id is toolbar_title while the field is toolbarTitle, so the layout id and
      // this line must change together.
      id = R.id.toolbar_title;
      TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      // rootView is cast a second time here, and both casts refer to the same object.
      return new ActivityContactBinding((CoordinatorLayout) rootView, appbar, collapsing,
          constraintLayout2, contactAvatar, contactChannelsContainer, contactHistoryDetailsScrollView,
          contactHistoryFab, contactHistoryMainContainer, contactName, contactProgressBar, contactTabs,
          historyRecyclerView, noCommunicationContainer, noCommunicationImg, noCommunicationTextView,
          serverErrorButton, serverErrorContainer, serverErrorImageView, serverErrorTextView,
          swipeContainer, toolbar, toolbarTitle);
    }
    // getResourceName yields a package:type/entry string, such as
    // com.almenix.mightycall:id/contactTabs, so the message names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
