package br.renlafen.nextlab;

final class BuildConfig {
  static final int VERSION_CODE = 16;

  static final String SITE_HOST = "game.example";
  static final String HOST = "jogo.game.example";
  static final String ENTRY = "https://" + HOST + "/android/iniciar";
  static final String UPDATE_ORIGIN = "https://updates.example";
}
