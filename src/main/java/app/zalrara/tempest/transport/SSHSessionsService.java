/*
 * Holds the SSH sessions for one bound process, keyed by token, together with a shared cached
 * thread pool that callers get through getExecutor. Clients bind through LocalBinder to reach the
 * service directly. onStartCommand promotes it to a foreground service with an ongoing
 * notification, and closeSession drops it out of the foreground once the last session is gone.
 */
package app.zalrara.tempest.transport;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.facebook.react.bridge.ReactApplicationContext;
import com.mobile.R;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SSHSessionsService extends Service {
  private final HashMap<String, SSHSession> sessions;
  private final ExecutorService executor;
  private final IBinder binder = new LocalBinder();

  public class LocalBinder extends Binder {
    public SSHSessionsService getService() {
      return SSHSessionsService.this;
    }
  }

  public SSHSessionsService() {
    this.executor = Executors.newCachedThreadPool();
    this.sessions = new HashMap<>();
  }

  /**
   * When the token already exists, the existing session is kept and the new context is ignored.
   */
  public void openSession(String token, ReactApplicationContext reactContext) {
    if (!this.sessions.containsKey(token)) {
      this.sessions.put(token, new SSHSession(reactContext, token));
    }
  }

  /**
   * Disconnects and removes the session for the token. An unknown token is only logged.
   */
  public void closeSession(String token) {
    SSHSession session = this.sessions.get(token);
    if (session != null) {
      session.disconnect();
      this.sessions.remove(token);
    } else {
      Log.e("SSHConnectionService", "Session not found for token: " + token);
    }

    // The empty check also runs after an unknown token, so closing with no sessions left always
    // leaves the foreground.
    if (this.sessions.isEmpty()) {
      Log.i("SSHConnectionService", "No connections, stopping");
      stopForeground(true);
    }
  }

  public SSHSession getSession(String token) {
    return this.sessions.get(token);
  }

  public ExecutorService getExecutor() {
    return this.executor;
  }

  @Override
  public IBinder onBind(Intent intent) {
    Log.i("SSHSessionsService", "bound");
    return this.binder;
  }

  @Override
  public void onDestroy() {
    // Interrupts running tasks, which ends any pumpOutput loop on this pool because it checks the
    // interrupt flag.
    this.executor.shutdownNow();
    Log.i("SSHSessionsService", "destroy");
    super.onDestroy();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    String CHANNEL_ID = "TEMPEST_FOREGROUND";
    // Notification channels exist only from API 26 on; older versions ignore the channel id given
    // to the builder.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Background Connection",
          NotificationManager.IMPORTANCE_LOW);
      channel.setDescription("Tempest is maintaining your SSH connection in background");
      NotificationManager manager = getSystemService(NotificationManager.class);
      manager.createNotificationChannel(channel);
    }
    Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
        .setContentTitle("Server Connected")
        .setContentText("Tempest is maintaining your connection in background")
        .setSmallIcon(R.drawable.ic_notification)
        .setOngoing(true)
        .setAutoCancel(false)
        .setColor(Color.CYAN)
        .build();
    // startForeground needs a nonzero id.
    final int SERVICE_ID = 1;
    startForeground(SERVICE_ID, notification);
    Log.i("Service", "Daemon Started");
    // START_STICKY asks the system to recreate the service if it is killed.
    return Service.START_STICKY;
  }
}
