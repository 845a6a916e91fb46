/*
 * Routes SSH events from JavaScript to a bound SSHSessionsService. The module starts binding when
 * constructed, and onReactMessage blocks until the service object arrives. It then dispatches on
 * the event name to the session registered under the given id. Session creation starts the service
 * in the foreground and opens a session. Most other events look up the session and either call it
 * directly or hand the work to the service's executor. Context-menu requests run on the main
 * looper, and the chosen action is sent back to JavaScript as an "SSH" device event.
 */
package com.mobile;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import app.zalrara.tempest.transport.SSHSession;
import app.zalrara.tempest.transport.SSHSessionsService;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.UIManagerModule;

import java.util.concurrent.CountDownLatch;

import terminal.TermSelectionView;

public class SSHModule extends ReactContextBaseJavaModule {

    private SSHSessionsService sshService;
    private boolean isBound = false;
    /**
     * The latch opens once, on the first connection, and never closes again. After that,
     * onReactMessage stops waiting even across later disconnects.
     */
    private final CountDownLatch connected = new CountDownLatch(1);

    SSHModule(ReactApplicationContext context) {
        super(context);
        Intent serviceIntent = new Intent(getReactApplicationContext(), SSHSessionsService.class);
        // Binding begins at construction; sshService stays null until onServiceConnected runs, and
        // events wait for it.
        getReactApplicationContext().bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void invalidate() {
        // The React instance is torn down: the binding made at construction is released.
        getReactApplicationContext().unbindService(connection);
    }

    @Override
    public String getName() {
        return "SSHModule";
    }

    /**
     * Receives the binding result on the main thread and publishes the service object to the
     * bridge thread through the latch.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to the service's LocalBinder so the service object can be reached
            // directly.
            SSHSessionsService.LocalBinder binder = (SSHSessionsService.LocalBinder) service;
            sshService = binder.getService();
            isBound = true;
            // Counting down only after sshService is assigned means a thread released from await
            // sees the assignment, because the latch gives that ordering guarantee.
            connected.countDown();
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            isBound = false;
        }
    };


    @SuppressWarnings("unused")
    @ReactMethod
    public void onReactMessage(String id, String event, ReadableMap data) {
        // Bridge methods run off the main thread, where onServiceConnected is delivered.
        try {
            // If the waiting thread is interrupted, the event is dropped and the interrupt flag is
            // restored so callers up the stack can still see it.
            connected.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return;
        }
        if (event.equals("session-create")) {
            Intent serviceIntent = new Intent(getReactApplicationContext(), SSHSessionsService.class);
            // startForegroundService exists only from API 26. On older versions the service is not
            // started explicitly and is kept alive only by the binding.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getReactApplicationContext().startForegroundService(serviceIntent);
            }
            this.sshService.openSession(id, getReactApplicationContext());
            return;
        }

        // The lookup can be null for an unknown or closed id. Every case that uses the session
        // checks for null and quietly returns.
        SSHSession session = this.sshService.getSession(id);

        switch (event) {
            case "session-attach":
                if (session == null) return;
                String host = data.getMap("sshConfig").getString("host");
                // The port arrives as a string inside sshConfig and is parsed here. A non-numeric
                // value throws NumberFormatException on the bridge thread.
                int port = Integer.parseInt(data.getMap("sshConfig").getString("port"));
                session.connect(host, port);
                break;
            case "sftp-ls":
                if (session == null) return;
                // Submitting to the service's executor lets this call return without waiting for
                // the directory listing.
                this.sshService.getExecutor().submit(() -> {
                    session.listDirectory(data.getString("absPath"));
                });
                break;
            case "sftp-download":
                if (session == null) return;
                this.sshService.getExecutor().submit(() -> {
                    session.downloadInBackground(data.getString("remotePath"));
                });
                break;
            case "exec":
                if (session == null) return;
                this.sshService.getExecutor().submit(() -> {
                    session.execCommand(data.getString("command"), data.getString("stream"));
                });
                break;
            case "auth-password":
                if (session == null) return;
                this.sshService.getExecutor().submit(() -> {
                    session.authenticatePassword(data.getString("user"), data.getString("password"));
                });
                break;
            case "auth-privkey":
                if (session == null) return;
                this.sshService.getExecutor().submit(() -> {
                    session.authenticateKey(data.getString("user"), data.getString("privkey"), data.getString("passphrase"));
                });
                break;
            case "session-resize":
                if (session == null) return;
                // The arguments are passed in the order cols, rows, height, width, which differs
                // from the width-before-height order some APIs use.
                session.resizeWindow(data.getInt("cols"), data.getInt("rows"), data.getInt("height"), data.getInt("width"));
                break;
            case "shell":
                if (session == null) return;
                this.sshService.getExecutor().submit(() -> {
                    session.startShell(data.getInt("cols"), data.getInt("rows"));
                });
                break;
            case "sftp":
                if (session == null) return;
                this.sshService.getExecutor().submit(session::openSftp);
                break;
            case "session-stdin":
                String stdin = data.getString("data");
                // Input with no text, or for an unknown session, is ignored and nothing is
                // written.
                if (stdin == null || session == null) return;
                session.writeInput(stdin);
                break;
            case "session-close":
                this.sshService.closeSession(id);
                break;
            case "contextmenu":
                // The view is resolved and shown on the main looper because views may only be
                // touched on that thread.
                new Handler(Looper.getMainLooper()).post(() -> {
                    UIManagerModule manager = this.getReactApplicationContext().getNativeModule(UIManagerModule.class);
                    // The handle is the React tag of a view created by TermSelectionViewManager.
                    // The cast fails if the tag names a different view type.
                    TermSelectionView term = (TermSelectionView) manager.resolveView(data.getInt("handle"));
                    term.showContextMenu(
                            (float) data.getDouble("x"),
                            (float) data.getDouble("y"),
                            (url, action, token) -> {
                                WritableMap result = Arguments.createMap();
                                result.putString("event", "contextmenu");
                                result.putString("data", action);
                                result.putString("token", token);
                                // The menu callback can run after React has been torn down, so the
                                // event is emitted only while an instance is still active.
                                if (getReactApplicationContext().hasActiveReactInstance()) {
                                    this.getReactApplicationContext()
                                            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                            .emit("SSH", result);
                                }
                            }, id);
                });
                break;
            default:
                // An unrecognised event is only logged; no error is sent back to JavaScript.
                Log.e("SSHModule", "unkown RN event: " + event);
        }
    }
}
