package br.renlafen.nextlab;

public final class R {
  public static final class mipmap {
    public static final int ic_launcher = 2130903040;
    public static final int ic_launcher_foreground = 2130903041;
  }

  public static final class drawable {
    public static final int abertura_brasao = 2130837504;
    public static final int abertura_faixa = 2130837505;
    public static final int abertura_logo = 2130837506;
    public static final int abertura_nome = 2130837507;
    public static final int splash_icon = 2130837508;
    public static final int splash_logo = 2130837509;
    public static final int splash_window = 2130837510;
  }

  public static final class color {
    public static final int gk_icon_bg = 2130771968;
    public static final int gk_splash_bg = 2130771969;
  }

  public static final class raw {
    public static final int ferro_et_fide = 2130968576;
  }

  public static final class style {
    public static final int GkSplash = 2131034112;
  }
}
