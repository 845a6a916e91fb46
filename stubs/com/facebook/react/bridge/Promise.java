// Stand-in for React Native's host (not run here): the JS promise that a module method settles.
package com.facebook.react.bridge;

public interface Promise {
  void resolve(Object value);

  /**
   * React Native's Promise also has reject overloads taking a Throwable.
   */
  void reject(String code, String message);
}
