// Stand-in for React Native's host (not run here): finds native views by their React tag.
package com.facebook.react.uimanager;

import android.util.SparseArray;
import android.view.View;

public class UIManagerModule {
  private final SparseArray<View> views = new SparseArray<>();

  public void addView(int reactTag, View view) {
    views.put(reactTag, view);
  }

  public View resolveView(int reactTag) {
    // Gives null for an unknown tag here; React Native throws.
    return views.get(reactTag);
  }
}
