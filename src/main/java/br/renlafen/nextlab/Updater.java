/*
 * Downloads an offered update and hands it to PackageInstaller, on its own thread. run fetches a
 * JSON offer from origin and lets UpdatePolicy decide whether to take it. It then downloads the
 * APK and checks its length and SHA-256 against the offer. Only after both checks does it write
 * the APK into an install session and commit it. The commit's status comes back as an intent to
 * MainActivity, whose onNewIntent starts any confirmation the system asks for.
 */
package br.renlafen.nextlab;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import org.json.JSONException;
import org.json.JSONObject;

final class Updater implements Runnable {
  private final Context context;
  private final String origin;

  Updater(Context context, String origin) {
    this.context = context;
    this.origin = origin;
  }

  @Override
  public void run() {
    try {
      JSONObject offer = new JSONObject(new String(get("/android/versao"), StandardCharsets.UTF_8));
      String sha256 = offer.getString("sha256");
      long size = offer.getLong("size");
      // UpdatePolicy judges the offer before any APK byte is fetched, so a stale version or an
      // unacceptable digest or size costs only the small JSON request.
      if (!UpdatePolicy.available(BuildConfig.VERSION_CODE, offer.getInt("versionCode"), sha256, size)) return;
      byte[] apk = get(offer.getString("apk"));
      byte[] digest = MessageDigest.getInstance("SHA-256").digest(apk);
      // BigInteger with signum 1 keeps the digest positive, and %064x left-pads with zeros. A
      // digest starting with a zero byte therefore still gives 64 lowercase hex digits to compare
      // with the offer.
      if (apk.length != size || !sha256.equals(String.format("%064x", new BigInteger(1, digest)))) return;
      PackageInstaller installer = context.getPackageManager().getPackageInstaller();
      int id = installer.createSession(new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
      try (PackageInstaller.Session session = installer.openSession(id)) {
        try (OutputStream out = session.openWrite("update.apk", 0, size)) {
          out.write(apk);
          // Flushes the written bytes to storage before commit reads the session.
          session.fsync(out);
        }
        Intent status = new Intent(context, MainActivity.class);
        // The session id doubles as the request code, so each session gets its own PendingIntent;
        // the status arrives in MainActivity.onNewIntent.
        session.commit(PendingIntent.getActivity(context, id, status, PendingIntent.FLAG_MUTABLE).getIntentSender());
      }
    } catch (IOException | JSONException | GeneralSecurityException e) {
      // Offline or a malformed offer: no update, and the game goes on.
    }
  }

  private byte[] get(String path) throws IOException {
    try (InputStream in = new URL(origin + path).openStream()) {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      byte[] buffer = new byte[8192];
      // read returns -1 at end of stream, which ends the loop; the whole body is held in memory.
      for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
      return bytes.toByteArray();
    }
  }
}
