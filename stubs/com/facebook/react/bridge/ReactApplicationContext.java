// Stand-in for React Native's host (not run here): the application context that modules share.
// The host registers the JS modules and native modules that it runs, and sets the current activity.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.HashMap;
import java.util.Map;

public class ReactApplicationContext extends ContextWrapper {
  private final Map<Class<?>, Object> modules = new HashMap<>();
  private volatile Activity currentActivity;

  public ReactApplicationContext(Context context) {
    super(context.getApplicationContext());
  }

  public <T> void registerModule(Class<T> type, T module) {
    modules.put(type, module);
  }

  public void setCurrentActivity(Activity activity) {
    currentActivity = activity;
  }

  public Activity getCurrentActivity() {
    return currentActivity;
  }

  /** Active while a JS runtime listens for events. */
  public boolean hasActiveReactInstance() {
    // Here it only checks that an emitter was registered; React Native asks whether its JS
    // instance is alive.
    return modules.containsKey(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
  }

  public <T> T getJSModule(Class<T> type) {
    return type.cast(modules.get(type));
  }

  public <T> T getNativeModule(Class<T> type) {
    return type.cast(modules.get(type));
  }
}
