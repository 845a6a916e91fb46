// Stand-in for React Native's host (not run here): the package interface through which the host
// asks for native modules and view managers.
package com.facebook.react;

import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

public interface ReactPackage {
  /**
   * Raw List here; React Native types it List<NativeModule>.
   */
  List createNativeModules(ReactApplicationContext reactContext);

  List createViewManagers(ReactApplicationContext reactContext);
}
