package app.download;

import android.os.Bundle;

/**
 * onDownloaded and onAfterDownloaded run on the background thread; onComplete and onCancel run on
 * the main thread.
 */
public interface DownloadCallback {
   void onComplete(
      int result,
      String url,
      Bundle extras
   );

   void onCancel(String url);

   /** ダウンロードされた時のコールバック: ファイルを保存したパス */
   void onDownloaded(
      String result,
      String url,
      Bundle extras
   );

   void onAfterDownloaded();
}
