/*
 * A horizontal row of page indicators. selectPage enables the child at the selected position,
 * disables the other children it checks and can play the anim_indicator animator on the selected
 * one. selectPage walks pageSize children, so setPageSize has to match the children added to the
 * layout. The other setters only store their values.
 */
package jp.ralnetro.android.valuewallet.view;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import jp.co.kobebussan.android.gyomuca.R;

public final class PagerIndicatorView
    extends LinearLayout
{
    // インジケータのリソース
    public int indicatorResource = R.drawable.circle;
    // インジケータの幅
    public int indicatorWidth = 10;
    // インジケータのマージン
    public int indicatorMargin = 5;
    // ページサイズ
    public int pageSize = 0;
    // 現在のページインデックス
    public int currentPage = 0;

    /**
     * コンストラクタ
     */
    public PagerIndicatorView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * ページの選択
     *
     * @param position ページ位置
     */
    public final void selectPage(int position, boolean isAnimation)
    {
        currentPage = position;
        // The loop runs to pageSize, not getChildCount. An index with no child gets null from
        // getChildAt and is skipped, and a position outside 0 to pageSize-1 leaves every checked
        // indicator disabled.
        for (int i = 0; i < pageSize; i++) {
            View indicator = getChildAt(i);
            if (indicator != null) {
                indicator.setEnabled((i == position));
                // 選択されたインジケータにアニメーションを適用
                if (isAnimation && (i == position)) {
                    // A fresh AnimatorSet is inflated on each call, so every selection animates on
                    // its own.
                    AnimatorSet animator = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.anim_indicator);
                    animator.setTarget(indicator);
                    animator.start();
                }
            }
        }
    }

    /**
     * インジケータのマージンを設定
     *
     * @param indicatorMargin マージン
     */
    public void setIndicatorMargin(int indicatorMargin)
    {
        this.indicatorMargin = indicatorMargin;
    }

    /**
     * インジケータのリソースを設定
     *
     * @param indicatorResource リソースID
     */
    public void setIndicatorResource(int indicatorResource)
    {
        this.indicatorResource = indicatorResource;
    }

    /**
     * インジケータの幅を設定
     *
     * @param indicatorWidth 幅
     */
    public void setIndicatorWidth(int indicatorWidth)
    {
        this.indicatorWidth = indicatorWidth;
    }

    /**
     * ページサイズを設定
     *
     * @param pageSize ページサイズ
     */
    public void setPageSize(int pageSize)
    {
        this.pageSize = pageSize;
    }
}
