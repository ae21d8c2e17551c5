/*
 * Plays the opening music on a loop at 32% volume; setPlaying starts or pauses it only when the
 * state changes. If creation failed, or after release, every call does nothing.
 */
package br.renlafen.nextlab;

import android.content.Context;
import android.media.MediaPlayer;

final class OpeningScore {
  private MediaPlayer player;

  OpeningScore(Context context) {
    player = MediaPlayer.create(context, R.raw.ferro_et_fide);
    if (player != null) {
      player.setLooping(true);
      player.setVolume(.32f, .32f);
    }
  }

  void setPlaying(boolean playing) {
    if (player == null) return;
    if (playing && !player.isPlaying()) player.start();
    else if (!playing && player.isPlaying()) player.pause();
  }

  void release() {
    if (player != null) player.release();
    player = null;
  }
}
