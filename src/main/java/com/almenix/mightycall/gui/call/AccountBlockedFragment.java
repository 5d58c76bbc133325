/*
 * Shows the account-blocked screen and lets the user copy either of the two phone numbers or the
 * email on it to the clipboard by tapping it, then confirms with a crouton message. onCreateView
 * inflates the layout and keeps it in mMainView, and onActivityCreated then attaches one shared
 * click listener to all three text views. On pause the soft keyboard is hidden.
 */
package com.almenix.mightycall.gui.call;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.almenix.mightycall.R;
import com.almenix.mightycall.ui.base.BaseFragment;
import com.almenix.mightycall.util.MightyCallUtils;

public class AccountBlockedFragment extends BaseFragment {

private View mMainView;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // With a null parent, any layout params declared on the layout's root are not applied.
    mMainView = inflater.inflate(R.layout.account_blocked, null);
    return mMainView;

  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    TextView txtPhone0 = (TextView) mMainView.findViewById(R.id.textView_phone_0);
    View.OnClickListener textViewOnCLickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // This cast holds because the listener is attached only to the three TextViews below.
        TextView pickedTxtView = (TextView) v;
        CharSequence phoneValue = pickedTxtView.getText();

        // Below API 11 only the deprecated text ClipboardManager exists, so newer levels use the
        // ClipData API instead.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
          @SuppressWarnings("deprecation")
          android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
          clipboard.setText(phoneValue);
        } else {
          android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
          android.content.ClipData clip = android.content.ClipData.newPlainText("text label", phoneValue);
          clipboard.setPrimaryClip(clip);
        }

        // The copied value is the format argument of the confirmation string resource.
        MightyCallUtils.showCrouton(getActivity(), String.format(getString(R.string.activity_details_added_to_clipboard), phoneValue));
      }
    };
    txtPhone0.setOnClickListener(textViewOnCLickListener);
    ((TextView) mMainView.findViewById(R.id.textView_phone_1)).setOnClickListener(textViewOnCLickListener);
    ((TextView) mMainView.findViewById(R.id.textView_email)).setOnClickListener(textViewOnCLickListener);
  }

  @Override
  public void onPause() {
    super.onPause();
    // Hide keyboard
    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    // getView() returns mMainView, the view created in onCreateView, so its window token is the
    // one used here.
    imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
  }
}
