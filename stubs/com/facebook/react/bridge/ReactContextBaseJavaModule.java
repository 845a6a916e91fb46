// Stand-in for React Native's host (not run here): the base class of native modules.
package com.facebook.react.bridge;

import java.util.Map;

public abstract class ReactContextBaseJavaModule {
  private final ReactApplicationContext reactContext;

  public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
    this.reactContext = reactContext;
  }

  protected final ReactApplicationContext getReactApplicationContext() {
    // May return null here; React Native asserts that the context is set.
    return reactContext;
  }

  public abstract String getName();

  /** The constants exported to JS; none by default. */
  public Map<String, Object> getConstants() {
    return null;
  }

  /** Called when the React instance is torn down. */
  public void invalidate() {
  }
}
