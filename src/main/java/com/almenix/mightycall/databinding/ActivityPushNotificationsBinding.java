/*
 * Gives typed access to thirteen views of the activity_push_notifications layout under a
 * ConstraintLayout root: three nested ConstraintLayouts, five TextViews, a RecyclerView, two
 * ImageButtons, an ImageView and a Switch. inflate builds the tree from the layout resource and
 * passes its root to bind. bind looks each view up by id in field order and calls the private
 * constructor only when all are present. The first id not found ends bind with a
 * NullPointerException naming it, so a returned binding never holds a null view.
 */
package com.almenix.mightycall.databinding;

import androidx.viewbinding.ViewBindings;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.almenix.mightycall.R;

public final class ActivityPushNotificationsBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * activitiesConstraintLayout, bnumbersConstraintLayout and constraintLayout are child
     * containers, distinct from the private rootView even though all four share the
     * ConstraintLayout type.
     */
    @NonNull
    public final ConstraintLayout activitiesConstraintLayout;

    @NonNull
    public final TextView activitiesTitleTextView;

    @NonNull
    public final TextView activitiesTypeSelectedTextView;

    @NonNull
    public final ConstraintLayout bnumbersConstraintLayout;

    @NonNull
    public final TextView businessNumbersDescriptionTextView;

    @NonNull
    public final RecyclerView businessNumbersRecycleView;

    @NonNull
    public final TextView businessNumbersTitleTextView;

    @NonNull
    public final ConstraintLayout constraintLayout;

    /**
     * dividingLine2 and dividingLine3 are typed ImageButton, so the layout has to declare them as
     * ImageButton or a subclass. A plain View under either id fails its lookup with a
     * ClassCastException.
     */
    @NonNull
    public final ImageButton dividingLine2;

    @NonNull
    public final ImageButton dividingLine3;

    @NonNull
    public final ImageView infoBlockImageView;

    /**
     * The type here is android.widget.Switch, so a view of a switch class that does not extend it
     * would fail the type check at lookup.
     */
    @NonNull
    public final Switch pushNotificationsSwitch;

    @NonNull
    public final TextView pushNotificationsTypesTitleTextView;

    /**
     * Only bind calls this, after all thirteen lookups succeed. Eight of the looked-up parameters
     * are ConstraintLayout or TextView, so swapping two of the same type in bind's argument list
     * would compile yet attach views to the wrong fields.
     */
    private ActivityPushNotificationsBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout activitiesConstraintLayout,
            @NonNull TextView activitiesTitleTextView,
            @NonNull TextView activitiesTypeSelectedTextView,
            @NonNull ConstraintLayout bnumbersConstraintLayout,
            @NonNull TextView businessNumbersDescriptionTextView,
            @NonNull RecyclerView businessNumbersRecycleView,
            @NonNull TextView businessNumbersTitleTextView,
            @NonNull ConstraintLayout constraintLayout, @NonNull ImageButton dividingLine2,
            @NonNull ImageButton dividingLine3, @NonNull ImageView infoBlockImageView,
            @NonNull Switch pushNotificationsSwitch,
            @NonNull TextView pushNotificationsTypesTitleTextView) {
        this.rootView = rootView;
        this.activitiesConstraintLayout = activitiesConstraintLayout;
        this.activitiesTitleTextView = activitiesTitleTextView;
        this.activitiesTypeSelectedTextView = activitiesTypeSelectedTextView;
        this.bnumbersConstraintLayout = bnumbersConstraintLayout;
        this.businessNumbersDescriptionTextView = businessNumbersDescriptionTextView;
        this.businessNumbersRecycleView = businessNumbersRecycleView;
        this.businessNumbersTitleTextView = businessNumbersTitleTextView;
        this.constraintLayout = constraintLayout;
        this.dividingLine2 = dividingLine2;
        this.dividingLine3 = dividingLine3;
        this.infoBlockImageView = infoBlockImageView;
        this.pushNotificationsSwitch = pushNotificationsSwitch;
        this.pushNotificationsTypesTitleTextView = pushNotificationsTypesTitleTextView;
    }

    /**
     * Returns the view bind received, already cast to ConstraintLayout, rather than any of the
     * nested ConstraintLayout fields.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Same as inflate(inflater, null, false), so the returned tree is detached and its root's
     * layout params are not resolved against a parent.
     */
    @NonNull
    public static ActivityPushNotificationsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityPushNotificationsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // With attachToParent false, the inflater returns the layout root itself, which bind
        // needs. A parent, if given, still supplies the layout params.
        View root = inflater.inflate(R.layout.activity_push_notifications, parent, false);
        // A true value requires a non-null parent. The attach happens before bind, so a layout
        // lacking a view is already in parent when the exception is thrown.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityPushNotificationsBinding bind(@NonNull View rootView) {
        // Any missing child view leaves the block and is reported by its resource name.
        int id;
        // Example: with activities_title_textView and dividing_line3 both absent, the second check
        // breaks out and the message names only activities_title_textView; dividing_line3 is never
        // tried.
        missingId: {
            id = R.id.activities_constraintLayout;
            ConstraintLayout activitiesConstraintLayout = ViewBindings.findChildViewById(rootView, id);
            if (activitiesConstraintLayout == null) {
                break missingId;
            }

            id = R.id.activities_title_textView;
            TextView activitiesTitleTextView = ViewBindings.findChildViewById(rootView, id);
            if (activitiesTitleTextView == null) {
                break missingId;
            }

            id = R.id.activities_type_selected_textView;
            TextView activitiesTypeSelectedTextView = ViewBindings.findChildViewById(rootView, id);
            if (activitiesTypeSelectedTextView == null) {
                break missingId;
            }

            id = R.id.bnumbers_constraintLayout;
            ConstraintLayout bnumbersConstraintLayout = ViewBindings.findChildViewById(rootView, id);
            if (bnumbersConstraintLayout == null) {
                break missingId;
            }

            id = R.id.business_numbers_description_textView;
            TextView businessNumbersDescriptionTextView = ViewBindings.findChildViewById(rootView, id);
            if (businessNumbersDescriptionTextView == null) {
                break missingId;
            }

            id = R.id.business_numbers_recycleView;
            // Any RecyclerView subclass under this id is accepted, since the lookup only needs a
            // type assignable to RecyclerView.
            RecyclerView businessNumbersRecycleView = ViewBindings.findChildViewById(rootView, id);
            if (businessNumbersRecycleView == null) {
                break missingId;
            }

            id = R.id.business_numbers_title_textView;
            TextView businessNumbersTitleTextView = ViewBindings.findChildViewById(rootView, id);
            if (businessNumbersTitleTextView == null) {
                break missingId;
            }

            id = R.id.constraintLayout;
            ConstraintLayout constraintLayout = ViewBindings.findChildViewById(rootView, id);
            if (constraintLayout == null) {
                break missingId;
            }

            id = R.id.dividing_line2;
            ImageButton dividingLine2 = ViewBindings.findChildViewById(rootView, id);
            if (dividingLine2 == null) {
                break missingId;
            }

            id = R.id.dividing_line3;
            ImageButton dividingLine3 = ViewBindings.findChildViewById(rootView, id);
            if (dividingLine3 == null) {
                break missingId;
            }

            id = R.id.info_block_imageView;
            ImageView infoBlockImageView = ViewBindings.findChildViewById(rootView, id);
            if (infoBlockImageView == null) {
                break missingId;
            }

            id = R.id.push_notifications_switch;
            Switch pushNotificationsSwitch = ViewBindings.findChildViewById(rootView, id);
            if (pushNotificationsSwitch == null) {
                break missingId;
            }

            id = R.id.push_notifications_types_title_textView;
            TextView pushNotificationsTypesTitleTextView = ViewBindings.findChildViewById(rootView, id);
            if (pushNotificationsTypesTitleTextView == null) {
                break missingId;
            }

            // The cast makes a root that is not a ConstraintLayout fail here with a
            // ClassCastException, after all child lookups have passed.
            return new ActivityPushNotificationsBinding((ConstraintLayout) rootView,
                    activitiesConstraintLayout, activitiesTitleTextView, activitiesTypeSelectedTextView,
                    bnumbersConstraintLayout, businessNumbersDescriptionTextView,
                    businessNumbersRecycleView, businessNumbersTitleTextView, constraintLayout,
                    dividingLine2, dividingLine3, infoBlockImageView, pushNotificationsSwitch,
                    pushNotificationsTypesTitleTextView);
        }
        // e.g. "Missing required view with ID:
        // com.almenix.mightycall:id/push_notifications_switch" when the switch is absent.
        String missingId = rootView.getResources().getResourceName(id);
        // The exception is unchecked and undeclared, so the failure reaches whichever caller
        // inflated or bound the layout unless that caller catches NullPointerException.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
