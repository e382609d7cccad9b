/*
 * Reads the app's own version code and name from PackageManager on demand, caches them, and
 * derives a sender id from FirebaseApp options. getAppVersionCode calls loadVersionInfo while
 * appVersionCode is still null. Both methods are synchronized on the instance, which matches the
 * GuardedBy fields.
 */
package iid;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import javax.annotation.concurrent.GuardedBy;

public final class AppInfo {
   public final Context context;
   @GuardedBy("this")
   public String appVersionCode;
   @GuardedBy("this")
   public int gmsVersionCode;
   @GuardedBy("this")
   public String appVersionName;
   @GuardedBy("this")
   public int iidImplementation;

   /**
    * Loads lazily; appVersionCode stays null if the package lookup fails, so each later call
    * retries.
    */
   public final synchronized String getAppVersionCode() {
      if (this.appVersionCode == null) {
         this.loadVersionInfo();
      }

      return this.appVersionCode;
   }

   public AppInfo(Context context) {
      this.iidImplementation = 0;
      this.context = context;
   }

   /**
    * Returns the GCM sender id when one is set. Otherwise it uses the application id: if that id
    * starts with "1:", the second colon-separated part is returned. Example: "1:1234:android:abc"
    * gives "1234", while "1::x" gives null. An id without the "1:" prefix is returned whole.
    */
   public static String getSenderId(com.google.firebase.FirebaseApp app) {
      String senderId;
      if ((senderId = app.getOptions().getGcmSenderId()) != null) {
         return senderId;
      } else {
         senderId = app.getOptions().getApplicationId();
         if (!senderId.startsWith("1:")) {
            return senderId;
         } else {
            String[] parts = senderId.split(":");
            if (parts.length < 2) {
               return null;
            } else {
               String id = parts[1];
               return id.isEmpty() ? null : id;
            }
         }
      }
   }

   public final PackageInfo getPackageInfo(String packageName) {
      try {
         return this.context.getPackageManager().getPackageInfo(packageName, 0);
      } catch (PackageManager.NameNotFoundException e) {
         String text = String.valueOf(e);
         // The capacity of 23 equals the length of the fixed prefix text appended next.
         StringBuilder builder = new StringBuilder(text.length() + 23);
         builder.append("Failed to find package ");
         builder.append(text);
         Log.w("FirebaseInstanceId", builder.toString());
         // A missing package is logged under the FirebaseInstanceId tag and returns null instead
         // of throwing.
         return null;
      }
   }

   public final synchronized void loadVersionInfo() {
      PackageInfo info;
      if ((info = this.getPackageInfo(this.context.getPackageName())) != null) {
         // The integer versionCode is cached as its decimal string.
         this.appVersionCode = Integer.toString(info.versionCode);
         this.appVersionName = info.versionName;
      }

   }
}
