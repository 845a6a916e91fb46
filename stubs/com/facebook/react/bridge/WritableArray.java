// Stand-in for React Native's host (not run here): an array sent to JS.
package com.facebook.react.bridge;

public interface WritableArray {
  void pushInt(int value);

  void pushMap(ReadableMap value);
}
