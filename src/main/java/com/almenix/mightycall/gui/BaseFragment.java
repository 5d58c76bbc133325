/*
 * Base fragment that manages a reusable progress dialog and handles Volley errors for its
 * subclasses. showProgressDialog builds the dialog once, tints its spinner on show and clears the
 * dismissing flag. dismissProgressDialog sets that flag before dismissing, so onDismiss can tell a
 * dismissal made by code from any other. Only the other kind calls the progressDismissing hook.
 * onErrorResponse closes the dialog and reacts according to the error type.
 */
package com.almenix.mightycall.gui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.almenix.mightycall.R;
import com.almenix.mightycall.model.BadResultError;
import com.almenix.mightycall.routing.Router;
import com.almenix.mightycall.util.MightyCallUtils;

public class BaseFragment extends Fragment implements Response.ErrorListener, DialogInterface.OnDismissListener {
	private ProgressDialog mProgressDialog;
	/**
	 * True while dismissProgressDialog is closing the dialog, so onDismiss skips the
	 * progressDismissing hook.
	 */
	private boolean mProgressDismissing;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	protected ProgressDialog showProgressDialog(String message, boolean cancelable) {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(getActivity());
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(cancelable);
			mProgressDialog.setOnDismissListener(this);
		}
		// The message is updated on every call, but cancelable is fixed when the dialog is first
		// built.
		mProgressDialog.setMessage(message);

		mProgressDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			public void onShow(DialogInterface dialog) {
				//change color of spinner
				if (mProgressDialog != null) {
					ProgressBar progressBar = (ProgressBar) mProgressDialog.findViewById(android.R.id.progress);
					Drawable drawable = progressBar.getIndeterminateDrawable();
					// A fully opaque ARGB color, combined with the spinner drawable through
					// MULTIPLY to tint it.
					int progressColor = 0xFF4C75E6;
					drawable.setColorFilter(progressColor, PorterDuff.Mode.MULTIPLY);
				}
			}
		});

		mProgressDialog.show();

		mProgressDismissing = false;

		return mProgressDialog;
	}

	protected void dismissProgressDialog() {
		try {
			if (mProgressDialog != null) {
				mProgressDismissing = true;
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Reached when the dialog closed without dismissProgressDialog, such as a user cancelling
		// a cancelable dialog.
		if (!mProgressDismissing) {
			mProgressDismissing = false;
			progressDismissing();
		}
	}

	protected void progressDismissing() {

	}

	@Override
	public void onDestroy() {
		// The dialog is closed before destruction so it does not outlive the fragment.
		dismissProgressDialog();
		super.onDestroy();
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		dismissProgressDialog();
		// The dialog is always closed, but a detached fragment shows no message.
		if (getActivity() == null)
			return;
		// A missing connection shows a short notice, an auth failure logs out, BadResultError
		// shows an update-failed notice, and any other error goes to the generic network error
		// display.
		if (error instanceof NoConnectionError) {
			MightyCallUtils.showCrouton(getActivity(), getString(R.string.no_internet_connection_message));
		} else {
			if (error instanceof AuthFailureError) {
				Router.INSTANCE.logout(null);
			} else if (error instanceof BadResultError) {
				MightyCallUtils.showCrouton(getActivity(), getString(R.string.activity_details_update_error));
			} else {

				MightyCallUtils.showNetworkError(getActivity(), error);
			}
		}
	}

}
