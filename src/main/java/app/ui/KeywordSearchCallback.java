/*
 * Holds one immutable query string as a RequestCallback, handed to the request manager for shop
 * keyword searches.
 */
package app.ui;

import app.http.RequestCallback;

/**
 * 	キーワード検索リクエストコールバック
 *
 */
public final class KeywordSearchCallback implements RequestCallback {

    public final String query;

    /**
     * コンストラクタ
     *
     * @param query query
     */
    public KeywordSearchCallback(String query) {

        this.query = query;
    }
}
