/*
 * Routes scroll changes from a view to one of two fragment handlers chosen by kind. Kind 0 casts
 * the stored fragment to ABContactsFragment and calls updateFabVisibility; any other value casts
 * it to MCContactsFragment and calls onContactsScrolled. The kind and the fragment given to the
 * constructor must match, or the cast fails on the first scroll.
 */
package com.almenix.mightycall.ui.contacts;

import android.view.View;

import com.almenix.mightycall.ui.base.BaseFragment;

public final class ContactsScrollRouter implements View.OnScrollChangeListener {
    public final int kind;
    public final BaseFragment fragment;

    public ContactsScrollRouter(BaseFragment baseFragment, int kind) {
        this.kind = kind;
        this.fragment = baseFragment;
    }

    @Override
    public final void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        switch (this.kind) {
            case 0:
                ABContactsFragment.updateFabVisibility((ABContactsFragment) fragment, view, scrollX, scrollY, oldScrollX, oldScrollY);
                return;
            default:
                MCContactsFragment.onContactsScrolled((MCContactsFragment) fragment, view, scrollX, scrollY, oldScrollX, oldScrollY);
                return;
        }
    }
}
