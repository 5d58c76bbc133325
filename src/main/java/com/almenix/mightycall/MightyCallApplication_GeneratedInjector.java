/*
 * Declares one method that injects an application instance; SingletonC implements it.
 */
package com.almenix.mightycall;

public interface MightyCallApplication_GeneratedInjector {
  void injectMightyCallApplication(MightyCallApplication mightyCallApplication);
}
