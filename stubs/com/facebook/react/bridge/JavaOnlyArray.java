// Stand-in for React Native's host (not run here): the one array class, over a Java list.
package com.facebook.react.bridge;

import java.util.ArrayList;

/**
 * Itself a list, unlike React Native's, which wraps one.
 */
public class JavaOnlyArray extends ArrayList<Object> implements WritableArray {
  @Override
  public void pushInt(int value) {
    add(value);
  }

  @Override
  public void pushMap(ReadableMap value) {
    add(value);
  }
}
