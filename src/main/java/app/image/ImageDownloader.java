/*
 * Runs at most one image download task per URL, tracking each started URL in a set and its task in
 * a map that every method updates together. A URL is accepted again only after cancel, cancelAll
 * or remove clears it.
 */
package app.image;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import app.download.DownloadCallback;
import app.download.ImageDownloadTask;
import app.log.Logger;

/**
 * 画像ダウンロードのリクエストをURLごとに1件だけ実行する<br>
 * 完了(onComplete/onDownloaded)したURLは remove で、中止されたURLは cancel で忘れる。
 */
public final class ImageDownloader {

    /**
     * ダウンロード中のURL
     */
    public final HashSet<String> downloadingUrls = new HashSet<>();

    /**
     * URLごとの実行中タスク
     */
    public final HashMap<String, ImageDownloadTask> tasks = new HashMap<>();

    /**
     * ダウンロードを開始する
     * @param context コンテキスト
     * @param url 画像のURL
     * @param saveDir 保存ディレクトリ
     * @param extras 結果と一緒に返すパラメータ
     * @param callback 結果の通知先
     * @return true:開始した、false:同じURLをダウンロード中か開始できない
     */
    public boolean download(Context context, String url, String saveDir, Bundle extras, DownloadCallback callback) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        // A URL still recorded from an earlier start is refused, even if that task has finished
        // but remove was never called.
        if (downloadingUrls.contains(url)) {
            return false;
        }
        ImageDownloadTask task = new ImageDownloadTask(context, url, saveDir, extras, callback);
        try {
            task.execute();
        } catch (Exception e) {
            Logger.exception("", e);
            return false;
        }
        // The URL is recorded only after execute succeeds, so a throw leaves no entry and the same
        // URL can be tried again.
        downloadingUrls.add(url);
        tasks.put(url, task);
        return true;
    }

    /**
     * URLのダウンロードを中止して忘れる
     * @param url 画像のURL
     */
    public void cancel(String url) {
        ImageDownloadTask task = tasks.remove(url);
        downloadingUrls.remove(url);
        if (task != null && !task.isCancelled()) {
            task.cancel(true);
        }
    }

    /**
     * すべてのダウンロードを中止する
     */
    public void cancelAll() {
        // The tasks are copied first because clearing the map also empties its values view.
        ArrayList<ImageDownloadTask> list = new ArrayList<>(tasks.values());
        tasks.clear();
        downloadingUrls.clear();
        for (ImageDownloadTask task : list) {
            if (!task.isCancelled()) {
                task.cancel(true);
            }
        }
    }

    /**
     * 完了したURLを忘れる
     * @param url 画像のURL
     */
    public void remove(String url) {
        // Unlike cancel, this only forgets the URL and does not cancel the task.
        tasks.remove(url);
        downloadingUrls.remove(url);
    }
}
