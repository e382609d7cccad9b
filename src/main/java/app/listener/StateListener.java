package app.listener;

/**
 * 画面の状態通知を受け取るリスナ(実装クラスへキャストして使う)
 */
public interface StateListener {
}
