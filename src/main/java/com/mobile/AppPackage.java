package com.mobile;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Package supplying the app's own modules and its terminal view manager.
 */
public final class AppPackage implements ReactPackage {
    @Override
    public List createNativeModules(ReactApplicationContext reactContext) {
        return Arrays.asList(new AlertModule(reactContext), new CryptoModule(reactContext), new SSHModule(reactContext));
    }

    @Override
    public List createViewManagers(ReactApplicationContext reactContext) {
        return Collections.singletonList(new TermSelectionViewManager());
    }
}
