/*
 * Base for ThemeActivity that injects its dependencies once a context is available and supplies
 * its component and ViewModel factory. Both constructors register a context-available listener
 * that calls inject, which is guarded by the injected flag so it runs once. The
 * ActivityComponentManager is created lazily with double-checked locking. onCreate fills the
 * extras of savedStateHandleHolder with the default creation extras, and onDestroy clears them.
 */
package com.almenix.mightycall.ui.settings.thememode;

import managers.ActivityComponentManager;
import managers.GotItClickListener;

import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import base.ActivityRef;

import components.GeneratedComponentManager;

import contextaware.OnContextAvailableListener;

import viewmodels.HiltViewModelFactory;

public abstract class Hilt_ThemeActivity extends ActivityRef implements GeneratedComponentManager {

    /**
     * Volatile so that the unlocked first null check in componentManagerInternal sees a fully
     * built manager.
     */
    private volatile ActivityComponentManager componentManager;
    private GotItClickListener savedStateHandleHolder;
    private final Object componentManagerLock;
    /**
     * Stops a second injection if the context-available callback fires again.
     */
    private boolean injected;

    public Hilt_ThemeActivity() {
        componentManagerLock = new Object();
        injected = false;

        _initHiltInternal();
    }

    public Hilt_ThemeActivity(int contentLayoutId) {
        super(contentLayoutId);
        componentManagerLock = new Object();
        injected = false;

        _initHiltInternal();
    }

    private void _initHiltInternal() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                Hilt_ThemeActivity.this.inject();
            }
        });
    }

    private void initSavedStateHandleHolder() {
        // The holder is fetched only when the application implements GeneratedComponentManager, so
        // it may stay null; extras already present are kept.
        if (getApplication() instanceof GeneratedComponentManager) {
            savedStateHandleHolder = componentManagerInternal().getSavedStateHandleHolder();
            if (savedStateHandleHolder.extras == null) {
                savedStateHandleHolder.extras = getDefaultViewModelCreationExtras();
            }
        }
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Wraps the default factory so that ViewModels are created through HiltViewModelFactory.
        return HiltViewModelFactory.create(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSavedStateHandleHolder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (savedStateHandleHolder != null) {
            savedStateHandleHolder.extras = null;
        }
    }

    @Override
    public final Object generatedComponent() {
        return componentManagerInternal().generatedComponent();
    }

    /**
     * componentManagerInternal calls this at most once, under the lock.
     */
    public ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    public final ActivityComponentManager componentManagerInternal() {
        if (componentManager == null) {
            synchronized (componentManagerLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    public GeneratedComponentManager componentManager() {
        return componentManagerInternal();
    }

    public void inject() {
        // The casts require this object to be a ThemeActivity and the component to implement
        // ThemeActivity_GeneratedInjector.
        if (!injected) {
            injected = true;
            ((ThemeActivity_GeneratedInjector) generatedComponent()).injectThemeActivity((ThemeActivity) this);
        }
    }
}
