/*
 * Rebuilds the local favorite-shop table from the server's member profile. onHandleIntent requests
 * USER_INFO through HttpRequestManager. When handleMessage gets message 12, it marks recovery
 * done, calls KeyboardUtils.setFavoriteShop(false, id) for each stored favorite and resets the
 * table. It then calls setFavoriteShop(true, id) for each server favorite and refills the table
 * inside a transaction. Any other message cancels pending requests.
 */
package jp.ralnetro.android.valuewallet.service.fcm;

import app.http.HttpRequestManager;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import app.api.response.MemberProfileResponse;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import app.garlevik.ShopRepository;
import app.garlevik.PreferenceStore;

import app.model.MemberProfile;

import app.util.KeyboardUtils;

import app.log.Logger;

/**
 * テーブルリセット後、お気に入り情報をサーバーから取得し、お気に入り店舗テーブルを復旧する
 */
public class TopicFavoriteShopRecoverIntentService extends IntentService implements Handler.Callback {
    private static final String TOPIC_FAVORITE_SHOP_RECOVER = "jp.ralnetro.android.valuewallet.service.fcm.action.TOPIC_FAVORITE_SHOP_RECOVER";

    public final HttpRequestManager syncTask;

    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }

    public TopicFavoriteShopRecoverIntentService() {
        super("TopicFavoriteShopRecoverIntentService");
        syncTask = new HttpRequestManager(this, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // Only the exact action sent by SplashActivity starts the USER_INFO request, and
            // anything else is ignored.
            if (TOPIC_FAVORITE_SHOP_RECOVER.equals(action)) {
                // ユーザー情報取得
                ArrayList<HttpRequestManager.RequestType> types = new ArrayList<>();
                types.add(HttpRequestManager.RequestType.USER_INFO);
                syncTask.startRequests(types);
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        MemberProfileResponse data;
        switch (msg.what) {
            case 12:
                data = syncTask.userInfo;
                // A missing response only logs a warning: the recovered flag stays unmarked and no
                // table or favorite data changes.
                if (data == null) {
                    Logger.warn("JsonGetUserInfoEntity null");
                    return false;
                }

                // フラグマーク
                PreferenceStore.getInstance(getApplicationContext()).markFavoriteShopRecovered();

                // お気に入りテーブルリセット
                ShopRepository repository = ShopRepository.getInstance(getApplicationContext());
                // The removal step runs only when the repository returns a set. A null set skips
                // both the per-id calls and the first table reset.
                Set<Long> delIds = repository.loadFavoriteShopIds();
                if (delIds != null) {
                    // トピック削除
                    for (Long favoriteShopId : delIds) {
                        KeyboardUtils.setFavoriteShop(false, favoriteShopId);
                    }
                    // endTransaction receives the reset's result. If beginTransaction fails, the
                    // reset is skipped.
                    if (repository.beginTransaction()) {
                        // お気に入りテーブルリセット
                        repository.endTransaction(repository.resetFavoriteTable());
                    }
                }
                MemberProfile userInfo = data.memberProfile;
                if (userInfo != null) {
                    // テーブル再構築
                    if (userInfo.favoriteShopIds != null) {
                        // トピック登録
                        for (Long favoriteShopId : userInfo.favoriteShopIds) {
                            KeyboardUtils.setFavoriteShop(true, favoriteShopId);
                        }
                        // Duplicates in the server list collapse here. For example, [3, 5, 3]
                        // stores ids 3 and 5, though setFavoriteShop(true, ...) was called three
                        // times above.
                        HashSet<Long> favoriteShopIds = new HashSet<>(userInfo.favoriteShopIds);
                        repository = ShopRepository.getInstance(getApplicationContext());
                        if (repository.beginTransaction()) {
                            // お気に入りテーブルリセット
                            boolean result = repository.resetFavoriteTable();
                            // お気に入り追加
                            result = result && repository.addFavoriteShops(favoriteShopIds);
                            // result is true only when both the reset and the add succeed. A
                            // failed reset skips addFavoriteShops because && short-circuits.
                            repository.endTransaction(result);
                        }
                    }
                }
                break;
            case 100:
            // Message 100 and every other code reach cancelRequests, so any message other than 12
            // stops the manager's requests.
            default:
                syncTask.cancelRequests();
                break;
        }
        return false;
    }
}
