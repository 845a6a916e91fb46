// Stand-in for React Native's host (not run here): a map sent to JS.
package com.facebook.react.bridge;

public interface WritableMap extends ReadableMap {
  void putString(String key, String value);

  void putDouble(String key, double value);

  void putBoolean(String key, boolean value);

  void putArray(String key, WritableArray value);
}
