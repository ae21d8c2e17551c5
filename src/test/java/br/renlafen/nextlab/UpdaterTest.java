/*
 * Runs Updater synchronously against a local HttpServer and then inspects the shadow
 * PackageInstaller for the sessions it created. The server offers version 17 and a three-byte APK
 * body. A matching digest must yield one committed session whose status reaches MainActivity, and
 * a mismatching one must yield none. UpdatePolicy is also checked directly at its boundaries.
 */
package br.renlafen.nextlab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdaterTest {
  /**
   * Compared with the digest Updater computes over the served APK body; the first test needs the
   * two to be equal.
   */
  private static final String APK_SHA256 = "dd37c2d7274f7ea982cb83390c36918fee9ce8889073c44b68cdc00bdb8c3e04";
  private final Application app = RuntimeEnvironment.getApplication();
  private HttpServer server;

  private PackageInstaller update(String sha256) throws IOException {
    // Port 0 picks a free port, which is read back below to build the origin.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    // size 3 matches the three ASCII bytes of the apk body, so only the digest decides between the
    // first two tests.
    serve("/android/versao", "{\"versionCode\": 17, \"sha256\": \"" + sha256 + "\", \"size\": 3, \"apk\": \"/android/17.apk\"}");
    serve("/android/17.apk", "apk");
    server.start();
    // run is called directly, so the downloads and the session commit finish before the
    // assertions.
    new Updater(app, "http://127.0.0.1:" + server.getAddress().getPort()).run();
    server.stop(0);
    return app.getPackageManager().getPackageInstaller();
  }

  private void serve(String path, String body) {
    server.createContext(path, exchange -> {
      // The content length uses the char count, which equals the byte count only for these ASCII
      // bodies.
      exchange.sendResponseHeaders(200, body.length());
      exchange.getResponseBody().write(body.getBytes());
      exchange.close();
    });
  }

  @Test
  public void newerMatchingOfferEndsInCommittedSession() throws IOException {
    PackageInstaller installer = update(APK_SHA256);
    assertEquals(1, installer.getAllSessions().size());
    // Reporting success fires the session's status PendingIntent, which starts MainActivity.
    shadowOf(installer).setSessionSucceeds(installer.getAllSessions().get(0).getSessionId());
    Intent status = shadowOf(app).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), status.getComponent().getClassName());
  }

  @Test
  public void bytesNotMatchingDigestInstallNothing() throws IOException {
    // Replacing each d with e still gives lowercase hex that passes the policy. The APK is
    // therefore downloaded but rejected at the digest check, before any session exists.
    assertTrue(update(APK_SHA256.replace('d', 'e')).getAllSessions().isEmpty());
  }

  @Test
  public void policyWantsNewerCodeLowercaseHexAndBoundedSize() {
    // 64L << 20 is 67,108,864 bytes, the largest size accepted here; one byte more is rejected
    // below.
    assertTrue(UpdatePolicy.available(16, 17, APK_SHA256, 64L << 20));
    assertFalse(UpdatePolicy.available(16, 16, APK_SHA256, 3));
    assertFalse(UpdatePolicy.available(16, 17, APK_SHA256.toUpperCase(), 3));
    assertFalse(UpdatePolicy.available(16, 17, null, 3));
    assertFalse(UpdatePolicy.available(16, 17, APK_SHA256, 0));
    assertFalse(UpdatePolicy.available(16, 17, APK_SHA256, (64L << 20) + 1));
  }
}
