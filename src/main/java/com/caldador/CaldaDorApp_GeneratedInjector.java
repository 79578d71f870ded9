package com.caldador;

public interface CaldaDorApp_GeneratedInjector {
  /**
   * Called once when the application starts, before injected fields on CaldaDorApp are used.
   */
  void injectCaldaDorApp(CaldaDorApp caldaDorApp);
}
