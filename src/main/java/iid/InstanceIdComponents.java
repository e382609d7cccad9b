package iid;

import android.content.Context;

public final class InstanceIdComponents {
   public final com.google.firebase.FirebaseApp app;
   public final AppInfo appInfo;
   public final com.google.firebase.inject.Provider<com.google.firebase.heartbeatinfo.HeartBeatInfo> heartbeatProvider;
   public final com.google.firebase.inject.Provider<com.google.firebase.platforminfo.UserAgentPublisher> globalProvider;
   public final com.google.android.gms.cloudmessaging.Rpc installations;
   public final com.google.firebase.installations.FirebaseInstallationsApi topicsStore;

   public InstanceIdComponents(com.google.firebase.FirebaseApp app, AppInfo appInfo, com.google.firebase.inject.Provider<com.google.firebase.heartbeatinfo.HeartBeatInfo> heartbeatProvider, com.google.firebase.inject.Provider<com.google.firebase.platforminfo.UserAgentPublisher> globalProvider, com.google.firebase.installations.FirebaseInstallationsApi topicsStore) {
      Context context = app.getApplicationContext();
      com.google.android.gms.cloudmessaging.Rpc client = new com.google.android.gms.cloudmessaging.Rpc(context);
      this.app = app;
      this.appInfo = appInfo;
      this.installations = client;
      this.heartbeatProvider = heartbeatProvider;
      this.globalProvider = globalProvider;
      this.topicsStore = topicsStore;
   }
}
