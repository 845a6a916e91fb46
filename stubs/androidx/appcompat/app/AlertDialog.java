// Stand-in for androidx.appcompat (Google's repository is not reachable here), under the shrunk
// names that AlertModule calls: hands on to android.app.AlertDialog.Builder.
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public final class AlertDialog {
  private AlertDialog() {
  }

  public static class Builder {
    private final android.app.AlertDialog.Builder builder;

    public Builder(Context context) {
      builder = new android.app.AlertDialog.Builder(context);
    }

    /** Title. */
    public Builder n(CharSequence title) {
      builder.setTitle(title);
      return this;
    }

    /** Message. */
    public Builder g(CharSequence message) {
      builder.setMessage(message);
      return this;
    }

    /** View. */
    public Builder o(View view) {
      builder.setView(view);
      return this;
    }

    /** Cancel listener. */
    public Builder j(DialogInterface.OnCancelListener listener) {
      builder.setOnCancelListener(listener);
      return this;
    }

    /** Negative button. */
    public Builder h(CharSequence text, DialogInterface.OnClickListener listener) {
      builder.setNegativeButton(text, listener);
      return this;
    }

    /** Positive button. */
    public Builder l(CharSequence text, DialogInterface.OnClickListener listener) {
      builder.setPositiveButton(text, listener);
      return this;
    }

    /** Show. */
    public android.app.AlertDialog p() {
      return builder.show();
    }
  }
}
