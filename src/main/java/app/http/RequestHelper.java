package app.http;

/**
 * 店舗詳細画面のリクエスト補助(保持するだけで参照されない)
 */
public final class RequestHelper {
}
