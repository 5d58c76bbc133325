/*
 * Wraps the inflated login layout and gives typed access to its email and password fields, login
 * and sign-up controls, progress indicator, and a card with its own title, text, and open and
 * close buttons. Both inflate overloads end in bind. bind looks up fifteen children by id under a
 * ConstraintLayout root and passes them to the private constructor, so every instance has all
 * references set. A missing child stops bind at the first gap with a NullPointerException that
 * names that id.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.almenix.mightycall.R;

/** A view binding for the {@code login.xml} layout file. */
public final class LoginBinding implements ViewBinding {
    /**
     * The root is private and exposed by getRoot typed as ConstraintLayout.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final CardView cvWrongApp;

    @NonNull
    public final ImageButton ibWrongAppClose;

    @NonNull
    public final ImageButton ibWrongAppOpen;

    @NonNull
    public final ProgressBar loadingView;

    @NonNull
    public final LinearLayout loginButtonContainer;

    /**
     * Both edit fields are AppCompatEditText, so the layout must declare that class or a subclass
     * at these ids. A plain EditText there fails with ClassCastException in bind when the lookup
     * result is assigned.
     */
    @NonNull
    public final AppCompatEditText loginEmailEdit;

    @NonNull
    public final TextView loginForgotPasswordButton;

    @NonNull
    public final LinearLayout loginInputLayout;

    @NonNull
    public final Button loginLoginButton;

    @NonNull
    public final ImageView loginLogo;

    @NonNull
    public final AppCompatEditText loginPasswordEdit;

    /**
     * Typed as plain View, so the lookup accepts any view class at this id, and callers get only
     * View methods without a cast.
     */
    @NonNull
    public final View loginView;

    @NonNull
    public final TextView signUp;

    @NonNull
    public final TextView tvWrongAppText;

    @NonNull
    public final TextView tvWrongAppTitle;

    /**
     * Private; bind calls it only after all fifteen lookups succeed.
     */
    private LoginBinding(@NonNull ConstraintLayout rootView, @NonNull CardView cvWrongApp,
            @NonNull ImageButton ibWrongAppClose, @NonNull ImageButton ibWrongAppOpen,
            @NonNull ProgressBar loadingView, @NonNull LinearLayout loginButtonContainer,
            @NonNull AppCompatEditText loginEmailEdit, @NonNull TextView loginForgotPasswordButton,
            @NonNull LinearLayout loginInputLayout, @NonNull Button loginLoginButton,
            @NonNull ImageView loginLogo, @NonNull AppCompatEditText loginPasswordEdit,
            @NonNull View loginView, @NonNull TextView signUp, @NonNull TextView tvWrongAppText,
            @NonNull TextView tvWrongAppTitle) {
        this.rootView = rootView;
        this.cvWrongApp = cvWrongApp;
        this.ibWrongAppClose = ibWrongAppClose;
        this.ibWrongAppOpen = ibWrongAppOpen;
        this.loadingView = loadingView;
        this.loginButtonContainer = loginButtonContainer;
        this.loginEmailEdit = loginEmailEdit;
        this.loginForgotPasswordButton = loginForgotPasswordButton;
        this.loginInputLayout = loginInputLayout;
        this.loginLoginButton = loginLoginButton;
        this.loginLogo = loginLogo;
        this.loginPasswordEdit = loginPasswordEdit;
        this.loginView = loginView;
        this.signUp = signUp;
        this.tvWrongAppText = tvWrongAppText;
        this.tvWrongAppTitle = tvWrongAppTitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LoginBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Attaching is always false in this call. The parent, if any, only shapes the root's
        // layout parameters, and attaching below keeps the returned view the login root rather
        // than the parent.
        View root = inflater.inflate(R.layout.login, parent, false);
        // A true attachToParent needs a non-null parent, because otherwise addView throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LoginBinding bind(@NonNull View rootView) {
        // Looks up each required child view; the id of the first missing one is reported.
        int id;
        // Each lookup stores its id first, so a break leaves id naming the view that was not
        // found. For example, if cvWrongApp is present but ibWrongAppClose is absent, id is
        // R.id.ibWrongAppClose and no later lookup runs.
        missingId: {
            // findChildViewById skips rootView itself, so none of these ids can be the root's own
            // id.
            id = R.id.cvWrongApp;
            CardView cvWrongApp = ViewBindings.findChildViewById(rootView, id);
            if (cvWrongApp == null) {
                break missingId;
            }

            id = R.id.ibWrongAppClose;
            ImageButton ibWrongAppClose = ViewBindings.findChildViewById(rootView, id);
            if (ibWrongAppClose == null) {
                break missingId;
            }

            id = R.id.ibWrongAppOpen;
            ImageButton ibWrongAppOpen = ViewBindings.findChildViewById(rootView, id);
            if (ibWrongAppOpen == null) {
                break missingId;
            }

            id = R.id.loadingView;
            ProgressBar loadingView = ViewBindings.findChildViewById(rootView, id);
            if (loadingView == null) {
                break missingId;
            }

            id = R.id.loginButtonContainer;
            LinearLayout loginButtonContainer = ViewBindings.findChildViewById(rootView, id);
            if (loginButtonContainer == null) {
                break missingId;
            }

            id = R.id.loginEmailEdit;
            AppCompatEditText loginEmailEdit = ViewBindings.findChildViewById(rootView, id);
            if (loginEmailEdit == null) {
                break missingId;
            }

            id = R.id.loginForgotPasswordButton;
            TextView loginForgotPasswordButton = ViewBindings.findChildViewById(rootView, id);
            if (loginForgotPasswordButton == null) {
                break missingId;
            }

            id = R.id.loginInputLayout;
            LinearLayout loginInputLayout = ViewBindings.findChildViewById(rootView, id);
            if (loginInputLayout == null) {
                break missingId;
            }

            id = R.id.loginLoginButton;
            Button loginLoginButton = ViewBindings.findChildViewById(rootView, id);
            if (loginLoginButton == null) {
                break missingId;
            }

            id = R.id.loginLogo;
            ImageView loginLogo = ViewBindings.findChildViewById(rootView, id);
            if (loginLogo == null) {
                break missingId;
            }

            id = R.id.loginPasswordEdit;
            AppCompatEditText loginPasswordEdit = ViewBindings.findChildViewById(rootView, id);
            if (loginPasswordEdit == null) {
                break missingId;
            }

            id = R.id.loginView;
            View loginView = ViewBindings.findChildViewById(rootView, id);
            if (loginView == null) {
                break missingId;
            }

            id = R.id.signUp;
            TextView signUp = ViewBindings.findChildViewById(rootView, id);
            if (signUp == null) {
                break missingId;
            }

            id = R.id.tvWrongAppText;
            TextView tvWrongAppText = ViewBindings.findChildViewById(rootView, id);
            if (tvWrongAppText == null) {
                break missingId;
            }

            id = R.id.tvWrongAppTitle;
            TextView tvWrongAppTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvWrongAppTitle == null) {
                break missingId;
            }

            // The root is cast to ConstraintLayout only after all lookups. A root of another class
            // gives ClassCastException, not the missing-view message.
            return new LoginBinding((ConstraintLayout) rootView, cvWrongApp, ibWrongAppClose,
                    ibWrongAppOpen, loadingView, loginButtonContainer, loginEmailEdit,
                    loginForgotPasswordButton, loginInputLayout, loginLoginButton, loginLogo,
                    loginPasswordEdit, loginView, signUp, tvWrongAppText, tvWrongAppTitle);
        }
        // getResourceName yields the package:id/entry form, so the message ends with the layout
        // id, for example :id/ibWrongAppClose.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
