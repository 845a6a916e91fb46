// Stand-in for androidx.core (Google's repository is not reachable here), under the shrunk names
// that SSHSessionsService calls: hands on to android.app.Notification.Builder.
package androidx.core.app;

import android.app.Notification;
import android.content.Context;

public final class NotificationCompat {
  private NotificationCompat() {
  }

  public static class Builder {
    private final Notification.Builder builder;

    public Builder(Context context, String channelId) {
      builder = new Notification.Builder(context, channelId);
    }

    /** Content title. */
    public Builder j(CharSequence title) {
      builder.setContentTitle(title);
      return this;
    }

    /** Content text. */
    public Builder i(CharSequence text) {
      builder.setContentText(text);
      return this;
    }

    /** Small icon. */
    public Builder o(int icon) {
      builder.setSmallIcon(icon);
      return this;
    }

    /** Ongoing. */
    public Builder m(boolean ongoing) {
      builder.setOngoing(ongoing);
      return this;
    }

    /** Auto-cancel. */
    public Builder e(boolean autoCancel) {
      builder.setAutoCancel(autoCancel);
      return this;
    }

    /** Colour. */
    public Builder g(int argb) {
      builder.setColor(argb);
      return this;
    }

    /** Build. */
    public Notification b() {
      return builder.build();
    }
  }
}
