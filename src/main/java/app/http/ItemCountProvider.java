package app.http;

/**
 * 履歴取得(CARD_HIST / POINT_HIST)のページング状態<br>
 * getItemCount の件数が次のリクエストの開始位置になる。
 */
public interface ItemCountProvider {

    /**
     * 表示済みの件数を返す
     * @return 件数
     */
    int getItemCount();

    /**
     * リクエストを作成した後に呼ばれる
     */
    void reset();
}
