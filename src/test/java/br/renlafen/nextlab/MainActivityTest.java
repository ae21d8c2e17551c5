/*
 * Robolectric tests that drive MainActivity through its lifecycle and call the WebView's clients
 * directly. They check that the entry page loads, that music plays only while resumed, the
 * opening's progress text, removal of the opening after the page finishes, link routing, and
 * forwarding of install confirmations. Private state, such as the OpeningScore player and the
 * Abertura logotipo, is read by reflection.
 */
package br.renlafen.nextlab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.webkit.WebViewClient;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  private ActivityController<MainActivity> controller;
  private MainActivity activity;
  private MediaPlayer player;

  @Before
  public void start() {
    // Gives every data source a default media info, since the shadow player otherwise rejects
    // sources it does not know.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    // setup runs create, start and resume, so the music is already playing when each test begins.
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    activity = controller.get();
    player = ReflectionHelpers.getField(activity.score, "player");
  }

  @Test
  public void loadsGameAndPlaysMusicOnlyWhileInFront() {
    assertEquals(BuildConfig.ENTRY, shadowOf(activity.web).getLastLoadedUrl());
    assertTrue(player.isPlaying());
    controller.pause();
    assertFalse(player.isPlaying());
    controller.resume();
    assertTrue(player.isPlaying());
  }

  @Test
  public void pageProgressShowsOnOpeningAndRestartsWithNewLoad() {
    // Called straight on the chrome client; the Abertura reports its progress through its content
    // description.
    shadowOf(activity.web).getWebChromeClient().onProgressChanged(activity.web, 50);
    assertEquals("Preparando sua aventura, 50%", activity.abertura.getContentDescription());
    // A new page start resets the text to 0% and changes the label.
    shadowOf(activity.web).getWebViewClient().onPageStarted(activity.web, BuildConfig.ENTRY, null);
    assertEquals("Abrindo a Nova Era, 0%", activity.abertura.getContentDescription());
  }

  @Test
  public void finishedPageTakesOpeningAwayAndReleasesMusic() {
    // Held locally because onPageFinished clears activity.abertura.
    Abertura abertura = activity.abertura;
    shadowOf(activity.web).getWebViewClient().onPageFinished(activity.web, BuildConfig.ENTRY);
    assertEquals("Bem-vindo à Nova Era, 100%", abertura.getContentDescription());
    // END shows that release was called on the player, not just pause.
    assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    // One second passes the 600 ms delay, so the queued removeView runs.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertNull(abertura.getParent());
  }

  @Test
  public void gameLinksStayAndOthersOpenOutside() {
    WebViewClient client = shadowOf(activity.web).getWebViewClient();
    // game.example must be one of the two allowed hosts; the path plays no part in the decision.
    assertFalse(client.shouldOverrideUrlLoading(activity.web, "https://game.example/noticias"));
    assertFalse(client.shouldOverrideUrlLoading(activity.web, BuildConfig.ENTRY));
    assertTrue(client.shouldOverrideUrlLoading(activity.web, "https://outro.example/"));
    Intent opened = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, opened.getAction());
    assertEquals("https://outro.example/", opened.getDataString());
  }

  @Test
  public void installStatusThatNeedsUserStartsConfirmation() {
    Intent confirm = new Intent("android.content.pm.action.CONFIRM_INSTALL");
    // Shapes an install status the way onNewIntent expects it, with the confirmation inside
    // EXTRA_INTENT.
    controller.newIntent(new Intent().putExtra(Intent.EXTRA_INTENT, confirm));
    assertEquals(confirm.getAction(), shadowOf(activity).getNextStartedActivity().getAction());
  }

  @Test
  public void aberturaClampsProgressAndNeverGoesBack() {
    Abertura abertura = new Abertura(activity);
    assertNotNull(ReflectionHelpers.getField(abertura, "logotipo"));
    abertura.progresso(60);
    // A lower value after 60 leaves 60 shown.
    abertura.progresso(40);
    assertEquals("Preparando sua aventura, 60%", abertura.getContentDescription());
    // 150 is clamped to 100, which also switches to the welcome label.
    abertura.progresso(150);
    assertEquals("Bem-vindo à Nova Era, 100%", abertura.getContentDescription());
  }
}
