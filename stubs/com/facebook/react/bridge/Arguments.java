// Stand-in for React Native's host (not run here): makes the maps and arrays passed to JS.
package com.facebook.react.bridge;

public final class Arguments {
  private Arguments() {
  }

  public static WritableMap createMap() {
    // React Native gives a WritableNativeMap here.
    return new JavaOnlyMap();
  }

  public static WritableArray createArray() {
    return new JavaOnlyArray();
  }
}
