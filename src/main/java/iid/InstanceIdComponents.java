/*
 * Groups the collaborators used for instance-id work: the FirebaseApp, AppInfo, heartbeat and
 * user-agent providers, the Installations API, and a cloud-messaging Rpc. The Rpc is not passed
 * in; the constructor builds it from the app's application context.
 */
package iid;

import android.content.Context;

public final class InstanceIdComponents {
   public final com.google.firebase.FirebaseApp app;
   public final AppInfo appInfo;
   /**
    * The providers are only stored here; get() is never called on them in this class.
    */
   public final com.google.firebase.inject.Provider<com.google.firebase.heartbeatinfo.HeartBeatInfo> heartbeatProvider;
   public final com.google.firebase.inject.Provider<com.google.firebase.platforminfo.UserAgentPublisher> userAgentPublisher;
   public final com.google.android.gms.cloudmessaging.Rpc rpc;
   public final com.google.firebase.installations.FirebaseInstallationsApi firebaseInstallations;

   public InstanceIdComponents(com.google.firebase.FirebaseApp app, AppInfo appInfo, com.google.firebase.inject.Provider<com.google.firebase.heartbeatinfo.HeartBeatInfo> heartbeatProvider, com.google.firebase.inject.Provider<com.google.firebase.platforminfo.UserAgentPublisher> userAgentPublisher, com.google.firebase.installations.FirebaseInstallationsApi firebaseInstallations) {
      Context context = app.getApplicationContext();
      com.google.android.gms.cloudmessaging.Rpc client = new com.google.android.gms.cloudmessaging.Rpc(context);
      this.app = app;
      this.appInfo = appInfo;
      this.rpc = client;
      this.heartbeatProvider = heartbeatProvider;
      this.userAgentPublisher = userAgentPublisher;
      this.firebaseInstallations = firebaseInstallations;
   }
}
