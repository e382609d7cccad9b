package listener;

/**
 * MainActivityの画面結果(onActivityResult)を受け取るリスナ<br>
 * 実装クラス(ShopLocationFragment)へキャストして使う。
 */
public interface ResultListener {
}
