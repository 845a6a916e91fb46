/*
 * Declares how callers obtain an HTTP connection for an Android Uri.
 */
package app.http;

import android.net.Uri;

import java.io.IOException;
import java.net.HttpURLConnection;

public interface HttpConnectionFactory {
  HttpURLConnection openConnection(Uri url) throws IOException;
}
