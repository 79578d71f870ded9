package com.caldador;

/**
 * Hilt-generated member-injection entry point; the app's component implements it to fill
 * MainActivity's injected fields.
 */
public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
