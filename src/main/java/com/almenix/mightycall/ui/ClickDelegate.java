/*
 * Holds no state apart from kind, and routes each click to one static handler that receives only
 * the clicked view.
 */
package com.almenix.mightycall.ui;

import android.view.View;

import com.almenix.mightycall.ui.components.BottomSheetComp;
import com.almenix.mightycall.ui.dev.DeveloperActivity;

public final class ClickDelegate implements View.OnClickListener {
    public final int kind;

    public ClickDelegate(int i) {
        this.kind = i;
    }

    @Override
    public final void onClick(View view) {
        // Kind 0 goes to the dialpad handler, 1 to the bottom sheet's empty-click handler and 2 to
        // the developer ANR handler. Any other value, such as 3 or -1, reaches the URL-resolve
        // handler.
        switch (this.kind) {
            case 0:
                MainActivity.onOpenDialpadClicked(view);
                return;
            case 1:
                BottomSheetComp.onEmptyClick(view);
                return;
            case 2:
                DeveloperActivity.onForceAnrClicked(view);
                return;
            default:
                DeveloperActivity.onResolveUrlClicked(view);
                return;
        }
    }
}
