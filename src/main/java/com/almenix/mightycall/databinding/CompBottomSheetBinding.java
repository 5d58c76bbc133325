/*
 * Binds the bottom sheet layout, whose root is a CoordinatorLayout, to nineteen child views of
 * fixed types: layouts, image views, text views, a button, an image button, a switch and a card.
 * Either inflate overload creates the layout and passes its root to bind. bind checks the children
 * one after another and builds the object only when every one is found, throwing otherwise. The
 * root is stored twice, as rootView and as bottomSheetContainer, so getRoot and that field return
 * the same object. bind also accepts a view inflated elsewhere, if its root is a CoordinatorLayout
 * and all nineteen IDs exist beneath it.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import com.almenix.mightycall.R;

public final class CompBottomSheetBinding implements ViewBinding {
    /**
     * Returned by getRoot; bind passes the same object that fills bottomSheetContainer.
     */
    private final CoordinatorLayout rootView;

    /**
     * Looked up under the resource ID bottom_sheet, so a missing view is reported by that name
     * rather than this field's.
     */
    public final ConstraintLayout bottomSheet;

    public final ImageView bottomSheetAvatar;

    public final LinearLayout bottomSheetButtonAccount;

    public final Button bottomSheetButtonFeedback;

    public final LinearLayout bottomSheetButtonSettings;

    public final LinearLayout bottomSheetButtonSupport;

    /**
     * Not searched by ID, since it is the root itself, so it can never cause the missing-view
     * error.
     */
    public final CoordinatorLayout bottomSheetContainer;

    public final ImageButton bottomSheetLogOut;

    public final TextView bottomSheetStatusText;

    /**
     * An AppCompat SwitchCompat; a framework Switch under this ID would fail the cast in bind with
     * ClassCastException.
     */
    public final SwitchCompat bottomSheetSwitch;

    public final CardView bottomSheetView;

    public final TextView bottomSheetsTitle;

    public final ImageView imageView21;

    public final ImageView imageView24;

    public final ImageView ivAccount;

    public final ImageView ivSupport;

    public final ImageView overlay;

    public final TextView textView19;

    public final TextView textView20;

    public final TextView tvSupport;

    public static CompBottomSheetBinding inflate(final LayoutInflater inflater) {
        // With no parent, nothing is attached and the inflater creates no layout params for the
        // root.
        return inflate(inflater, (ViewGroup)null, false);
    }

    public static CompBottomSheetBinding inflate(final LayoutInflater inflater, final ViewGroup root,
                                                 final boolean attachToRoot) {
        // Inflation itself never attaches, so the returned view is the layout root that bind
        // expects; attaching is done by hand below.
        final View view = inflater.inflate(R.layout.comp_bottom_sheet, root, false);
        if(attachToRoot) {
            // attachToRoot set to true needs a non-null root, or this call throws
            // NullPointerException.
            root.addView(view);
        }
        return bind(view);
    }

    @Override
    public CoordinatorLayout getRoot() {
        // The covariant CoordinatorLayout return type lets callers use the root without casting.
        return this.rootView;
    }

    /**
     * Parameters follow field order and the call in bind. Many share a type such as ImageView or
     * TextView, so swapped arguments would still compile and would bind views to the wrong fields.
     */
    private CompBottomSheetBinding(final CoordinatorLayout rootView,
                                   final ConstraintLayout bottomSheet, final ImageView bottomSheetAvatar,
                                   final LinearLayout bottomSheetButtonAccount, final Button bottomSheetButtonFeedback,
                                   final LinearLayout bottomSheetButtonSettings, final LinearLayout bottomSheetButtonSupport,
                                   final CoordinatorLayout bottomSheetContainer, final ImageButton bottomSheetLogOut,
                                   final TextView bottomSheetStatusText, final SwitchCompat bottomSheetSwitch,
                                   final CardView bottomSheetView, final TextView bottomSheetsTitle,
                                   final ImageView imageView21, final ImageView imageView24, final ImageView ivAccount,
                                   final ImageView ivSupport, final ImageView overlay, final TextView textView19,
                                   final TextView textView20, final TextView tvSupport) {
        // Only assigns values. bind, the sole caller, has already checked every looked-up argument
        // for null.
        this.rootView = rootView;
        this.bottomSheet = bottomSheet;
        this.bottomSheetAvatar = bottomSheetAvatar;
        this.bottomSheetButtonAccount = bottomSheetButtonAccount;
        this.bottomSheetButtonFeedback = bottomSheetButtonFeedback;
        this.bottomSheetButtonSettings = bottomSheetButtonSettings;
        this.bottomSheetButtonSupport = bottomSheetButtonSupport;
        this.bottomSheetContainer = bottomSheetContainer;
        this.bottomSheetLogOut = bottomSheetLogOut;
        this.bottomSheetStatusText = bottomSheetStatusText;
        this.bottomSheetSwitch = bottomSheetSwitch;
        this.bottomSheetView = bottomSheetView;
        this.bottomSheetsTitle = bottomSheetsTitle;
        this.imageView21 = imageView21;
        this.imageView24 = imageView24;
        this.ivAccount = ivAccount;
        this.ivSupport = ivSupport;
        this.overlay = overlay;
        this.textView19 = textView19;
        this.textView20 = textView20;
        this.tvSupport = tvSupport;
    }

    public static CompBottomSheetBinding bind(final View rootView) {
        // id is set before each of the nineteen lookups, so when one returns null it names that
        // view. If ivAccount is missing, the chain stops at the fourteenth lookup, ivSupport
        // through tvSupport are never searched, and the message names ivAccount.
        int id = R.id.bottom_sheet;
        ConstraintLayout bottomSheet = (ConstraintLayout)ViewBindings.findChildViewById(rootView, id);
        if(bottomSheet != null) {
            id = R.id.bottomSheetAvatar;
            // Each successful check nests one level deeper; the object is built only in the
            // innermost branch, after the nineteenth check.
            ImageView bottomSheetAvatar = (ImageView)ViewBindings.findChildViewById(rootView, id);
            if(bottomSheetAvatar != null) {
                id = R.id.bottomSheetButtonAccount;
                // The three LinearLayout lookups are each cast to LinearLayout, so a view of
                // another layout type under any of these IDs fails with ClassCastException.
                LinearLayout bottomSheetButtonAccount = (LinearLayout)ViewBindings.findChildViewById(rootView, id);
                if(bottomSheetButtonAccount != null) {
                    id = R.id.bottomSheetButtonFeedback;
                    // Cast to Button; an ImageButton would not pass, because ImageButton extends
                    // ImageView, not Button.
                    Button bottomSheetButtonFeedback = (Button)ViewBindings.findChildViewById(rootView, id);
                    if(bottomSheetButtonFeedback != null) {
                        id = R.id.bottomSheetButtonSettings;
                        LinearLayout bottomSheetButtonSettings =
                                (LinearLayout)ViewBindings.findChildViewById(rootView, id);
                        if(bottomSheetButtonSettings != null) {
                            id = R.id.bottomSheetButtonSupport;
                            LinearLayout bottomSheetButtonSupport =
                                    (LinearLayout)ViewBindings.findChildViewById(rootView, id);
                            // The root cast below runs in the middle of the chain. A root that is
                            // not a CoordinatorLayout throws ClassCastException before the
                            // remaining thirteen lookups, even if one of them is also missing.
                            if(bottomSheetButtonSupport != null) {
                                // The root view itself is the bottom sheet container.
                                final CoordinatorLayout bottomSheetContainer = (CoordinatorLayout)rootView;
                                id = R.id.bottomSheetLogOut;
                                // Here the view must be an ImageButton, unlike the plain ImageView
                                // lookups further down. If it is missing, the seventh lookup
                                // fails, id stays R.id.bottomSheetLogOut, and the twelve later
                                // lookups are skipped.
                                ImageButton bottomSheetLogOut = (ImageButton)ViewBindings.findChildViewById(rootView, id);
                                if(bottomSheetLogOut != null) {
                                    id = R.id.bottomSheetStatusText;
                                    // Text views are only required to be TextView; subclasses such
                                    // as Button would also pass, since Button extends TextView.
                                    TextView bottomSheetStatusText =
                                            (TextView)ViewBindings.findChildViewById(rootView, id);
                                    if(bottomSheetStatusText != null) {
                                        id = R.id.bottomSheetSwitch;
                                        SwitchCompat bottomSheetSwitch = (SwitchCompat)ViewBindings.
                                                findChildViewById(rootView, id);
                                        if(bottomSheetSwitch != null) {
                                            id = R.id.bottomSheetView;
                                            // A CardView or subclass is needed here. This is the
                                            // tenth lookup, so a failure leaves the title, images
                                            // and remaining text views unchecked.
                                            CardView bottomSheetView = (CardView)ViewBindings.findChildViewById(rootView, id);
                                            if(bottomSheetView != null) {
                                                id = R.id.bottomSheetsTitle;
                                                TextView bottomSheetsTitle =
                                                        (TextView)ViewBindings.findChildViewById(rootView, id);
                                                if(bottomSheetsTitle != null) {
                                                    id = R.id.imageView21;
                                                    // The next five lookups, imageView21 through
                                                    // overlay, all cast to ImageView, so an ImageButton
                                                    // would also pass as a subclass.
                                                    ImageView imageView21 =
                                                            (ImageView)ViewBindings.findChildViewById(rootView, id);
                                                    if(imageView21 != null) {
                                                        id = R.id.imageView24;
                                                        ImageView imageView24 =
                                                                (ImageView)ViewBindings.findChildViewById(rootView, id);
                                                        if(imageView24 != null) {
                                                            id = R.id.ivAccount;
                                                            ImageView ivAccount =
                                                                    (ImageView)ViewBindings.findChildViewById(rootView, id);
                                                            if(ivAccount != null) {
                                                                id = R.id.ivSupport;
                                                                ImageView ivSupport =
                                                                        (ImageView)ViewBindings.findChildViewById(rootView, id);
                                                                if(ivSupport != null) {
                                                                    id = R.id.overlay;
                                                                    ImageView overlay =
                                                                            (ImageView)ViewBindings.findChildViewById(rootView, id);
                                                                    if(overlay != null) {
                                                                        id = R.id.textView19;
                                                                        // The last three lookups are text views; tvSupport
                                                                        // is checked only after all eighteen earlier views
                                                                        // were found.
                                                                        TextView textView19 = (TextView)ViewBindings.
                                                                                findChildViewById(rootView, id);
                                                                        if(textView19 != null) {
                                                                            id = R.id.textView20;
                                                                            TextView textView20 =
                                                                                    (TextView)ViewBindings.
                                                                                            findChildViewById(rootView, id);
                                                                            if(textView20 != null) {
                                                                                id = R.id.tvSupport;
                                                                                TextView tvSupport =
                                                                                        (TextView)ViewBindings.
                                                                                                findChildViewById(rootView, id);
                                                                                if(tvSupport != null) {
                                                                                    // bottomSheetContainer appears twice in this call,
                                                                                    // first as the root and again for its own field, so
                                                                                    // both refer to one object.
                                                                                    return new CompBottomSheetBinding
                                                                                            (bottomSheetContainer,
                                                                                                    bottomSheet,
                                                                                                    bottomSheetAvatar,
                                                                                                    bottomSheetButtonAccount,
                                                                                                    bottomSheetButtonFeedback,
                                                                                                    bottomSheetButtonSettings,
                                                                                                    bottomSheetButtonSupport,
                                                                                                    bottomSheetContainer,
                                                                                                    bottomSheetLogOut,
                                                                                                    bottomSheetStatusText,
                                                                                                    bottomSheetSwitch,
                                                                                                    bottomSheetView,
                                                                                                    bottomSheetsTitle,
                                                                                                    imageView21,
                                                                                                    imageView24,
                                                                                                    ivAccount,
                                                                                                    ivSupport,
                                                                                                    overlay,
                                                                                                    textView19,
                                                                                                    textView20,
                                                                                                    tvSupport);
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
        // Every failed check above falls through to here with id holding the ID that was not
        // found. getRoot is not involved; getResourceName turns that ID into its full resource
        // name for the message.
        final String missingId = rootView.getResources().getResourceName(id);
        // The exception type is NullPointerException, not a resource exception, so callers that
        // handle missing views must catch that type.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
