/*
 * Downloads one URL into a directory on a background thread and reports the outcome through a
 * DownloadCallback. doInBackground checks for an active network, retries the request while the
 * connection reports error result 1, and passes a 200 response to saveResponse. saveResponse
 * streams the body to a file named after the URL's last path segment. The file is kept only if its
 * length equals Content-Length, and its modification time is set to the server's Last-Modified so
 * an identical file can be reused later. onComplete receives 0 when a file was delivered, -1 when
 * there was no network, and RESULT_NONE otherwise.
 */
package app.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import app.util.ImageKeys;

import app.util.CommonUtils;

import app.http2.HttpConnection;
import app.http2.HttpRequest;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URLConnection;

import app.log.Logger;

/** アプリ内DLマネージャー  */
public final class ImageDownloadTask extends AsyncTask<Void, Void, Integer> {
   public static final int DEFAULT_STATUS = 0;
   /**
    * Returned when preconditions fail, when the download or save produces no file, or when
    * onDownloaded or onAfterDownloaded throws.
    */
   private static final int RESULT_NONE = -99;
   public final DownloadCallback callback;
   public final Context context;
   public final String url;
   public final String saveDir;
   public final Bundle extras;

   /** コンストラクタ
    * @param url 画像のURL
    * @param saveDir 保存ディレクトリ
    */
   public ImageDownloadTask(Context context, String url, String saveDir, Bundle extras, DownloadCallback callback) {
      this.context = context;
      this.url = url;
      this.saveDir = saveDir;
      this.extras = extras;
      this.callback = callback;
   }

   /** URLからダウンロードし、ファイルを保存した場合には、そのPathを返します。保存できなかった場合はnullを返します。
    */
   public String saveResponse(URLConnection connection, String saveDirPath, String saveFileName) {
      String outputFilePath = null;
      if (TextUtils.isEmpty(saveDirPath)) {
         Logger.debug("saveDir is empty");
         return null;
      }
      if (TextUtils.isEmpty(saveFileName)) {
         Logger.debug("saveFileName is empty");
         return null;
      }
      // A missing connection, or a length that is unknown (-1) or zero, returns null, because the
      // final size check needs a positive expected length.
      long fileLength = connection != null ? connection.getContentLength() : -1;
      if (fileLength <= 0) {
         return null;
      }
      long sourceModified = connection.getLastModified();
      CommonUtils.formatDate(sourceModified, "yyyy/MM/dd HH:mm:ss SSS", null);
      if (!ImageKeys.createDirectory(context, saveDirPath)) {
         Logger.debug("error create directory:" + saveDirPath);
         return null;
      }
      // 保存ファイル
      File outputFile = new File(saveDirPath, saveFileName);
      // An existing file is reused only when its size equals Content-Length and its modification
      // time equals a nonzero server Last-Modified. Example: both are 5000 bytes with equal times,
      // so the path is returned without downloading. Any other existing file is deleted first.
      if (outputFile.exists()) {
         boolean exists = false;
         if (outputFile.length() == fileLength // 保存しようとしているファイルのサイズと、ファイルサイズが一致したとき
               && sourceModified != 0) {      // 保存しようとしているファイルの日時がある時
            long modified = outputFile.lastModified();
            CommonUtils.formatDate(modified, "yyyy/MM/dd HH:mm:ss SSS", null);
            exists = modified == sourceModified;
         }
         if (exists) {
            return outputFile.getAbsolutePath();
         }
         // 保存ファイルを削除し続行します。このときに削除できなかった場合には、nullを返す
         if (!outputFile.delete()) {
            return null;
         }
         outputFile.getAbsolutePath();
      }
      // ファイルのサイズより空き容量が大きいかチェック
      if (fileLength > new File(saveDirPath).getUsableSpace()) {
         return null;
      }
      outputFile.getAbsolutePath();

      BufferedInputStream bufferedInputStream = null;
      FileOutputStream fileOutputStream = null;
      try {
         bufferedInputStream = new BufferedInputStream(connection.getInputStream());
         fileOutputStream = new FileOutputStream(outputFile);
         byte[] readBuffer = new byte[10240];
         int byteReads;
         while ((byteReads = bufferedInputStream.read(readBuffer)) != -1) {
            // Cancellation is checked after each read of up to 10240 bytes. Setting the time to 0
            // keeps the partial file from ever passing the reuse check, and its short length gets
            // it deleted below.
            if (isCancelled()) {
               // 途中でキャンセルされた場合
               outputFile.setLastModified(0);
               break;
            }
            fileOutputStream.write(readBuffer, 0, byteReads);
         }

      } catch (Exception e) {
         Logger.debug("" + e);
         outputFile.setLastModified(0);
      } finally {
         // The streams are flushed and closed before the length check below, so that check sees
         // every byte that was written.
         try {
            if (fileOutputStream != null) {
               fileOutputStream.flush();
               fileOutputStream.close();
            }
            if (bufferedInputStream != null) {
               bufferedInputStream.close();
            }

         } catch (Exception e2) {
            Logger.debug("" + e2);
         }
      }

      //ダウンロードが完了したファイルを保存
      if (outputFile.exists()) {
         long resultFileSize = outputFile.length();
         // A length mismatch covers cancellation, read errors and truncated bodies. Storing
         // Last-Modified on a full file is what lets the reuse check match on the next run.
         if (resultFileSize == fileLength) {
            outputFile.setLastModified(sourceModified);
            outputFilePath = outputFile.getAbsolutePath();
         }
         else {
            Logger.debug("error save file [fileLength]" + resultFileSize);
            outputFile.delete();
         }
      }

      return outputFilePath;
   }

   @Override
   public final Integer doInBackground(Void[] params) {
      // A null callback or an empty saveDir returns RESULT_NONE without touching the network.
      if (!this.isCancelled() && callback != null && !TextUtils.isEmpty(saveDir)) {
         Context context = this.context;
         boolean connected = false;
         if (context != null) {
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
            connected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
         } else {
            Logger.warn("context is null.");
         }

         if (connected) {
            String savedPath = null;
            HttpConnection downloader = null;
            try {
               downloader = new HttpConnection("Image Download");
               downloader.requestConfigurer = null;
               HttpRequest request = new HttpRequest(url);
               int retry = 0;
               // At most three requests are made. A non-200 status stops the loop at once unless
               // lastErrorResult is 1 and the task is not cancelled. Example: two attempts end
               // with lastErrorResult 1, then the third gets 200 and is saved.
               while (true) {
                  // 接続のリトライ回数
                  int retryLimit = 3;
                  if (retry >= retryLimit) {
                     break;
                  }
                  int statusCode = downloader.executeSync(request);
                  if (statusCode == 200) {
                     String fileName = Uri.parse(url).getLastPathSegment();
                     // A 200 response ends the loop whether or not saving succeeds; a null path
                     // leads to RESULT_NONE below.
                     savedPath = saveResponse(downloader.getConnection(), saveDir, fileName);
                     break;
                  }
                  // 200じゃなかった場合はもう終了(200以外は画像データなし)
                  // 一時的なものは念のためリトライさせる
                  if (isCancelled() // タスクキャンセルされたとき
                        || downloader.lastErrorResult != 1) {
                     break;
                  }
                  retry++;
                  Logger.debug("接続タイムアウトの場合はリトライ [url]"+url);
               }
            } catch (Exception e) {
               Logger.debug("" + e);
            } finally {
               // Disconnecting in finally runs after saveResponse has read the stream and releases
               // the connection on every path.
               if (downloader != null) {
                  downloader.disconnect();
               }
            }
            // Both callbacks run here on the background thread. An exception from either one is
            // logged and the task returns RESULT_NONE instead of 0.
            if (ImageKeys.fileExists(savedPath)) {
               try {
                  callback.onDownloaded(savedPath, url, extras);
                  callback.onAfterDownloaded();
                  return 0;
               } catch (Exception e) {
                  Logger.error("" + e);
               }
            }
            return RESULT_NONE;
         } else {
            return -1;
         }
      } else {
         return RESULT_NONE;
      }
   }

   @Override
   public final void onCancelled() {
      // Exceptions from the callback are logged here on the main thread and not rethrown.
      try {
         callback.onCancel(url);
      } catch (Exception e) {
         Logger.error("" + e);
      }
   }

   @Override
   public final void onPostExecute(Integer resultCode) {
      try {
         callback.onComplete(resultCode, url, extras);
      } catch (Exception e) {
         Logger.error("" + e);
      }
   }

   @Override
   public final void onPreExecute() {
   }
}
