/*
 * Hosts the game in a full-screen WebView with an Abertura view on top of it and OpeningScore
 * music, and starts a background Updater. Page progress from the WebChromeClient feeds the
 * Abertura. When the page finishes, onPageFinished detaches the Abertura and releases the music;
 * after that the null abertura field makes every lifecycle and progress callback skip it. The
 * lifecycle methods switch the music so it plays only while the activity is resumed, and
 * onNewIntent receives the installer's status.
 */
package br.renlafen.nextlab;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

public final class MainActivity extends Activity {
  WebView web;
  /**
   * Becomes null once the first page finishes, which is why every use checks for null first.
   */
  Abertura abertura;
  OpeningScore score;

  @Override
  protected void onCreate(Bundle state) {
    super.onCreate(state);
    FrameLayout raiz = new FrameLayout(this);
    web = new WebView(this);
    web.getSettings().setJavaScriptEnabled(true);
    web.getSettings().setDomStorageEnabled(true);
    web.setWebChromeClient(new WebChromeClient() {
      @Override
      public void onProgressChanged(WebView view, int progress) {
        if (abertura != null) abertura.progresso(progress);
      }
    });
    web.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri link = Uri.parse(url);
        // Only the host is compared, so any scheme or path on either host stays in the WebView;
        // returning false lets the WebView load the link itself.
        if (BuildConfig.HOST.equals(link.getHost()) || BuildConfig.SITE_HOST.equals(link.getHost())) return false;
        // Any other host goes to the system viewer, and returning true stops the WebView from also
        // loading it.
        startActivity(new Intent(Intent.ACTION_VIEW, link));
        return true;
      }

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (abertura != null) abertura.recomecar();
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        if (abertura == null) return;
        // Kept in a local because the field is cleared at once, so later progress or page-start
        // callbacks no longer reach the view being removed.
        Abertura saindo = abertura;
        abertura = null;
        saindo.progresso(100);
        score.release();
        // Shows the 100% label for a moment before leaving.
        raiz.postDelayed(() -> raiz.removeView(saindo), 600);
      }
    });
    abertura = new Abertura(this);
    score = new OpeningScore(this);
    raiz.addView(web);
    // Added after the WebView so it is drawn on top of the page.
    raiz.addView(abertura);
    setContentView(raiz);
    web.loadUrl(BuildConfig.ENTRY);
    // Runs off the main thread because Updater does blocking network reads.
    new Thread(new Updater(this, BuildConfig.UPDATE_ORIGIN)).start();
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (abertura != null) abertura.iniciar();
    score.setPlaying(true);
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (abertura != null) abertura.pausar();
    score.setPlaying(false);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // An update's install status; the user must confirm when it carries an intent.
    Intent confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT);
    if (confirm != null) startActivity(confirm);
  }

  @Override
  protected void onDestroy() {
    score.release();
    super.onDestroy();
  }
}
