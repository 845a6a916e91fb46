// Stand-in for React Native's build flags (not served here), under the shrunk names that
// NativeOPSQLiteSpec reads: b is a debug build, c an internal build. This is a debug build.
package E1;

public final class a_2 {
  public static final boolean b = true;
  public static final boolean c = false;

  private a_2() {
  }
}
