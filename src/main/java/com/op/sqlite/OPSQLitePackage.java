/*
 * Registers the OPSQLite module with React Native. Each call to createNativeModules builds one new
 * OPSQLiteModule for the given context, and the package adds no view managers.
 */
package com.op.sqlite;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

public final class OPSQLitePackage implements ReactPackage {
    @Override
    public List createNativeModules(ReactApplicationContext reactContext) {
        return Collections.singletonList(new OPSQLiteModule(reactContext));
    }

    @Override
    public List createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
