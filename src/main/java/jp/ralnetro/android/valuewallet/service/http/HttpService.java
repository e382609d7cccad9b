/*
 * Queues HTTP requests as intents to an IntentService and reports failures found along the way as
 * local broadcasts. enqueue starts the service; if a background start throws IllegalStateException
 * on Android O or later, it restarts the service in the foreground, and if neither start works it
 * broadcasts -99 itself. onHandleIntent finds the endpoint by the intent action, checks
 * connectivity, builds the URL and hands the work to an HttpRequestTask. The application tracks
 * each started task so that resetApp can cancel it. sendResult reports -1 when there is no network
 * and -99 when a task did not start.
 */
package jp.ralnetro.android.valuewallet.service.http;

import android.app.IntentService;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.http2.ApiEndpoint;
import app.http2.HttpRequestTask;

import java.io.Serializable;

import jp.ralnetro.android.valuewallet.ValueWalletApplication;

import app.log.Logger;

import app.util.NotificationUtils;

/**
 * Runs each request on the IntentService worker thread, one intent at a time. The intent action is
 * the ApiEndpoint name, and every outcome is sent through LocalBroadcastManager with that same name as
 * the broadcast action.
 */
public final class HttpService
    extends IntentService
{
    // フォアグランドサービスフラグ
    public boolean isForeground = false;

    /**
     * The worker thread is named through IntentService, and the no-argument form lets the system
     * create the service from the intent.
     */
    public HttpService()
    {
        super("HttpService");
    }

    /**
     * アプリのリセット
     *
     * @param context コンテキスト
     */
    public static void resetApp(Context context)
    {
        if (context == null) {
            return;
        }
        // Cancels the tasks registered through trackTask in onHandleIntent. Any exception,
        // including a failed cast of the application context, is logged and not rethrown.
        try {
            // 全ての実行中のタスクをキャンセルする
            ValueWalletApplication application = (ValueWalletApplication) context.getApplicationContext();
            application.cancelAllTasks();
        } catch (Exception e) {
            Logger.error("" + e);
        }
    }

    /**
     * HTTP通信タスクをエンキュー
     *
     * @param context コンテキスト
     * @param endpoint エンドポイント
     * @param requestData リクエストデータ
     * @return エンキュー成否
     */
    public static boolean enqueue(Context context, ApiEndpoint endpoint, Bundle requestData)
    {
        // Returns false only for a null context or endpoint. Past these checks it returns true
        // even when no start succeeds, and that failure arrives as a -99 broadcast instead.
        if (context == null) {
            return false;
        }
        if (endpoint == null) {
            return false;
        }

        // The action holds the endpoint name, which onHandleIntent matches against
        // ApiEndpoint.values() to find the endpoint again.
        Intent service = new Intent(context, HttpService.class);
        service.setAction(endpoint.name());
        // The request data travels as extras, and onHandleIntent reads the same Bundle back with
        // getExtras.
        service.putExtras(requestData);

        // 廃棄フラグ
        boolean discard = false;

        // 通常のサービスとしてスタートを試みる
        try {
            // The flag is set to false first, so a plain start never asks the service to go
            // foreground. onHandleIntent reads it to choose between startForeground and
            // stopForeground.
            service.putExtra("BUNDLE_KEY_IS_START_SERVICE_FOREGROUND", false);
            context.startService(service);
        } catch (IllegalStateException e) {
            Logger.error("" + e);
            // バックグランドでのサービス起動が禁止された場合、フォアグランドサービスとして再スタートを試みる
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // This flips the flag on the same intent, so onHandleIntent calls startForeground,
                // which Android requires after startForegroundService.
                service.putExtra("BUNDLE_KEY_IS_START_SERVICE_FOREGROUND", true);
                context.startForegroundService(service);
            } else {
                // Oreo未満では処理を廃棄する
                discard = true;
            }
        } catch (Exception e) {
            Logger.error("" + e);
            discard = true;
        }

        // A discarded request gets result -99, status 0 and no data, the same code onHandleIntent
        // sends for a task that failed to start, so receivers handle both alike.
        if (discard) {
            sendResult(endpoint, context, -99, 0, null);
        }

        return true;
    }

    /**
     * HTTP通信の結果をブロードキャストで送信
     *
     * @param endpoint エンドポイント
     * @param context コンテキスト
     * @param result HTTP通信結果
     * @param statusCode ステータスコード
     * @param httpResultData 結果データ
     */
    public static void sendResult(ApiEndpoint endpoint, Context context, int result, int statusCode, Serializable httpResultData)
    {
        if (context == null) {
            return;
        }
        if (endpoint == null) {
            return;
        }

        // Receivers filter on the endpoint name as the action and read KEY_HTTP_RESULT and
        // KEY_HTTP_STATUS_CODE. The payload sits under an extra also keyed by the endpoint name
        // and is left out when httpResultData is null.
        Intent broadcast = new Intent();
        broadcast.setAction(endpoint.name());
        broadcast.putExtra("KEY_HTTP_RESULT", result);
        broadcast.putExtra("KEY_HTTP_STATUS_CODE", statusCode);
        if (httpResultData != null) {
            broadcast.putExtra(endpoint.name(), httpResultData);
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast);
    }

    /**
     * URLを組み立てる
     *
     * @param endpoint エンドポイント
     * @return URL
     */
    public final String buildUrl(ApiEndpoint endpoint)
    {
        // Scheme and authority come from the api.base system property, or the built-in base when
        // it is unset. Then endpoint.base, version and path are appended as encoded segments.
        Uri.Builder builder = new Uri.Builder();
        Uri base = Uri.parse(System.getProperty("api.base", "https://api.example"));
        builder.scheme(base.getScheme());
        StringBuilder authority = new StringBuilder(base.getEncodedAuthority());
        String prefix = endpoint.prefix;
        // A non-empty prefix is joined to the authority after a colon, so authority api.example
        // with prefix abc becomes api.example:abc.
        if (!TextUtils.isEmpty(prefix)) {
            authority.append(":").append(prefix);
        }
        builder.encodedAuthority(authority.toString());
        builder.appendEncodedPath(endpoint.base);
        builder.appendEncodedPath(endpoint.version);
        builder.appendEncodedPath(endpoint.path);
        return builder.build().toString();
    }

    @Override
    public final void onCreate()
    {
        super.onCreate();
    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public final void onHandleIntent(Intent intent)
    {
        // Null intents and intents without an action are dropped without a broadcast, because no
        // endpoint is known to report on.
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }

        // isForeground outlives a single intent while the service stays alive, so a later normal
        // intent removes the foreground state that an earlier one set. Notification id 100 is
        // used. Exceptions here are logged and the request still runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                boolean startForeground = intent.getBooleanExtra("BUNDLE_KEY_IS_START_SERVICE_FOREGROUND", false);
                if (startForeground) {
                    // フォアグランドサービスとして開始
                    Notification notification = NotificationUtils.createForegroundNotification(getApplicationContext());
                    if (notification != null) {
                        startForeground(100, notification);
                        isForeground = true;
                    }
                } else {
                    if (isForeground) {
                        // フォアグランドサービスから常駐解除する
                        stopForeground(true);
                        isForeground = false;
                    }
                }
            } catch (Exception e) {
                Logger.error("" + e);
            }
        }

        // The extras Bundle holds the data given to enqueue plus the foreground flag, and it is
        // passed whole to HttpRequestTask.
        Bundle requestData = intent.getExtras();

        // An action that matches no endpoint name lets the loop finish with no broadcast.
        ApiEndpoint[] endpoints = ApiEndpoint.values();
        for (ApiEndpoint endpoint : endpoints) {
            if (!action.equals(endpoint.name())) {
                continue;
            }

            // ネットワークの存在をチェック
            ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when no network is active, so a null result and a
            // disconnected one both count as offline. Either way -1 is reported before any task is
            // built.
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            boolean isNetworkConnect = (networkInfo != null && networkInfo.isConnected());
            if (!isNetworkConnect) {
                sendResult(endpoint, this, -1, 0, null);
                return;
            }

            // isExecuted stays false for any httpMethod other than GET, POST or GET_OTHER, for an
            // empty URL, or when send refuses the task. Each case ends in the -99 broadcast below.
            boolean isExecuted = false;
            String httpMethod = endpoint.httpMethod;
            if (TextUtils.equals("GET", httpMethod)) {
                // GET通信のタスクを起動
                HttpRequestTask task = new HttpRequestTask(getApplicationContext(), endpoint, requestData);
                String url = buildUrl(endpoint);
                if (!TextUtils.isEmpty(url)) {
                    // The GET and GET_OTHER branches pass 4 as the first argument to send, and the
                    // POST branch passes 3.
                    isExecuted = task.send(4, url, null);
                    // エンキューが成功した場合、実行中のタスク操作のためタスクをリスト管理する
                    if (isExecuted) {
                        // The task is tracked only when send accepted it, so that resetApp can
                        // later cancel it through cancelAllTasks.
                        ValueWalletApplication application = (ValueWalletApplication) getApplicationContext();
                        application.trackTask(task);
                    }
                }
            } else if (TextUtils.equals("POST", httpMethod)) {
                // POST通信のタスクを起動
                HttpRequestTask task = new HttpRequestTask(getApplicationContext(), endpoint, requestData);
                String url = buildUrl(endpoint);
                if (!TextUtils.isEmpty(url)) {
                    String content = null;
                    if (requestData != null) {
                        // The body must be stored as a String or this cast throws. A missing key
                        // or null extras leaves content null, and null is what send receives.
                        content = (String) requestData.getSerializable("KEY_HTTP_REQUEST_JSON_DATA");
                    }
                    isExecuted = task.send(3, url, content);
                    // エンキューが成功した場合、実行中のタスク操作のためタスクをリスト管理する
                    if (isExecuted) {
                        ValueWalletApplication application = (ValueWalletApplication) getApplicationContext();
                        application.trackTask(task);
                    }
                }
            } else if (TextUtils.equals("GET_OTHER", httpMethod)) {
                // GET通信のタスクを起動(クエリが動的、独自URL体系、固定URL)
                HttpRequestTask task = new HttpRequestTask(getApplicationContext(), endpoint, requestData);
                Uri.Builder builder = new Uri.Builder();
                // No scheme or authority is added here, so base has to hold the full address
                // prefix itself. The query string is appended only when it is present.
                builder.encodedPath(System.getProperty("api.postcode.base", endpoint.base));
                builder.appendEncodedPath(endpoint.path);
                String url = builder.build().toString();
                if (!TextUtils.isEmpty(url)) {
                    String query = null;
                    if (requestData != null) {
                        // The query is concatenated directly after the path, so the caller
                        // supplies any leading separator such as ? itself.
                        query = (String) requestData.getSerializable("KEY_HTTP_REQUEST_QUERY_STRING");
                    }
                    if (query != null) {
                        url = url + query;
                    }
                    isExecuted = task.send(4, url, null);
                    // エンキューが成功した場合、実行中のタスク操作のためタスクをリスト管理する
                    if (isExecuted) {
                        ValueWalletApplication application = (ValueWalletApplication) getApplicationContext();
                        application.trackTask(task);
                    }
                }
            }

            // サービスからのタスク起動に失敗した場合処理を廃棄する
            if (!isExecuted) {
                sendResult(endpoint, this, -99, 0, null);
            }

            // 処理が見つかったので終了
            return;
        }
    }
}
