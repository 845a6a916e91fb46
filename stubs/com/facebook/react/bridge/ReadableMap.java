// Stand-in for React Native's host (not run here): a map received from JS.
package com.facebook.react.bridge;

public interface ReadableMap {
  ReadableMap getMap(String name);

  /** Null when the key is absent. */
  String getString(String name);

  int getInt(String name);

  double getDouble(String name);
}
