package app.http;

/**
 * お知らせ(INFO)のページングに使う取得済み一覧の持ち主<br>
 * 実装クラス(InfoListFragment.InfoListProfileSource)へキャストして使う。
 */
public interface InfoPagingSource {
}
