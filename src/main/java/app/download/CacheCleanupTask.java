/*
 * Deletes two cached content directories on a background thread, at most once every 24 hours,
 * using a last-clean timestamp kept in shared preferences. isCleanupDue compares the current time
 * with that timestamp plus 24 hours, and doInBackground deletes only when a cleanup is due, then
 * saves the new time. The pre- and post-execute hooks show and hide the listener's progress
 * indicator.
 */
package app.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import app.garlevik.PreferenceStore;
import app.ui.BaseFragment;
import app.ui.HomeFragment;
import app.util.ImageKeys;

import app.util.CommonUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;

import app.log.Logger;

/**  キャッシュファイルの削除を行います */
public final class CacheCleanupTask extends AsyncTask<Void, Void, Boolean> {
   public static final int DEFAULT_STATUS = 0;
   public Context context;
   /**
    * When non-null, this is cast to HomeFragment in every UI callback, so it must be a
    * HomeFragment.
    */
   public BaseFragment listener;

   public CacheCleanupTask(Context context, BaseFragment listener) {
      this.context = context;
      this.listener = listener;
   }

   /**
    * Returns true only when more than 24 hours have passed since the stored clean time. With no
    * stored value the default 0 puts the due time 24 hours after the epoch, so a first run is due.
    * Example: last clean at 10:00 yesterday gives a due time of 10:00 today; at exactly 10:00
    * after() is false, so nothing runs until later.
    */
   public final boolean isCleanupDue() {
      long lastCleanTime = PreferenceStore.getInstance(this.context).getPrefs().getLong("key_pref_file_clean_time", 0L);
      GregorianCalendar nextClean = new GregorianCalendar();
      nextClean.setTimeInMillis(lastCleanTime);
      CommonUtils.formatDate(nextClean.getTime(), "yyyy/MM/dd HH:mm:ss SSS", null);
      Calendar now = new GregorianCalendar();
      CommonUtils.formatDate(now.getTime(), "yyyy/MM/dd HH:mm:ss SSS", null);
      nextClean.add(Calendar.HOUR_OF_DAY, 24);
      CommonUtils.formatDate(nextClean.getTime(), "yyyy/MM/dd HH:mm:ss SSS", null);
      return now.after(nextClean);
   }

   @Override
   public final Boolean doInBackground(Void[] params) {
      Exception failure;
      cleanup: {
         Boolean result;
         if (this.isCancelled()) {
            result = Boolean.FALSE;
         } else {
            try {
               // A cleanup that is not yet due counts as success.
               if (!this.isCleanupDue()) {
                  return Boolean.TRUE;
               }

               System.currentTimeMillis();
               String directory = ImageKeys.getContentsDirectory(this.context, 2);
               // The directories are deleted in order. If a step throws, the later steps are
               // skipped and no time is saved, so the next run tries again.
               ImageKeys.deleteRecursively(directory);
               directory = ImageKeys.getContentsDirectory(this.context, 15);
               ImageKeys.deleteRecursively(directory);
               long cleanTime = System.currentTimeMillis();
               Context context = this.context;
               PreferenceStore store = PreferenceStore.getInstance(context);
               SharedPreferences.Editor editor = store.editPrefs();
               editor.putLong("key_pref_file_clean_time", cleanTime);
               // The timestamp is written only after both deletions have returned normally.
               store.commitEditor(editor);
            } catch (Exception e) {
               failure = e;
               break cleanup;
            }

            result = Boolean.TRUE;
         }

         return result;
      }

      // A failure is logged and still reported as TRUE, so FALSE comes only from the cancelled
      // branch.
      Logger.debug(failure.getMessage());
      return Boolean.TRUE;
   }

   @Override
   public final void onCancelled() {
      BaseFragment listener = this.listener;
      if (listener != null) {
         ((HomeFragment)listener).hideProgress();
      }
   }

   @Override
   public final void onPostExecute(Boolean result) {
      if (this.listener != null) {
         HomeFragment fragment = (HomeFragment)this.listener;
         // Progress is hidden only when requestMissingData returns false. When it returns true,
         // the indicator is left showing.
         if (!fragment.requestMissingData(PreferenceStore.getInstance(this.context).isLoggedIn())) {
             fragment.hideProgress();
         }
      }
   }

   @Override
   public final void onPreExecute() {
      BaseFragment listener = this.listener;
      if (listener != null) {
         ((HomeFragment)listener).showProgress();
      }
   }
}
