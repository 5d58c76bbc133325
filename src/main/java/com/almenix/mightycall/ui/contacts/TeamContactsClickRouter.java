/*
 * Dispatches a dialog click to one of two handlers chosen by the given kind, and each path reads
 * the three untyped fields differently. Kind 0 treats them as a TeamContactsFragment, an
 * ArrayAdapter and a NativeContact and calls TeamContactsFragment.onCallChoiceSelected. Any other
 * kind treats them as an InputMethodManager, an EditText and an OnMixMethodDialogListener and
 * calls MixMethodDialog.Companion.onInputDialogClick.
 */
package com.almenix.mightycall.ui.contacts;

import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import com.almenix.mightycall.models.types.NativeContact;
import com.almenix.mightycall.ui.components.dialogs.MixMethodDialog;
import com.almenix.mightycall.ui.components.dialogs.OnMixMethodDialogListener;

public final class TeamContactsClickRouter implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object owner;
    public final Object view;
    public final Object payload;

    /**
     * Callers must pass objects of the types their kind expects; a mismatch shows up only as a
     * ClassCastException when the dialog is clicked.
     */
    public TeamContactsClickRouter(Object owner, Object view, Object payload, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.view = view;
        this.payload = payload;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.kind) {
            case 0:
                ArrayAdapter arrayAdapter = (ArrayAdapter) this.view;
                NativeContact nativeContact = (NativeContact) this.payload;
                TeamContactsFragment.onCallChoiceSelected((TeamContactsFragment) this.owner, arrayAdapter, nativeContact, dialogInterface, which);
                return;
            default:
                InputMethodManager inputMethodManager = (InputMethodManager) this.owner;
                EditText editText = (EditText) this.view;
                OnMixMethodDialogListener onMixMethodDialogListener = (OnMixMethodDialogListener) this.payload;
                MixMethodDialog.Companion.onInputDialogClick(inputMethodManager, editText, onMixMethodDialogListener, dialogInterface, which);
                return;
        }
    }
}
