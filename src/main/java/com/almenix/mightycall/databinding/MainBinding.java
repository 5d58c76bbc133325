/*
 * Wraps the inflated main screen layout. Its CoordinatorLayout root holds three custom component
 * views, four ComposeView hosts, a ConstraintLayout, a frame container, two floating action
 * buttons and a logo. Both inflate overloads lead to bind, which finds twelve children by id and
 * passes them to the private constructor; lookups stop at the first missing id, which is named in
 * a NullPointerException. The root is held twice, as rootView and as the public
 * mainActivityContainer, because bind takes that field from the root by a cast rather than a
 * lookup.
 */
package com.almenix.mightycall.databinding;

import androidx.viewbinding.ViewBindings;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.almenix.mightycall.R;
import com.almenix.mightycall.ui.components.BottomSheetComp;
import com.almenix.mightycall.ui.components.callwave.CallWave;
import com.almenix.mightycall.ui.components.onboarding.JournalOnboardingComp;

/** A view binding for the {@code main.xml} layout file. */
public final class MainBinding implements ViewBinding {
    @NonNull
    private final CoordinatorLayout rootView;

    /**
     * BottomSheetComp, CallWave and JournalOnboardingComp are this app's own view classes. bind
     * casts lookup results to them, so the layout must declare those classes or subclasses at
     * these ids.
     */
    @NonNull
    public final BottomSheetComp bottomSheetComp;

    @NonNull
    public final CallWave callWave;

    @NonNull
    public final ConstraintLayout clMain;

    @NonNull
    public final ComposeView compCallWaiting;

    @NonNull
    public final ComposeView compMenu;

    @NonNull
    public final ComposeView compPermissions;

    @NonNull
    public final ComposeView composeRoot;

    @NonNull
    public final FrameLayout container;

    @NonNull
    public final FloatingActionButton fabKeypad;

    @NonNull
    public final ImageView ivLogo;

    @NonNull
    public final JournalOnboardingComp journalOnboardingComp;

    /**
     * Holds the same object as rootView, set in bind by casting the root, so getRoot and this
     * field are interchangeable.
     */
    @NonNull
    public final CoordinatorLayout mainActivityContainer;

    @NonNull
    public final FloatingActionButton upstairsFab;

    /**
     * Private; bind calls it only after all twelve child lookups succeed.
     */
    private MainBinding(@NonNull CoordinatorLayout rootView,
            @NonNull BottomSheetComp bottomSheetComp, @NonNull CallWave callWave,
            @NonNull ConstraintLayout clMain, @NonNull ComposeView compCallWaiting,
            @NonNull ComposeView compMenu, @NonNull ComposeView compPermissions,
            @NonNull ComposeView composeRoot, @NonNull FrameLayout container,
            @NonNull FloatingActionButton fabKeypad, @NonNull ImageView ivLogo,
            @NonNull JournalOnboardingComp journalOnboardingComp,
            @NonNull CoordinatorLayout mainActivityContainer,
            @NonNull FloatingActionButton upstairsFab) {
        this.rootView = rootView;
        this.bottomSheetComp = bottomSheetComp;
        this.callWave = callWave;
        this.clMain = clMain;
        this.compCallWaiting = compCallWaiting;
        this.compMenu = compMenu;
        this.compPermissions = compPermissions;
        this.composeRoot = composeRoot;
        this.container = container;
        this.fabKeypad = fabKeypad;
        this.ivLogo = ivLogo;
        this.journalOnboardingComp = journalOnboardingComp;
        this.mainActivityContainer = mainActivityContainer;
        this.upstairsFab = upstairsFab;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MainBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent only provides layout parameters, and attaching happens below so that the
        // returned view is the layout root; a true attachToParent with a null parent throws at
        // addView.
        View root = inflater.inflate(R.layout.main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MainBinding bind(@NonNull View rootView) {
        // Looks up each required child view; the id of the first missing one is reported.
        int id;
        // Each failed lookup breaks out while id still holds the id just tried. For example, if
        // only compMenu is missing, the four earlier lookups succeed and the message names
        // compMenu.
        missingId: {
            // findChildViewById never matches rootView itself, which is why mainActivityContainer
            // below is taken with a cast instead.
            id = R.id.bottomSheetComp;
            BottomSheetComp bottomSheetComp = ViewBindings.findChildViewById(rootView, id);
            if (bottomSheetComp == null) {
                break missingId;
            }

            id = R.id.callWave;
            CallWave callWave = ViewBindings.findChildViewById(rootView, id);
            if (callWave == null) {
                break missingId;
            }

            id = R.id.cl_main;
            ConstraintLayout clMain = ViewBindings.findChildViewById(rootView, id);
            if (clMain == null) {
                break missingId;
            }

            id = R.id.compCallWaiting;
            ComposeView compCallWaiting = ViewBindings.findChildViewById(rootView, id);
            if (compCallWaiting == null) {
                break missingId;
            }

            id = R.id.compMenu;
            ComposeView compMenu = ViewBindings.findChildViewById(rootView, id);
            if (compMenu == null) {
                break missingId;
            }

            id = R.id.compPermissions;
            ComposeView compPermissions = ViewBindings.findChildViewById(rootView, id);
            if (compPermissions == null) {
                break missingId;
            }

            id = R.id.composeRoot;
            ComposeView composeRoot = ViewBindings.findChildViewById(rootView, id);
            if (composeRoot == null) {
                break missingId;
            }

            id = R.id.container;
            FrameLayout container = ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            id = R.id.fab_keypad;
            FloatingActionButton fabKeypad = ViewBindings.findChildViewById(rootView, id);
            if (fabKeypad == null) {
                break missingId;
            }

            id = R.id.ivLogo;
            ImageView ivLogo = ViewBindings.findChildViewById(rootView, id);
            if (ivLogo == null) {
                break missingId;
            }

            id = R.id.journalOnboardingComp;
            JournalOnboardingComp journalOnboardingComp = ViewBindings.findChildViewById(rootView,
                    id);
            if (journalOnboardingComp == null) {
                break missingId;
            }

            // No lookup here, because the field is the root itself. A root that is not a
            // CoordinatorLayout throws ClassCastException at this line, before upstairsFab is
            // searched, so no missing-view message is built.
            CoordinatorLayout mainActivityContainer = (CoordinatorLayout) rootView;

            id = R.id.upstairsFab;
            FloatingActionButton upstairsFab = ViewBindings.findChildViewById(rootView, id);
            if (upstairsFab == null) {
                break missingId;
            }

            // This second cast of rootView yields the same object as mainActivityContainer.
            return new MainBinding((CoordinatorLayout) rootView, bottomSheetComp, callWave,
                    clMain, compCallWaiting, compMenu, compPermissions, composeRoot, container,
                    fabKeypad, ivLogo, journalOnboardingComp, mainActivityContainer, upstairsFab);
        }
        // Reached only by a break; getResourceName turns the int into its package:id/name form for
        // the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
