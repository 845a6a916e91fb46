// Stand-in for React Native's build flags (the React Native host is not run here). This is a debug
// build.
package com.facebook.react.common.build;

public final class ReactBuildConfig {
  /**
   * Fixed true here; React Native sets it from its own build.
   */
  public static final boolean DEBUG = true;
  public static final boolean IS_INTERNAL_BUILD = false;

  private ReactBuildConfig() {
  }
}
