/*
 * Decodes image files into Bitmaps and shrinks or enlarges them, either by an exact factor that
 * fits a target width or by a whole-number sample size chosen from the file's bounds. The two
 * width-based decoders decode the whole file, pass it to scaleBitmapToWidth, and turn any
 * exception, including one from a null decode, into a logged null result.
 * decodeScaledBitmapFromFile takes its target width from ViewUtils.getRealScreenSize.
 * decodeSampledBitmap reads only the bounds first and then decodes once with the chosen sample
 * size.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.log.Logger;

/**
 * bitmap操作系共通の処理
 */
public final class BitmapUtils {

    /**
     * 幅に合わせて縮小
     * @return Bitmap
     */
    @Nullable
    public static Bitmap decodeScaledBitmapFromFile(Context context, String filePath) {
        try {
            Point screenSize = ViewUtils.getRealScreenSize(context);
            // If decodeFile returns null, scaleBitmapToWidth throws on getWidth, and the catch
            // below turns that into a null return.
            return scaleBitmapToWidth(BitmapFactory.decodeFile(filePath), screenSize.x);

        } catch (Exception e) {
            Logger.error("" + e);
        }
        return null;
    }

    /**
     * 幅に合わせて縮小
     * @return Bitmap
     */
    public static Bitmap scaleBitmapToWidth(@NonNull Bitmap bitmap, int targetWidth){
        float alpha;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Example: a 1000x3000 bitmap with targetWidth 1080 gives alpha 1.08 and a height of 3240,
        // which is under the cap, so the width rule holds.
        alpha = (float) targetWidth/width;
        // The height cap overrides the width. For 1000x5000 at width 1080, 5400 exceeds 4096, so
        // alpha becomes 4096/5000 = 0.8192, giving about 819x4096 and leaving the width below the
        // target.
        if((height * alpha) > 4096.0f) {
            Logger.warn("OVER MAX HEIGHT!");
            alpha = 4096/(float)height;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(alpha, alpha);
        // The same factor on both axes keeps the aspect ratio, and filtering is on for smoother
        // scaling.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 幅に合わせて縮小
     * @param filePath file
     * @param targetWidth 幅
     * @return Bitmap
     */
    @Nullable
    public static Bitmap decodeBitmapScaled(String filePath, int targetWidth) {
        Bitmap scaledBitmap;
        try {
            scaledBitmap = scaleBitmapToWidth(BitmapFactory.decodeFile(filePath), targetWidth);
        } catch (Exception e) {
            Logger.error("" + e);
            scaledBitmap = null;
        }
        return scaledBitmap;
    }

    /**
     * 表示用サイズにリサイズした画像をファイルから取得
     * @param src_path   ファイルフルパス
     * @param reqWidth   圧縮リクエスト値
     * @param reqHeight  圧縮リクエスト値
     * @return           表示用のBitmap
     */
    @Nullable
    public static Bitmap decodeSampledBitmap(String src_path, int reqWidth, int reqHeight) {

        if (TextUtils.isEmpty(src_path)) {return null;}

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(src_path, options);

        final int rawWidth = options.outWidth;
        final int rawHeight = options.outHeight;

        // Integer division plus one rounds any oversize up. For example, rawWidth 3000 with
        // reqWidth 1000 gives 4, not 3. A non-positive request, or an image already within it,
        // gives 1.
        int widthSS = (reqWidth > 0 && rawWidth > reqWidth) ? rawWidth / reqWidth + 1 : 1;
        int heightSS = (reqHeight > 0 && rawHeight > reqHeight) ? rawHeight / reqHeight + 1 : 1;

        // The larger factor is taken so that both dimensions end up within the request.
        int inSampleSize = widthSS > heightSS ? widthSS : heightSS;
        if (inSampleSize <= 0) {
            inSampleSize = 1;
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;

        // The decoder may round inSampleSize down to a power of two, so the result can be somewhat
        // larger than requested. This returns null if the file cannot be decoded.
        return BitmapFactory.decodeFile(src_path, options);
    }

}
