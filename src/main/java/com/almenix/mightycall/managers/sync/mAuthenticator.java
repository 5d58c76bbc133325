package com.almenix.mightycall.managers.sync;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Account authenticator that refuses to add accounts and tells the user where to manage them;
 * the other operations are not implemented.
 */
public class mAuthenticator extends AbstractAccountAuthenticator {

    /**
     * Handler used to display a Toast message for addAccount()
     */
    private final Handler handler;
    /**
     * Kept for the toast; the same context is also passed to the superclass.
     */
    private final Context context;

    public mAuthenticator(Context context) {
        super(context);
        // Bound to the main looper so the toast in addAccount can be shown whichever thread calls
        // it.
        this.handler = new Handler(Looper.getMainLooper());
        this.context = context;
    }

    /**
     * Always refuses, so no account is created whatever type, token type or features are
     * requested.
     */
    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) {
        // Adding an account here is not allowed; tell the user where to manage it.
        String msg = "Manage your account in Callvane app";

        // Returning an error bundle instead of an intent makes AccountManager report the add as
        // failed, with msg as its message.
        Bundle reply = new Bundle();
        reply.putInt(AccountManager.KEY_ERROR_CODE, 1);
        reply.putString(AccountManager.KEY_ERROR_MESSAGE, msg);

        // Show the toast on the main thread.
        handler.post(() -> Toast.makeText(context, msg, Toast.LENGTH_SHORT).show());

        return reply;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse r, String s) {
        // Returning null indicates that this method is not implemented.
        return null;
    }

    @Override
    public String getAuthTokenLabel(String s) {
        // Returning null indicates that this method is not implemented.
        return null;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse r, Account account, Bundle options) {
        // Returning null indicates that this method is not implemented.
        return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse r, Account account, String s, Bundle b) {
        // Returning null indicates that this method is not implemented.
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse r, Account account, String s, Bundle b) {
        // Returning null indicates that this method is not implemented.
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse r, Account account, String[] strings) {
        // Returning null indicates that this method is not implemented.
        return null;
    }
}
