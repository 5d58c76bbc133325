/*
 * Forwards each observed value to a handler picked by kind. For the screen handlers the value is
 * cast to a VolleyError or a String; otherwise it is passed on untouched.
 */
package com.almenix.mightycall.ui;

import W.n0_2;

import androidx.lifecycle.Observer;

import com.android.volley.VolleyError;
import com.almenix.mightycall.ui.problem.ProblemActivity;
import com.almenix.mightycall.ui.settings.ProfileActivity;

public final class ChangeObserver implements Observer {
    public final int kind;
    public final Object target;

    public ChangeObserver(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onChanged(Object obj) {
        switch (this.kind) {
            case 0:
                MainActivity.onVolleyErrorChanged((MainActivity) this.target, (VolleyError) obj);
                return;
            case 1:
                ProblemActivity.showDebugDialog((ProblemActivity) this.target, (String) obj);
                return;
            case 2:
                ProfileActivity.onVolleyError((ProfileActivity) this.target, (VolleyError) obj);
                return;
            // The fallback case relays the value as-is into the target's setValue, with no cast on
            // the value itself.
            default:
                ((n0_2) this.target).setValue(obj);
                return;
        }
    }
}
