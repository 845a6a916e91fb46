// Stand-in for React Native's host (not run here): the marker of a TurboModule.
package com.facebook.react.turbomodule.core.interfaces;

public interface TurboModule {
}
