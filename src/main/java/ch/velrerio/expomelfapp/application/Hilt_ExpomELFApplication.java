/*
 * Base class that ExpomELFApplication extends. It owns the application's root component through an
 * ApplicationComponentManager and injects the application in onCreate. The supplier builds
 * SingletonC with this application as its context, and generatedComponent() returns the component
 * held by the manager. Injection runs before super.onCreate, so injected members are ready before
 * the Application.onCreate logic runs.
 */
package ch.velrerio.expomelfapp.application;

import android.app.Application;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

abstract class Hilt_ExpomELFApplication extends Application implements GeneratedComponentManagerHolder {
  /**
   * The initializer only stores the supplier; the component is built on the manager's first
   * request for it.
   */
  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
    @Override
    public Object get() {
      return DaggerExpomELFApplication_HiltComponents_SingletonC.builder()
          .applicationContextModule(new ApplicationContextModule(Hilt_ExpomELFApplication.this))
          .build();
    }
  });

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public void onCreate() {
    ((ExpomELFApplication_GeneratedInjector) generatedComponent()).injectExpomELFApplication(UnsafeCasts.<ExpomELFApplication>unsafeCast(this));
    // The cast before this call holds because SingletonC implements
    // ExpomELFApplication_GeneratedInjector.
    super.onCreate();
  }

  @Override
  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }
}
