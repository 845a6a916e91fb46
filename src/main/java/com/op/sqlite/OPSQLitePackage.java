package com.op.sqlite;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

import m4.n_2;

/**
 * Package supplying OPSQLiteModule for each React application context.
 */
public final class OPSQLitePackage implements ReactPackage {
    @Override
    public List createNativeModules(ReactApplicationContext reactContext) {
        return n_2.d(new OPSQLiteModule(reactContext));
    }

    @Override
    public List createViewManagers(ReactApplicationContext reactContext) {
        return n_2.j();
    }
}
