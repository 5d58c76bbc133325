/*
 * Callbacks from a feedback dialog: a result carrying message, selected options and details, and a
 * shown flag.
 */
package com.almenix.mightycall.ui.components.dialogs;

import java.util.ArrayList;

public interface OnFeedbackDialogListener {
    void onFeedbackDialogResult(boolean result, String message, ArrayList<String> selectedOptions, String details);

    void onFeedbackDialogShowed(boolean shown);
}
