/*
 * Draws a splash screen as a custom View: a radial background and halo, 22 rising particles, a
 * centred logo bitmap, and a labelled progress bar. Callers report progress through
 * progresso(int), which never lowers the stored value until recomecar resets it. The label and the
 * accessibility description follow that value. iniciar starts a redraw loop, but only when system
 * animators are enabled; onDraw keeps the loop going while the view is shown, and pausar or
 * detaching ends it. onSizeChanged builds the two shaders that onDraw paints with.
 */
package br.renlafen.nextlab;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.view.View;

final class Abertura extends View {
  private final Paint pincel = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
  private final RectF area = new RectF();
  /**
   * Uptime at construction; particle drift is timed from here.
   */
  private final long inicio = SystemClock.uptimeMillis();
  private final Bitmap logotipo;
  private Shader fundo, halo;
  private String rotulo = "Abrindo a Nova Era";
  private int progresso;
  private boolean animando;

  Abertura(Context contexto) {
    super(contexto);
    setBackgroundColor(0xFF060B19);
    setClickable(true);
    setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
    setContentDescription(rotulo);
    // If decoding fails, the logo stays null: onDraw skips it but still lays out the bar as if it
    // were there.
    logotipo = BitmapFactory.decodeResource(getResources(), R.drawable.abertura_logo);
  }

  void iniciar() {
    // When the user has turned animations off, the view does not loop and only redraws when
    // invalidated.
    animando = ValueAnimator.areAnimatorsEnabled();
    invalidate();
  }

  void pausar() { animando = false; }

  void recomecar() {
    // The reset must come first, because progresso(int) keeps the larger of the old and new
    // values.
    progresso = 0;
    progresso(0);
  }

  void progresso(int porcento) {
    // The input is clamped to 0..100 and never goes backwards: with 60 stored, progresso(40) keeps
    // 60 and progresso(150) gives 100.
    progresso = Math.max(progresso, Math.min(100, Math.max(0, porcento)));
    // Below 35, then 35 to 99, then exactly 100.
    rotulo = progresso < 35 ? "Abrindo a Nova Era" : progresso < 100 ? "Preparando sua aventura" : "Bem-vindo à Nova Era";
    setContentDescription(rotulo + ", " + progresso + "%");
    invalidate();
  }

  @Override
  protected void onSizeChanged(int largura, int altura, int larguraAntiga, int alturaAntiga) {
    // Both gradients are centred at 40% of the height; on a 1080x1920 view the background radius
    // is 1440 and the halo radius is 475.2.
    float raio = Math.max(largura, altura) * .75f;
    fundo = new RadialGradient(largura * .5f, altura * .4f, raio,
      new int[] { 0xFF163C70, 0xFF0B1A36, 0xFF060B19 }, new float[] { 0f, .48f, 1f }, Shader.TileMode.CLAMP);
    halo = new RadialGradient(largura * .5f, altura * .4f, Math.min(largura, altura) * .44f,
      new int[] { 0x553DBEFF, 0x0C3DBEFF, 0x00000000 }, null, Shader.TileMode.CLAMP);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    int largura = getWidth(), altura = getHeight();
    // Before layout the size is zero and nothing is drawn.
    if (largura <= 0 || altura <= 0) return;
    float tempo = (SystemClock.uptimeMillis() - inicio) / 1000f;

    pincel.setShader(fundo); canvas.drawRect(0, 0, largura, altura, pincel);
    pincel.setShader(halo); canvas.drawRect(0, 0, largura, altura, pincel);
    pincel.setShader(null);
    // Partículas que sobem lentamente, espalhadas pela razão áurea
    for (int i = 0; i < 22; i++) {
      // Stepping by the golden-ratio fraction spreads the particles across the width: i=1 lands at
      // 0.738 of it and i=2 at 0.356.
      float x = ((.12f + i * .618034f) % 1f) * largura;
      // Each particle rises 0.8% of the height per second and wraps back to the bottom.
      float y = (1f - ((i * .381966f + tempo * .008f) % 1f)) * altura;
      pincel.setColor(i % 3 == 0 ? 0x89FFE1A2 : 0x607DCFFF);
      // Every third particle is gold, and every fourth is larger.
      canvas.drawCircle(x, y, dp(i % 4 == 0 ? 1.6f : .8f), pincel);
    }

    // 77% of the width, capped by 1.6 times the height and by 580dp.
    float lado = Math.min(largura * .77f, Math.min(altura * 1.6f, dp(580f)));
    // The 1/3 fallback keeps the bar position stable when there is no bitmap.
    float razao = logotipo == null ? 1f / 3f : (float) logotipo.getHeight() / logotipo.getWidth();
    float alturaLogo = lado * razao, centro = altura * .43f;
    if (logotipo != null) {
      area.set((largura - lado) / 2f, centro - alturaLogo / 2f, (largura + lado) / 2f, centro + alturaLogo / 2f);
      pincel.setColor(0xFFFFFFFF);
      canvas.drawBitmap(logotipo, null, area, pincel);
    }

    float faixa = Math.min(largura * .7f, dp(350f)), x = (largura - faixa) / 2;
    // At least 36dp below the logo and at 73% of the height, but never closer than 42dp to the
    // bottom.
    float y = Math.min(altura - dp(42f), Math.max(centro + alturaLogo / 2 + dp(36f), altura * .73f));
    pincel.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
    pincel.setTextSize(dp(12f)); pincel.setColor(0xFFE6D4AD); pincel.setTextAlign(Paint.Align.LEFT);
    canvas.drawText(rotulo, x, y - dp(13f), pincel);
    pincel.setTextAlign(Paint.Align.RIGHT);
    pincel.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
    pincel.setColor(0xFFA6C8DF); canvas.drawText(progresso + "%", x + faixa, y - dp(13f), pincel);
    area.set(x, y, x + faixa, y + dp(8f)); pincel.setColor(0xFF04101F);
    canvas.drawRoundRect(area, dp(4f), dp(4f), pincel);
    pincel.setStyle(Paint.Style.STROKE); pincel.setStrokeWidth(dp(1f)); pincel.setColor(0xFFA98A45);
    canvas.drawRoundRect(area, dp(4f), dp(4f), pincel); pincel.setStyle(Paint.Style.FILL);
    if (progresso > 0) {
      // The fill sits 2dp inside the track; at density 1 with a 350-pixel bar, 50% gives 173
      // pixels.
      area.inset(dp(2f), dp(2f));
      area.right = area.left + (faixa - dp(4f)) * progresso / 100f;
      // The gradient spans the whole track, so more progress reveals more colours instead of
      // stretching them.
      pincel.setShader(new LinearGradient(x, 0, x + faixa, 0, new int[] { 0xFF267DE5, 0xFF52CFFA, 0xFFDFEDFF }, null, Shader.TileMode.CLAMP));
      canvas.drawRoundRect(area, dp(2f), dp(2f), pincel);
      pincel.setShader(null);
    }

    // Once this condition fails, the loop ends, and only a later invalidate, such as from iniciar
    // or progresso, draws again.
    if (animando && isShown() && getWindowVisibility() == VISIBLE) postInvalidateOnAnimation();
  }

  @Override
  protected void onDetachedFromWindow() { animando = false; super.onDetachedFromWindow(); }

  private float dp(float valor) { return valor * getResources().getDisplayMetrics().density; }
}
