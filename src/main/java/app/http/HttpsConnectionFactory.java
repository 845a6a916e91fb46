/*
 * Opens HTTPS connections from an Android Uri through one shared instance, since the constructor
 * is private. Every connection gets fixed timeouts and does not follow redirects.
 */
package app.http;

import com.google.common.base.Preconditions;

import android.net.Uri;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

public final class HttpsConnectionFactory implements HttpConnectionFactory {
  public static final HttpsConnectionFactory INSTANCE = new HttpsConnectionFactory();
  /**
   * The timeouts are 15 seconds to connect and 10 seconds per read, converted to int milliseconds
   * because HttpURLConnection takes them in that form.
   */
  private static final int CONNECT_TIMEOUT_MS = (int) TimeUnit.SECONDS.toMillis(15);
  private static final int READ_TIMEOUT_MS = (int) TimeUnit.SECONDS.toMillis(10);

  private HttpsConnectionFactory() {
  }

  @Override
  public HttpURLConnection openConnection(Uri url) throws IOException {
    Preconditions.checkNotNull(url, "url must not be null");
    // Any other scheme, plain http included, fails with IllegalArgumentException before a
    // connection object is created.
    Preconditions.checkArgument("https".equals(url.getScheme()), "only https connections are permitted");
    URL requestUrl = new URL(url.toString());
    HttpURLConnection connection = (HttpURLConnection) requestUrl.openConnection();
    connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
    connection.setReadTimeout(READ_TIMEOUT_MS);
    // A redirect reaches the caller as a 3xx response and is not followed.
    connection.setInstanceFollowRedirects(false);
    return connection;
  }
}
