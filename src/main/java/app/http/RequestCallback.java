package app.http;

/**
 * リクエストの作成に使う画面側の値の持ち主<br>
 * 実装クラス(MemberRegisterCallback, KeywordSearchCallback)へキャストして使う。
 */
public interface RequestCallback {
}
