/*
 * Drives one SSH connection for the React Native side, using sshj. Results are never returned;
 * each outcome is emitted to JavaScript as an "SSH" event carrying this session's token. The calls
 * must run in order: connect, then one authenticate method, then startShell, execCommand or
 * openSftp. writeInput and resizeWindow depend on startShell, while listDirectory and
 * downloadInBackground depend on openSftp. startShell and execCommand block their thread in
 * pumpOutput until the channel ends, and most failures are reported as session-stderr and then
 * close the connection through disconnect.
 */
package app.zalrara.tempest.transport;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.security.PublicKey;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.schmizz.sshj.SSHClient;
import net.schmizz.sshj.common.KeyType;
import net.schmizz.sshj.connection.channel.Channel;
import net.schmizz.sshj.connection.channel.direct.Session;
import net.schmizz.sshj.sftp.FileAttributes;
import net.schmizz.sshj.sftp.RemoteFile;
import net.schmizz.sshj.sftp.RemoteResourceInfo;
import net.schmizz.sshj.sftp.SFTPClient;
import net.schmizz.sshj.transport.TransportException;
import net.schmizz.sshj.transport.verification.OpenSSHKnownHosts;
import net.schmizz.sshj.userauth.keyprovider.KeyProvider;
import net.schmizz.sshj.userauth.password.PasswordFinder;
import net.schmizz.sshj.userauth.password.Resource;

public class SSHSession {
  private final ReactApplicationContext reactContext;
  private final String token;
  /**
   * Each of these stays null until the call that fills it: client after connect, session after
   * startShell or execCommand, shell and shellInput after startShell, and sftpClient after
   * openSftp.
   */
  private SSHClient client;
  private Session session;
  private Session.Shell shell;
  private SFTPClient sftpClient;
  private OutputStream shellInput;

  SSHSession(ReactApplicationContext reactContext, String token) {
    this.reactContext = reactContext;
    this.token = token;
  }

  /**
   * Hands a downloaded cache file to the system share chooser, so the user can pick the app that
   * receives it.
   */
  private void shareFile(File tempFile, String fileName) {
    Context context = this.reactContext;
    // The authority is the package name plus ".fileprovider" and has to match a FileProvider
    // declared under that name, or getUriForFile throws.
    Uri tempFileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider",
        tempFile);

    Intent shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.setType("*/*");
    shareIntent.putExtra(Intent.EXTRA_STREAM, tempFileUri);
    shareIntent.putExtra(Intent.EXTRA_TITLE, fileName);
    // This flag lets the chosen app read the content Uri without holding any storage permission of
    // its own.
    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

    Intent chooserIntent = Intent.createChooser(shareIntent, "Export File");
    // NEW_TASK is needed because the activity is started from an application context rather than
    // from an Activity.
    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    this.reactContext.startActivity(chooserIntent);
  }

  /**
   * Copies a remote file into the app cache over SFTP, reporting progress as it goes, and then
   * offers it for sharing. A failure only emits session-stderr; the connection stays open.
   */
  private void downloadFile(String remotePath) {
    try {
      File tempDownloadFile;
      String destFileName = new File(remotePath).getName();
      // The data goes into a uniquely named temp file first, so the final name is used only once
      // the copy has finished.
      tempDownloadFile = File.createTempFile("tempest_sftp_download_", null, this.reactContext.getCacheDir());
      try (RemoteFile remoteFile = sftpClient.open(remotePath);
           FileOutputStream fos = new FileOutputStream(tempDownloadFile)) { // 覆盖已存在的
        byte[] buffer = new byte[8192];
        long totalSize = remoteFile.length();

        long offset = 0;
        int bytesReaded;
        // Reads are positional, so offset must advance by exactly the bytes written for the next
        // read to continue where this one stopped.
        while ((bytesReaded = remoteFile.read(offset, buffer, 0, buffer.length)) != -1) {
          fos.write(buffer, 0, bytesReaded);
          offset += bytesReaded;
          // For example, a 20000-byte file read in 8192-byte chunks reports 0.4096, then 0.8192,
          // then 1.0. An empty or unknown size reports 0 throughout.
          double progress = totalSize > 0 ? (double) offset / totalSize : 0;

          WritableMap progressEventParams = Arguments.createMap();
          progressEventParams.putString("event", "sftp-download-progress");
          progressEventParams.putDouble("progress", progress);
          sendEvent(progressEventParams);
        }
      }

      // The name is the remote base name: "/var/log/app.log" becomes "app.log" in the cache
      // directory. If renameTo fails, the exception below reports the failure.
      File newFile = new File(this.reactContext.getCacheDir(), destFileName);
      if (!tempDownloadFile.renameTo(newFile)) {
        throw new IllegalStateException("Can't move file");
      }

      // Sharing starts an activity, so it is posted to the main thread instead of running on the
      // download thread.
      new Handler(Looper.getMainLooper()).post(() -> shareFile(newFile, destFileName));
    } catch (Exception e) {
      e.printStackTrace();
      sendDataEvent("session-stderr", "[Download failed]: " + e.getMessage());
    }
  }

  /**
   * Forwards a channel's output to JavaScript as arrays of byte values until the channel reaches
   * EOF or the thread is interrupted. The optional stream label is attached to every event.
   */
  private void pumpOutput(String eventName, InputStream inputStream, Channel channel, String
      stream) throws IOException, InterruptedException {
    ReadableByteChannel readChannel = Channels.newChannel(inputStream);
    ByteBuffer b = ByteBuffer.allocate(1024);

    // Output that came before the EOF is still buffered in the stream; it is read out first.
    while (!Thread.currentThread().isInterrupted()
        && (!channel.isEOF() || inputStream.available() > 0)) {
      // A read that returns 0 or -1 bytes takes the else branch and sleeps 50 ms before the loop
      // condition is checked again.
      int bytesRead = readChannel.read(b);
      if (bytesRead > 0) {
        ((Buffer) b).flip();
        WritableArray buffer = Arguments.createArray();
        while (b.hasRemaining()) {
          // Masking turns signed bytes into 0..255, so a byte of -1 is sent as 255.
          buffer.pushInt(b.get() & 0xFF);
        }
        WritableMap params = Arguments.createMap();
        params.putString("event", eventName);
        params.putArray("data", buffer);
        if (stream != null) {
          params.putString("stream", stream);
        }
        sendEvent(params);
        ((Buffer) b).clear();
      } else {
        Thread.sleep(50);
      }
    }
    readChannel.close();
  }

  /**
   * Adds the token to the given map, then emits it. If no React instance is active, the event is
   * dropped silently.
   */
  private void sendEvent(WritableMap eventParams) {
    eventParams.putString("token", this.token);
    if (this.reactContext.hasActiveReactInstance()) {
      this.reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
          .emit("SSH", eventParams);
    }
  }

  private void sendEvent(String eventName) {
    WritableMap eventParams = Arguments.createMap();
    eventParams.putString("event", eventName);
    sendEvent(eventParams);
  }

  private void sendDataEvent(String eventName, String data) {
    WritableMap eventParams = Arguments.createMap();
    eventParams.putString("event", eventName);
    eventParams.putString("data", data);
    sendEvent(eventParams);
  }

  public void authenticatePassword(String username, String password) {
    final String TAG = "SSHModule";

    Log.d(TAG, "Authenticating...");
    // An empty or null password throws straight to the caller instead of emitting an event,
    // because the throw lies outside the try.
    if (password != null && !password.equals("")) {
      try {
        client.authPassword(username, password);
        sendEvent("session-authorized");
      } catch (Exception e) {
        e.printStackTrace();
        sendDataEvent("session-stderr", "[Connection failed]: " + e.getMessage());
        disconnect();
      }
    } else {
      throw new RuntimeException("At least one auth method should be set");
    }
  }

  /**
   * Loads the private key text, using the optional passphrase, and authenticates with it. Any
   * failure, such as a wrong passphrase, is reported and disconnects.
   */
  public void authenticateKey(final String username, String privateKey, final String passphrase) {
    try {
      KeyProvider k = client.loadKeys(privateKey, null, new PasswordFinder() {
        @Override
        public char[] reqPassword(Resource<?> resource) {
          // A null passphrase is given as an empty char array, which is enough for a key that is
          // not encrypted.
          return passphrase == null ? new char[0] : passphrase.toCharArray();
        }

        @Override
        public boolean shouldRetry(Resource<?> resource) {
          // Returning false means a rejected passphrase is not asked for again, so loading fails
          // on the first attempt.
          return false;
        }
      });
      client.authPublickey(username, k);
      sendEvent("session-authorized");
    } catch (Exception e) {
      e.printStackTrace();
      sendDataEvent("session-stderr", "[Connection failed]: " + e.getMessage());
      disconnect();
    }
  }

  /**
   * Opens the transport to host:port with host key checking and sends session-connecting and then
   * session-connected. Authentication is a separate, later call.
   */
  public void connect(String host, int port) {
    final String TAG = "SSHModule";

    try {
      Log.d(TAG, "SSH Connection open to " + host);
      Log.d(TAG, "Resolving server...");
      sendEvent("session-connecting");

      // Each call builds a fresh client, which replaces any earlier one held in the field.
      this.client = new SSHClient();
      // A host's key is trusted on the first connection and kept in known_hosts; a changed key is
      // refused.
      File knownHosts = new File(this.reactContext.getFilesDir(), "known_hosts");
      this.client.addHostKeyVerifier(new OpenSSHKnownHosts(knownHosts) {
        @Override
        protected boolean hostKeyUnverifiableAction(String hostname, PublicKey key) {
          try {
            // The unknown host's key is appended to known_hosts. If that write fails, returning
            // false rejects the connection.
            write(new HostEntry(null, hostname, KeyType.fromKey(key), key));
            return true;
          } catch (IOException e) {
            e.printStackTrace();
            return false;
          }
        }
      });
      this.client.connect(host, port);
      // The value is in seconds, so keep-alive packets go out every 15 seconds while the
      // connection is idle.
      this.client.getConnection().getKeepAlive().setKeepAliveInterval(15);
      sendEvent("session-connected");
    } catch (Exception e) {
      e.printStackTrace();
      sendDataEvent("session-stderr", "[Connection failed]: " + e.getMessage());
      disconnect();
    }
  }

  /**
   * Closes the shell and then the client, each in its own try, so a failing shell close still lets
   * the client disconnect. session-close is always emitted, even when nothing was open.
   */
  public void disconnect() {
    // Close resources
    try {
      if (this.shell != null) {
        this.shell.close();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    try {
      if (this.client != null) {
        this.client.disconnect();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    sendEvent("session-close");
    Log.w("SSHModule", "disconnected from ssh server");
  }

  /**
   * Runs one remote command and streams its stdout as "exec" events under the given stream label.
   * The call blocks until the command's output ends.
   */
  public void execCommand(String command, String stream) {
    try {
      // This replaces the session field, so a shell started earlier is no longer held in it.
      session = client.startSession();
      final Session.Command cmd = session.exec(command);
      InputStream stdout = cmd.getInputStream();
      // session-ready goes out before streaming starts, so JavaScript can prepare for output that
      // may arrive immediately.
      sendEvent("session-ready");
      pumpOutput("exec", stdout, cmd, stream);
    } catch (Exception e) {
      e.printStackTrace();
      sendDataEvent("session-stderr", "[Monitor failed]: " + e.getMessage());
      disconnect();
    }
  }

  public void openSftp() {
    try {
      this.sftpClient = client.newSFTPClient();
      sendEvent("session-ready");
    } catch (Exception e) {
      e.printStackTrace();
      sendDataEvent("session-stderr", "[Connection failed]: " + e.getMessage());
      disconnect();
    }
  }

  public void startShell(int cols, int rows) {
    try {
      session = client.startSession();
      // The PTY uses the xterm-256color terminal type, with the given cols and rows, zero pixel
      // sizes and no terminal modes.
      session.allocatePTY("xterm-256color", cols, rows, 0, 0, new HashMap<>());
      shell = session.startShell();
      InputStream stdout = shell.getInputStream();
      // The shell's input stream is kept so that writeInput can send keystrokes while this thread
      // is blocked in pumpOutput.
      shellInput = shell.getOutputStream();
      sendEvent("session-ready");
      pumpOutput("session-stdout", stdout, shell, null);
    } catch (Exception e) {
      e.printStackTrace();
      sendDataEvent("session-stderr", "[Connection failed]: " + e.getMessage());
      disconnect();
    }
  }

  /**
   * Does nothing before startShell. A TransportException is only logged, and the shell stays open.
   */
  public void resizeWindow(int cols, int rows, int width, int height) {
    if (this.shell != null) {
      try {
        this.shell.changeWindowDimensions(cols, rows, height, width);
      } catch (TransportException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Each call gets its own single-thread executor, so several downloads can run at the same time
   * without blocking the caller.
   */
  public void downloadInBackground(String remotePath) {
    ExecutorService executor = Executors.newSingleThreadExecutor();
    executor.execute(() -> downloadFile(remotePath));
    executor.shutdown(); // the thread ends once the download is done
  }

  /**
   * Lists a remote directory and emits one sftp-ls event with an entry for each child. A failure
   * is reported, but the connection is kept.
   */
  public void listDirectory(String absPath) {
    try {
      List<RemoteResourceInfo> files = this.sftpClient.ls(absPath);

      WritableArray filesArray = Arguments.createArray();
      for (RemoteResourceInfo file : files) {
        WritableMap fileMap = Arguments.createMap();
        // The key joins path and name with exactly one slash: "/home" and "a" give "/home/a", and
        // "/" and "a" give "/a".
        fileMap.putString("key", absPath.endsWith("/") ? absPath + file.getName() : absPath + "/" + file
            .getName());
        fileMap.putString("label", file.getName());
        fileMap.putString("value", file.getName());
        // Anything that is not a directory, such as a regular file or a symlink, is marked as a
        // leaf.
        fileMap.putBoolean("isLeaf", !file.isDirectory());
        FileAttributes attrs = file.getAttributes();
        fileMap.putDouble("modificationDate", attrs.getMtime());
        fileMap.putDouble("lastAccess", attrs.getAtime());
        filesArray.pushMap(fileMap);
      }

      WritableMap response = Arguments.createMap();
      response.putString("event", "sftp-ls");
      response.putArray("files", filesArray);
      sendEvent(response);
    } catch (Exception e) {
      e.printStackTrace();
      sendDataEvent("session-stderr", "[ls failed]: " + e.getMessage());
    }
  }

  /**
   * Input is dropped silently unless a shell is open. Flushing sends each write at once instead of
   * waiting for the buffer to fill.
   */
  public void writeInput(String input) {
    try {
      if (this.shell != null && this.shell.isOpen() && this.shellInput != null) {
        shellInput.write(input.getBytes());
        shellInput.flush();
      }
    } catch (Exception e) {
      e.printStackTrace();
      sendDataEvent("session-stderr", e.getMessage());
    }
  }
}
