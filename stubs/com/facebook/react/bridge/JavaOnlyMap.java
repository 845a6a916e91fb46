// Stand-in for React Native's host (not run here): the one map class, over a Java map in
// insertion order, that serves as ReadableMap and WritableMap.
package com.facebook.react.bridge;

import java.util.LinkedHashMap;

/**
 * Itself a LinkedHashMap, unlike React Native's JavaOnlyMap, which wraps a backing map.
 */
public class JavaOnlyMap extends LinkedHashMap<String, Object> implements WritableMap {
  @Override
  public ReadableMap getMap(String name) {
    return (ReadableMap) get(name);
  }

  @Override
  public String getString(String name) {
    return (String) get(name);
  }

  @Override
  public int getInt(String name) {
    return ((Number) get(name)).intValue();
  }

  @Override
  public double getDouble(String name) {
    return ((Number) get(name)).doubleValue();
  }

  @Override
  public void putString(String key, String value) {
    put(key, value);
  }

  @Override
  public void putDouble(String key, double value) {
    put(key, value);
  }

  @Override
  public void putBoolean(String key, boolean value) {
    put(key, value);
  }

  @Override
  public void putArray(String key, WritableArray value) {
    put(key, value);
  }
}
