/*
 * Base activity that wires dependency injection into the settings screen. Injection runs once,
 * from a context-available listener registered by either constructor, through a lazily built
 * component holder. On create it fetches a saved-state holder and fills in the default view model
 * creation extras if they are missing; on destroy it clears them. View models come from a factory
 * that wraps the default one.
 */
package com.almenix.mightycall.ui.settings;

import components.ActivityComponents;
import components.SavedStateHolder;

import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import base.ActivityRef;

import context.ContextAvailableListener;

import generated.ComponentSource;

import viewmodels.ViewModelFactories;

public abstract class Hilt_SettingsActivity extends ActivityRef implements ComponentSource {
    /**
     * Volatile so the unlocked null check in activityComponentManager sees a fully built instance.
     */
    private volatile ActivityComponents componentManager;
    private final Object componentManagerLock = new Object();
    /**
     * Guards inject so repeated context-available callbacks inject only once.
     */
    private boolean injected = false;
    private SavedStateHolder savedStateHandleHolder;

    public Hilt_SettingsActivity() {
        _initHiltInternal();
    }

    public Hilt_SettingsActivity(int contentLayoutId) {
        super(contentLayoutId);
        _initHiltInternal();
    }

    /**
     * The listener defers injection until the activity reports a context, rather than running it
     * inside the constructor.
     */
    private void _initHiltInternal() {
        addOnContextAvailableListener(new ContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                Hilt_SettingsActivity.this.inject();
            }
        });
    }

    private void initSavedStateHandleHolder() {
        // Only when the application is itself a component source; otherwise the holder stays null
        // and onDestroy skips clearing.
        if (getApplication() instanceof ComponentSource) {
            this.savedStateHandleHolder = activityComponentManager().savedStateHolder();
            // Extras are filled only if absent, so a holder that already carries extras keeps
            // them.
            if (this.savedStateHandleHolder.extras == null) {
                this.savedStateHandleHolder.extras = getDefaultViewModelCreationExtras();
            }
        }
    }

    public ComponentSource componentManager() {
        return activityComponentManager();
    }

    public final ActivityComponents activityComponentManager() {
        // Double-checked locking: the outer check skips the lock once the holder is built, and the
        // inner one stops two threads from each creating one.
        if (this.componentManager == null) {
            synchronized (this.componentManagerLock) {
                try {
                    if (this.componentManager == null) {
                        this.componentManager = createComponentManager();
                    }
                } catch (Throwable th) {
                    throw th;
                }
            }
        }
        return this.componentManager;
    }

    public ActivityComponents createComponentManager() {
        return new ActivityComponents(this);
    }

    @Override
    public final Object generatedComponent() {
        return activityComponentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return ViewModelFactories.forActivity(this, super.getDefaultViewModelProviderFactory());
    }

    /**
     * The flag is set before the injector call, so a later call returns early even if the first
     * injection threw; the cast means only a SettingsActivity can be injected.
     */
    public void inject() {
        if (!this.injected) {
            this.injected = true;
            ((SettingsActivity_GeneratedInjector) generatedComponent()).injectSettingsActivity((SettingsActivity) this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first, so the holder is set up after the base activity's own
        // creation work.
        super.onCreate(savedInstanceState);
        initSavedStateHandleHolder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Read into a local before the null check; it is null when the application was not a
        // component source.
        SavedStateHolder holder = this.savedStateHandleHolder;
        if (holder != null) {
            holder.extras = null;
        }
    }
}
