package app.view;

/**
 * ビューのサイズ変更を受け取るリスナ(LeafletImageView が保持し、実装クラスへキャストして使う)
 */
public interface SizeChangedListener {
}
