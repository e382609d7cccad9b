package ui.shadow;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import androidx.core.graphics.ColorUtils;

public final class ShadowPainter {
   public static final float[] fourPositions;
   public static final int[] fourColors;
   /**
    * Flag 4 is Paint.DITHER_FLAG.
    */
   public final Paint blurPaint = new Paint(4);
   public int keyColor;
   public int ambientColor;
   public int spotColor;
   public final Paint erasePaint;
   public static final int[] threeColors;
   public static final float[] threePositions;
   public final Path path;
   public Paint fillPaint;
   public final Paint shadowPaint = new Paint();

   static {
      threePositions = new float[]{0.0F, 0.5F, 1.0F};
      threeColors = new int[3];
      // The repeated 0 at the start gives a hard stop before the gradient; both color arrays start
      // as zeros.
      fourPositions = new float[]{0.0F, 0.0F, 0.5F, 1.0F};
      fourColors = new int[4];
   }

   public ShadowPainter() {
      this.path = new Path();
      this.fillPaint = new Paint();
      this.setShadowColor(Color.BLACK);
      // Color 0 is fully transparent.
      this.fillPaint.setColor(0);
      this.blurPaint.setStyle(Paint.Style.FILL);
      // Copied after the fill style is set, so the erase paint also fills.
      this.erasePaint = new Paint(this.blurPaint);
   }

   /**
    * Only the key color goes to shadowPaint; ambient and spot are only stored.
    */
   public final void setShadowColor(int color) {
      this.keyColor = ColorUtils.setAlphaComponent(color, 68);
      this.ambientColor = ColorUtils.setAlphaComponent(color, 20);
      this.spotColor = ColorUtils.setAlphaComponent(color, 0);
      this.shadowPaint.setColor(this.keyColor);
   }
}
