// Stand-in for androidx tracing (Google's repository is not reachable here): hands on to
// android.os.Trace.
package tracing;

import android.os.Trace;

public final class Tracer {
  private Tracer() {
  }

  public static boolean isEnabled() {
    return Trace.isEnabled();
  }

  public static void beginSection(String label) {
    Trace.beginSection(label);
  }

  public static void endSection() {
    Trace.endSection();
  }
}
