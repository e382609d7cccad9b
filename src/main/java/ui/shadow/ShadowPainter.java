/*
 * Holds the paints and colors used to draw a shadow derived from one base color. setShadowColor
 * produces three alpha levels of that color (68, 20 and 0 out of 255), and the constructor applies
 * it with black. The static position arrays (0, 0.5, 1 for edges and 0, 0, 0.5, 1 for corners)
 * have color arrays of matching length that start as zeros.
 */
package ui.shadow;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import androidx.core.graphics.ColorUtils;

public final class ShadowPainter {
   public static final float[] cornerPositions;
   public static final int[] cornerColors;
   /**
    * The dither flag carries over to edgeShadowPaint, which is copied from this paint in the
    * constructor.
    */
   public final Paint cornerShadowPaint = new Paint(Paint.DITHER_FLAG);
   public int shadowStartColor;
   public int shadowMiddleColor;
   public int shadowEndColor;
   public final Paint edgeShadowPaint;
   public static final int[] edgeColors;
   public static final float[] edgePositions;
   public final Path path;
   public Paint transparentPaint;
   public final Paint shadowPaint = new Paint();

   static {
      edgePositions = new float[]{0.0F, 0.5F, 1.0F};
      edgeColors = new int[3];
      cornerPositions = new float[]{0.0F, 0.0F, 0.5F, 1.0F};
      cornerColors = new int[4];
   }

   public ShadowPainter() {
      this.path = new Path();
      this.transparentPaint = new Paint();
      this.setShadowColor(Color.BLACK);
      this.transparentPaint.setColor(Color.TRANSPARENT);
      this.cornerShadowPaint.setStyle(Paint.Style.FILL);
      // Copied after the fill style is set, so the edge shadow paint also fills.
      this.edgeShadowPaint = new Paint(this.cornerShadowPaint);
   }

   /**
    * Only the start color goes to shadowPaint; the middle and end colors are only stored.
    */
   public final void setShadowColor(int color) {
      // Example with BLACK: start 0x44000000, middle 0x14000000, end 0x00000000.
      this.shadowStartColor = ColorUtils.setAlphaComponent(color, 68);
      this.shadowMiddleColor = ColorUtils.setAlphaComponent(color, 20);
      this.shadowEndColor = ColorUtils.setAlphaComponent(color, 0);
      this.shadowPaint.setColor(this.shadowStartColor);
   }
}
