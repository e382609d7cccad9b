/*
 * A custom view that draws the bitmap's imageRect into displayRect and lets the user pan, fling,
 * pinch and double-tap to zoom. Each gesture edits displayRect and pushes back any edge that would
 * move inside fitRect, the rectangle that fitImage sets on each size change. onDraw draws the
 * bitmap and, while a ZoomAnimation runs, interpolates scale and offset over 300 ms, invalidating
 * until the animation is done. A fling runs through the Scroller, which computeScroll polls each
 * frame. The size limits and scale are public fields that start at 0 or 1 and are set from outside
 * together with bitmap and imageRect.
 */
package jp.ralnetro.android.valuewallet.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Scroller;

import androidx.core.view.GestureDetectorCompat;
import androidx.core.view.ViewCompat;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class ZoomImageView
    extends View
{
    // 画像
    public Bitmap bitmap;
    // 画像の描画範囲
    public final Rect imageRect = new Rect();
    // 画像の表示位置
    public final RectF displayRect = new RectF();
    // 画像の縮小/拡大表示の位置
    public RectF fitRect = null;
    // 画像の倍率
    public float scale = 1.0f;
    // 画像の最大表示倍率
    public float maxScale = 1.0f;
    // 画像の最小表示倍率
    public float minScale = 1.0f;
    // 画像の最大表示幅
    public float maxWidth = 0.0f;
    // 画像の最大表示高さ
    public float maxHeight = 0.0f;
    // 画像の最小表示幅
    public float minWidth = 0.0f;
    // 画像の最小表示高さ
    public float minHeight = 0.0f;
    // ドラッグスクロール
    public Scroller scroller;
    // 画面のダブルタップ操作の可否
    public boolean doubleTapEnabled = false;
    // スケールジェスチャー
    public ScaleGestureDetector scaleDetector;
    // ジェスチャー
    public GestureDetectorCompat gestureDetector;
    // アニメーション
    public final ZoomAnimation animation = new ZoomAnimation();
    // 描画用ペイント
    public static final Paint paint = new Paint();
    // タップ時リスナ
    public OnSingleTapListener singleTapListener = null;

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     * @param attrs 属性
     */
    public ZoomImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetectorCompat(context, new GestureListener());
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        setFocusable(true);
        setLayerType(LAYER_TYPE_SOFTWARE, paint);
    }

    /**
     * ダブルタップを有効
     *
     * @param enabled ENABLE
     */
    public void setEnableDoubleTap(boolean enabled)
    {
        doubleTapEnabled = enabled;
    }

    /**
     * タップ時リスナ
     *
     * @param listener リスナ
     */
    public void setOnSingleTapListener(OnSingleTapListener listener)
    {
        singleTapListener = listener;
    }

    /**
     * 拡大/縮小
     */
    public final void fitImage()
    {
        // Below scale 1 the fit rectangle is the view size times scale, centred. For example, a
        // 1000x800 view at scale 0.5 gives a 500x400 rectangle offset to (250, 200); displayRect
        // is not touched in this branch.
        if (scale < 1.0f) {
            float fw = getWidth() * scale;
            float fh = getHeight() * scale;
            fitRect = new RectF(0.0f, 0.0f, fw, fh);
            float tx = (getWidth() - fw) / 2.0f;
            float ty = (getHeight() - fh) / 2.0f;
            fitRect.offsetTo(tx, ty);
        } else {
            // Otherwise, on each axis, minWidth or minHeight is centred where it is smaller than
            // the view and clipped to the view size where it is not. For example, minWidth 600 in
            // a 1000-wide view gives left 200 and right 800. displayRect is then reset to this
            // rectangle, dropping any zoom.
            float width = getWidth();
            float height = getHeight();
            float tx = 0.0f;
            float ty = 0.0f;
            float fit_width = minWidth;
            float fit_height = minHeight;
            if (fit_width < width) {
                tx = (width - fit_width) / 2.0f;
            } else {
                fit_width = width;
            }
            if (fit_height < height) {
                ty = (height - fit_height) / 2.0f;
            } else {
                fit_height = height;
            }
            // 移動した座標を始点とする
            fitRect = new RectF(tx, ty, tx + fit_width, ty + fit_height);
            displayRect.set(fitRect);
        }
    }

    @Override
    public final void computeScroll()
    {
        super.computeScroll();

        // フリックスクロール
        if (scroller.computeScrollOffset()) {
            // フリックの移動量を反映
            int tx = scroller.getCurrX();
            int ty = scroller.getCurrY();
            displayRect.offsetTo(tx, ty);
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public final void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // 画像が無い場合は無処理
        if (bitmap == null) {
            return;
        }

        canvas.drawBitmap(bitmap, imageRect, displayRect, paint);
        // The interpolation is linear: 150 ms into the 300 ms run, scale is startScale plus half
        // of deltaScale, rounded to two decimals. At or past 300 ms the target values are taken
        // and running is cleared, so later frames draw without animating.
        if (animation.running) {
            long duration = 300L;
            long anim = System.currentTimeMillis() - animation.startTime;
            if (anim >= duration) {
                animation.running = false;
                animation.scale = animation.targetScale;
                animation.offsetX = animation.targetX;
                animation.offsetY = animation.targetY;
            } else {
                float duration_rate = (float) anim / (float) duration;
                animation.scale = animation.round2(animation.startScale + animation.deltaScale * duration_rate);
                animation.offsetX = animation.round2(animation.startX + animation.deltaX * duration_rate);
                animation.offsetY = animation.round2(animation.startY + animation.deltaY * duration_rate);
            }

            RectF next_rect = new RectF(displayRect);
            // The animated scale multiplies the bitmap's source size, clamped between the min and
            // max display sizes. For example, a 400-wide imageRect at scale 1.5 gives 600 unless
            // maxWidth is smaller.
            float fw = imageRect.width() * animation.scale;
            if (fw > maxWidth) {
                fw = maxWidth;
            } else if (fw < minWidth) {
                fw = minWidth;
            }
            float fh = imageRect.height() * animation.scale;
            if (fh > maxHeight) {
                fh = maxHeight;
            } else if (fh < minHeight) {
                fh = minHeight;
            }
            float fx = animation.offsetX;
            float fy = animation.offsetY;
            next_rect.left = fx;
            next_rect.top = fy;
            next_rect.right = fx + fw;
            next_rect.bottom = fy + fh;
            // 位置調整
            if (next_rect.left > fitRect.left) {
                next_rect.left = fitRect.left;
                next_rect.right = next_rect.left + fw;
            }
            if (next_rect.right < fitRect.right) {
                next_rect.right = fitRect.right;
                next_rect.left = next_rect.right - fw;
            }
            if (next_rect.top > fitRect.top) {
                next_rect.top = fitRect.top;
                next_rect.bottom = next_rect.top + fh;
            }
            if (next_rect.bottom < fitRect.bottom) {
                next_rect.bottom = fitRect.bottom;
                next_rect.top = next_rect.bottom - fh;
            }
            displayRect.set(next_rect);
            // invalidate schedules the next onDraw, and that call is what advances the animation
            // frame by frame.
            invalidate();
        }
    }

    @Override
    public final void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        try {
            // The bitmap is recycled on detach, so it must not be shared with views still drawing
            // it, and a reattached view draws nothing until a new bitmap is assigned.
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
        } catch (Exception e) {
            e.toString();
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Any touch stops a running fling at once. The non-short-circuit | ensures both detectors
        // and the base view see every event, and the result is true if any of them consumed it.
        scroller.forceFinished(true);
        boolean ret = scaleDetector.onTouchEvent(event);
        ret |= gestureDetector.onTouchEvent(event);
        ret = super.onTouchEvent(event) | ret;
        return ret;
    }

    /** リスナー */
    public interface OnSingleTapListener
    {
    }

    /**
     * アニメーション
     */
    public final class ZoomAnimation
    {
        // 実行中か否か
        public boolean running;
        // 開始スケール
        public float startScale;
        // 終了スケール
        public float targetScale;
        // 開始位置X座標
        public float startX;
        // 終了位置X座標
        public float targetX;
        // 開始位置Y座標
        public float startY;
        // 終了位置Y座標
        public float targetY;
        // 開始からの変化量
        public float deltaScale;
        // 開始からのX座標変化量
        public float deltaX;
        // 開始からのY座標変化量
        public float deltaY;
        // 起動時間
        public long startTime;
        // スケール
        public float scale;
        // X座標
        public float offsetX;
        // Y座標
        public float offsetY;

        /**
         * 小数点2桁までに丸める
         */
        public final float round2(float value)
        {
            // The result goes back to float, so it is the float nearest the two-decimal value, not
            // that value exactly.
            BigDecimal b = new BigDecimal(String.valueOf(value));
            // Rounds half up, applied to the decimal string of the float, so
            // 1.234 becomes 1.23 and 1.235 becomes 1.24.
            return b.setScale(2, RoundingMode.HALF_UP).floatValue();
        }
    }

    /**
     * ジェスチャリスナ
     */
    public final class GestureListener extends GestureDetector.SimpleOnGestureListener
    {
        // スワイプ(ユーザー判断によるスクロールイベントデータの連続受信)
        @Override
        public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // 表示範囲から外れる方向の移動量は0にする
            RectF next = new RectF(displayRect);
            // distanceX and distanceY are the previous minus the current finger position, so the
            // image moves by their negation. When the moved rectangle no longer contains fitRect,
            // each axis whose move would expose an edge of fitRect is zeroed. For example,
            // dragging right until left passes fitRect.left cancels only the horizontal move.
            next.offset(-distanceX, -distanceY);
            if (!next.contains(fitRect)) {
                if (distanceX < 0) {
                    // 右に移動
                    if (next.left > fitRect.left) distanceX = 0;
                } else {
                    // 左に移動
                    if (next.right < fitRect.right) distanceX = 0;
                }
                if (distanceY < 0) {
                    // 下に移動
                    if (next.top > fitRect.top) distanceY = 0;
                } else {
                    // 上に移動
                    if (next.bottom < fitRect.bottom) distanceY = 0;
                }
            }
            // 必要があれば移動量を補正して画像を移動
            displayRect.offset(-distanceX, -distanceY);
            // 再描画
            invalidate();
            return true;
        }

        // フリック時(ダウンイベント-アップイベント)
        @Override
        public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            int startX = Math.round(displayRect.left);
            int startY = Math.round(displayRect.top);
            int maxX;
            int minX;
            // When the image is wider than fitRect, x may range from the left edge at which right
            // meets fitRect.right up to fitRect.left. For example, displayRect 0..1500 with
            // fitRect 0..1000 gives minX -500 and maxX 0. Otherwise minX is the current left and
            // maxX is fitRect's width minus the image's width.
            if (displayRect.width() > fitRect.width()) {
                minX = Math.round(displayRect.left - (displayRect.right - fitRect.right));
                maxX = Math.round(fitRect.left);
            } else {
                maxX = Math.round(fitRect.width() - displayRect.width());
                minX = startX;
            }
            int maxY;
            int minY;
            if (displayRect.height() > fitRect.height()) {
                minY = Math.round(displayRect.top - (displayRect.bottom - fitRect.bottom));
                maxY = Math.round(fitRect.top);
            } else {
                maxY = Math.round(fitRect.height() - displayRect.height());
                minY = startY;
            }

            // 画像移動の慣性イベント契機
            scroller.fling(startX, startY, Math.round(velocityX), Math.round(velocityY),
                    minX, maxX, minY, maxY);
            // This starts the frame loop that computeScroll keeps going while the Scroller moves.
            ViewCompat.postInvalidateOnAnimation(ZoomImageView.this);
            return true;
        }

        // ダブルタップ(タップ-タップ)
        @Override
        public final boolean onDoubleTap(MotionEvent e) {
            // Returning false while double tap is disabled leaves the event unconsumed.
            if (!doubleTapEnabled) {
                return false;
            }
            // ダブルタップ位置を基準にズーム
            displayRect.width();
            float max_scale = maxScale;
            float width = displayRect.width();
            // At exactly minWidth, the fit size, a double tap does nothing. Otherwise
            // current_scale is the width ratio to minWidth, and the target is the scale field,
            // divided by maxScale when it is below maxScale.
            if (width != minWidth) {
                // 現在の倍率を算出
                float current_scale = displayRect.width() / minWidth;
                // 目的の倍率を単位とした現在の倍率
                float scale = ZoomImageView.this.scale;
                if (scale < max_scale) {
                    scale /= max_scale;
                }

                float cx = displayRect.left;
                float cy = displayRect.top;
                float mx = e.getX();
                float my = e.getY();
                // The target offset keeps the tapped point still on screen. For example, with left
                // 100, tap x 300 and diff_scale 0.5, tx = 100 + 0.5 * (100 - 300) = 0.
                float diff_scale = (scale / current_scale) - 1.0f;
                float tx = cx + diff_scale * (cx - mx);
                float ty = cy + diff_scale * (cy - my);

                // The animation's current values start from what is on screen, so each run begins
                // at the displayed picture.
                animation.scale = animation.round2(current_scale);
                animation.offsetX = animation.round2(cx);
                animation.offsetY = animation.round2(cy);

                // 実行中でなく、いずれかの値が変化する場合のみアニメーションを開始する
                if (!animation.running
                        && (animation.round2(scale) != animation.round2(animation.scale)
                        || animation.round2(tx) != animation.round2(animation.offsetX)
                        || animation.round2(ty) != animation.round2(animation.offsetY))) {
                    // ズーム表示アニメーション
                    animation.startScale = animation.round2(animation.scale);
                    animation.startX = animation.round2(animation.offsetX);
                    animation.startY = animation.round2(animation.offsetY);
                    animation.targetScale = animation.round2(scale);
                    animation.targetX = animation.round2(tx);
                    animation.targetY = animation.round2(ty);
                    animation.deltaScale = animation.round2(animation.targetScale - animation.startScale);
                    animation.deltaX = animation.round2(animation.targetX - animation.startX);
                    animation.deltaY = animation.round2(animation.targetY - animation.startY);
                    // startTime anchors the elapsed time that onDraw compares with its 300 ms
                    // duration.
                    animation.startTime = System.currentTimeMillis();
                    animation.running = true;

                    // This triggers the first onDraw frame of the zoom animation.
                    invalidate();
                }
            }
            return true;
        }

        // シングルタップ(タップ)
        @Override
        public final boolean onSingleTapConfirmed(MotionEvent e) {
            return true;
        }
    }

    /**
     * スケールリスナ
     */
    public final class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener
    {
        // ピンチイン/ピンチアウト開始時
        @Override
        public final boolean onScaleBegin(ScaleGestureDetector detector) {
            // Returning true lets the detector go on to deliver onScale events for this gesture.
            if (detector == null) {
                return false;
            }
            detector.getScaleFactor();
            return true;
        }

        // ピンチイン/ピンチアウト終了時
        @Override
        public final void onScaleEnd(ScaleGestureDetector detector) {
        }

        // ピンチイン/ピンチアウト中(タッチダウン以降の移動イベント)
        @Override
        public final boolean onScale(ScaleGestureDetector detector) {
            if (detector == null) {
                return false;
            }
            // 拡大率から新しいサイズを算出
            float scale_factor = detector.getScaleFactor();
            // The factor is the change since the last onScale event, so each call multiplies the
            // current size and then clamps it. For example, a width of 800 with factor 1.25
            // becomes 1000 unless maxWidth is lower.
            float new_width = displayRect.width() * scale_factor;
            if (new_width > maxWidth) {
                new_width = maxWidth;
            } else if (new_width < minWidth) {
                new_width = minWidth;
            }
            float new_height = displayRect.height() * scale_factor;
            if (new_height > maxHeight) {
                new_height = maxHeight;
            } else if (new_height < minHeight) {
                new_height = minHeight;
            }

            RectF new_rect = new RectF(displayRect);
            // 拡大/縮小
            float offset_x = (new_rect.width() - new_width);
            float offset_y = (new_rect.height() - new_height);

            new_rect.right = new_rect.left + new_width;
            new_rect.bottom = new_rect.top + new_height;

            // ピンチの中心座標に合わせて移動
            float current_x = detector.getFocusX();
            float current_y = detector.getFocusY();
            // The size change is shared out by where the focus lies against fitRect's right and
            // bottom edges. For example, focus x 250, fitRect.right 1000 and a width growing by
            // 200 shift the rectangle by 0.25 * -200 = -50, keeping the focus area roughly in
            // place.
            new_rect.offset(current_x / fitRect.right * offset_x, current_y / fitRect.bottom * offset_y);

            // 各境界面を考慮に入れる
            float fit_left = fitRect.left;
            float fit_top = fitRect.top;
            float fit_right = fitRect.right;
            float fit_bottom = fitRect.bottom;
            // Each edge that would come inside fitRect is pinned to it with the new size kept. For
            // an image narrower than fitRect both horizontal checks can fire, and the right-edge
            // one, applied last, decides.
            if (new_rect.left > fit_left) {
                // 左
                new_rect.left = fit_left;
                new_rect.right = fit_left + new_width;
            }
            if (new_rect.right < fit_right) {
                // 右
                new_rect.right = fit_right;
                new_rect.left = fit_right - new_width;
            }
            if (new_rect.top > fit_top) {
                // 上
                new_rect.top = fit_top;
                new_rect.bottom = fit_top + new_height;
            }
            if (new_rect.bottom < fit_bottom) {
                // 下
                new_rect.bottom = fit_bottom;
                new_rect.top = fit_bottom - new_height;
            }

            // 画像移動
            displayRect.set(new_rect);
            invalidate();
            return true;
        }
    }
}
