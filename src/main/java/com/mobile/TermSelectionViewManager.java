/*
 * Registers TermSelectionView as a native React view named "TermSelectionView", creating a new
 * view instance for each element JavaScript renders.
 */
package com.mobile;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

import terminal.TermSelectionView;

public class TermSelectionViewManager extends SimpleViewManager<TermSelectionView> {
    @Override
    public String getName() {
        return "TermSelectionView";
    }

    @Override
    protected TermSelectionView createViewInstance(ThemedReactContext reactContext) {
        return new TermSelectionView(reactContext);
    }
}
