/*
 * Base class for the OPSQLite native module. Subclasses provide a constant map and two blocking
 * synchronous methods, install and moveAssetsDatabase, which JavaScript calls and waits on for a
 * boolean. getConstants is final and returns the subclass's map. In debug or internal builds, it
 * first checks that the map's keys exactly match the five declared path names.
 */
package com.op.sqlite;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.common.build.ReactBuildConfig;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class NativeOPSQLiteSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "OPSQLite";

  public NativeOPSQLiteSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }


  /**
   * Called by getConstants on every request, so any subclass map is subject to the key check in
   * debug builds.
   */
  protected abstract Map<String, Object> getTypedExportedConstants();

  @Override
  public final Map<String, Object> getConstants() {
    final Map<String, Object> constants = getTypedExportedConstants();
    // In a debug or internal build, the returned keys must match the five path names exactly.
    if (ReactBuildConfig.DEBUG || ReactBuildConfig.IS_INTERNAL_BUILD) {
      Set<String> obligatoryFlowConstants = new HashSet<>(Arrays.asList(new String[] { "ANDROID_DATABASE_PATH", "ANDROID_EXTERNAL_FILES_PATH", "ANDROID_FILES_PATH", "IOS_DOCUMENT_PATH", "IOS_LIBRARY_PATH" }));
      Set<String> optionalFlowConstants = new HashSet<>();
      // For example, a map holding the five path names plus FOO still holds {FOO} after both
      // removals, so the check throws.
      Set<String> undeclaredConstants = new HashSet<>(constants.keySet());
      // Any key left after removing the declared names is undeclared and throws;
      // optionalFlowConstants is empty, so the next removal changes nothing.
      undeclaredConstants.removeAll(obligatoryFlowConstants);
      undeclaredConstants.removeAll(optionalFlowConstants);
      if (!undeclaredConstants.isEmpty()) {
        throw new IllegalStateException(String.format("Native Module Flow doesn't declare constants: %s", undeclaredConstants));
      }
      // Removing the returned keys leaves the names that were never supplied. For example, a map
      // missing IOS_LIBRARY_PATH leaves {IOS_LIBRARY_PATH}, and the check throws.
      obligatoryFlowConstants.removeAll(constants.keySet());
      if (!obligatoryFlowConstants.isEmpty()) {
        throw new IllegalStateException(String.format("Native Module doesn't fill in constants: %s", obligatoryFlowConstants));
      }
    }
    // Release builds skip both checks and return the subclass's map as given.
    return constants;
  }

  @Override
  public String getName() {
    return NAME;
  }

  /**
   * As a blocking synchronous method, install makes the JavaScript caller wait for its boolean
   * result instead of receiving a promise.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  abstract public boolean install();

  @ReactMethod(isBlockingSynchronousMethod = true)
  abstract public boolean moveAssetsDatabase(String name, String location);
}
