/*
 * Declares the one method, called from the base application's onCreate, that injects an
 * ExpomELFApplication.
 */
package ch.velrerio.expomelfapp.application;

public interface ExpomELFApplication_GeneratedInjector {
  void injectExpomELFApplication(ExpomELFApplication expomELFApplication);
}
