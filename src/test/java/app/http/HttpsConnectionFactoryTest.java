package app.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import java.net.HttpURLConnection;

import javax.net.ssl.HttpsURLConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpsConnectionFactoryTest {
  private final HttpConnectionFactory factory = HttpsConnectionFactory.INSTANCE;

  @Test
  public void opensHttpsWithTimeoutsAndNoRedirects() throws Exception {
    HttpURLConnection connection = factory.openConnection(Uri.parse("https://example.com/a"));
    assertTrue(connection instanceof HttpsURLConnection);
    assertEquals(15_000, connection.getConnectTimeout());
    assertEquals(10_000, connection.getReadTimeout());
    assertFalse(connection.getInstanceFollowRedirects());
  }

  @Test
  public void refusesHttpAndNull() {
    assertThrows(IllegalArgumentException.class, () -> factory.openConnection(Uri.parse("http://example.com/a")));
    assertThrows(NullPointerException.class, () -> factory.openConnection(null));
  }
}
