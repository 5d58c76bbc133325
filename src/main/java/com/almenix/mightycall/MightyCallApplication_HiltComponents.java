/*
 * Declares the Hilt component tree as abstract classes, each pairing a component interface with a
 * nested Builder. Control moves down through builder accessors: SingletonC gives the retained and
 * service builders, ActivityRetainedC the activity builder, ActivityC the fragment, view and
 * view-model builders, and FragmentC the view-with-fragment builder. Each builder takes the object
 * its component is tied to, then build() returns that component. The BuilderModule interfaces at
 * the end map each nested Builder to the generic builder type that the parent accessors return.
 */
package com.almenix.mightycall;

import builders.ActivityComponentBuilder;
import builders.ActivityRetainedComponentBuilder;
import builders.FragmentComponentBuilder;
import builders.ServiceComponentBuilder;
import builders.ViewComponentBuilder;
import builders.ViewModelComponentBuilder;
import builders.ViewWithFragmentComponentBuilder;

import hilt.ActivityRetainedLifecycle;
import hilt.ViewModelLifecycle;

import internal.GeneratedComponent;

import lifecycle.DefaultViewModelFactories;
import lifecycle.ViewModelFactories;

import managers.ActivityRetainedComponentManager;
import managers.SavedStateHandleHolder;
import managers.SingletonComponentManager;

import android.app.Activity;
import android.app.Service;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;

import com.almenix.mightycall.ui.MainActivity_GeneratedInjector;
import com.almenix.mightycall.ui.account.AccountActivity_GeneratedInjector;
import com.almenix.mightycall.ui.settings.SettingsActivity_GeneratedInjector;
import com.almenix.mightycall.ui.settings.thememode.ThemeActivity_GeneratedInjector;

import java.util.Map;
import java.util.Set;

import components.ActivityComponent;
import components.ActivityRetainedComponent;
import components.FragmentComponent;
import components.ServiceComponent;
import components.ViewComponent;
import components.ViewModelComponent;
import components.ViewWithFragmentComponent;

public final class MightyCallApplication_HiltComponents {
  /**
   * The private constructor keeps this class a namespace for the nested types only.
   */
  private MightyCallApplication_HiltComponents() {
  }

  /**
   * Comes from FragmentC.viewWithFragmentComponentBuilder with a View, so unlike ViewC it sits
   * under a fragment component.
   */
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent, GeneratedComponent {
    public interface Builder extends ViewWithFragmentComponentBuilder {
      ViewWithFragmentComponent build();

      ViewWithFragmentComponentBuilder view(View view);
    }
  }

  /**
   * Comes from ActivityC.fragmentComponentBuilder with a Fragment; like ActivityC it exposes
   * getHiltInternalFactoryFactory, and it is the only source of ViewWithFragmentC builders.
   */
  public abstract static class FragmentC implements FragmentComponent, GeneratedComponent {
    public interface Builder extends FragmentComponentBuilder {
      FragmentComponent build();

      FragmentComponentBuilder fragment(Fragment fragment);
    }

    public abstract DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory();

    public abstract ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder();
  }

  /**
   * Comes from ActivityC.viewComponentBuilder with a View, so it hangs directly off the activity
   * component.
   */
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    public interface Builder extends ViewComponentBuilder {
      ViewComponent build();

      ViewComponentBuilder view(View view);
    }
  }

  /**
   * Comes from ActivityC.getViewModelComponentBuilder; its builder takes both a SavedStateHandle
   * and a ViewModelLifecycle before build().
   */
  public abstract static class ViewModelC implements ViewModelComponent, ViewModelFactories.ViewModelEntryPoint, GeneratedComponent {
    public interface Builder extends ViewModelComponentBuilder {
      @Override
      ViewModelComponent build();

      @Override
      ViewModelComponentBuilder savedStateHandle(SavedStateHandle handle);

      @Override
      ViewModelComponentBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle);
    }

    /**
     * Both maps fulfil ViewModelFactories.ViewModelEntryPoint; the raw Map type leaves their key
     * and value types unchecked here.
     */
    @Override
    public abstract Map getHiltViewModelMap();

    @Override
    public abstract Map getHiltViewModelAssistedMap();
  }

  /**
   * Implements four activity injector interfaces, so this one component injects the main, account,
   * settings and theme activities; it comes from ActivityRetainedC.activityComponentBuilder with
   * an Activity.
   */
  public abstract static class ActivityC implements ActivityComponent, DefaultViewModelFactories.ActivityEntryPoint, GeneratedComponent, MainActivity_GeneratedInjector, AccountActivity_GeneratedInjector, SettingsActivity_GeneratedInjector, ThemeActivity_GeneratedInjector {
    public interface Builder extends ActivityComponentBuilder {
      @Override
      ActivityComponent build();

      @Override
      ActivityComponentBuilder activity(Activity activity);
    }

    @Override
    public abstract DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory();

    public abstract ViewModelComponentBuilder getViewModelComponentBuilder();

    public abstract Map getViewModelKeys();

    public abstract FragmentComponentBuilder fragmentComponentBuilder();

    public abstract ViewComponentBuilder viewComponentBuilder();
  }

  /**
   * Sits between SingletonC and ActivityC; its builder takes a SavedStateHandleHolder, and the two
   * entry-point interfaces let the manager classes reach its activity builder and its
   * ActivityRetainedLifecycle.
   */
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent, ActivityRetainedComponentManager.ActivityRetainedEntryPoint, SingletonComponentManager.ActivityRetainedLifecycleEntryPoint, GeneratedComponent {
    public interface Builder extends ActivityRetainedComponentBuilder {
      @Override
      ActivityRetainedComponent build();

      @Override
      ActivityRetainedComponentBuilder savedStateHandleHolder(SavedStateHandleHolder holder);
    }

    @Override
    public abstract ActivityComponentBuilder activityComponentBuilder();

    @Override
    public abstract ActivityRetainedLifecycle getActivityRetainedLifecycle();
  }

  /**
   * Comes from SingletonC.serviceComponentBuilder with a Service and exposes no child builders.
   */
  public abstract static class ServiceC implements ServiceComponent, GeneratedComponent {
    public interface Builder extends ServiceComponentBuilder {
      ServiceComponent build();

      ServiceComponentBuilder service(Service service);
    }
  }

  /**
   * Root of the tree: Hilt_MightyCallApplication builds it and casts it to
   * MightyCallApplication_GeneratedInjector, which this class implements.
   */
  public abstract static class SingletonC implements MightyCallApplication_GeneratedInjector, SingletonComponentManager.SingletonEntryPoint, GeneratedComponent {
    public abstract Set getDisableFragmentGetContextFix();

    @Override
    public abstract ActivityRetainedComponentBuilder retainedComponentBuilder();

    public abstract ServiceComponentBuilder serviceComponentBuilder();
  }

  /**
   * Each of the seven BuilderModule interfaces binds one nested Builder to its generic builder
   * type, covering every component except SingletonC.
   */
  public interface ViewWithFragmentCBuilderModule {
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  public interface FragmentCBuilderModule {
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  public interface ViewCBuilderModule {
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  public interface ViewModelCBuilderModule {
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  public interface ActivityCBuilderModule {
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  public interface ActivityRetainedCBuilderModule {
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  public interface ServiceCBuilderModule {
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }
}
