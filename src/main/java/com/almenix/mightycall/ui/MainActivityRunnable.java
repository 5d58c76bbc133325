/*
 * Wraps deferred work for a MainActivity instance. Kind 0 runs the deferred part of creation and
 * any other kind runs the journal onboarding, on whatever thread executes run().
 */
package com.almenix.mightycall.ui;

public final class MainActivityRunnable implements Runnable {
    public final int kind;
    public final MainActivity activity;

    public MainActivityRunnable(MainActivity mainActivity, int i) {
        this.kind = i;
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                MainActivity.onCreateDeferred(this.activity);
                return;
            default:
                MainActivity.runJournalOnboarding(this.activity);
                return;
        }
    }
}
