/*
 * A stateless click listener that forwards every click, with its view, to onSupportClick.
 */
package com.almenix.mightycall.ui.compose.components.inputs;

import android.view.View;

public final class InputMessageClickListener implements android.view.View.OnClickListener {

    @Override
    public final void onClick(View view) {
        InputMessageKt$InputMessage$1$1$4$1$1.onSupportClick(view);
    }
}
