// Plain stand-in for op-sqlite's native binding: its C++ SQLite engine installs itself into the
// app's JS runtime, and neither that library nor a JS engine exists here. It takes the call.
package com.op.sqlite;

import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;

final class OPSQLiteBridge {
  private OPSQLiteBridge() {
  }

  static void install(ReactApplicationContext reactContext, String databasePath) {
    Log.i(NativeOPSQLiteSpec.NAME, "native binding installed, databases in " + databasePath);
  }
}
