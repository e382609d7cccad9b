package iid;

import android.content.Context;

public final class InstanceIdComponents {
   public final core.AppInstance app;
   public final AppInfo appInfo;
   public final providers.ValueProvider<heartbeat.HeartbeatInfo> heartbeatProvider;
   public final providers.ValueProvider<globals.GlobalInfo> globalProvider;
   public final rpc.RpcClient installations;
   public final topics.TopicsStore topicsStore;

   public InstanceIdComponents(core.AppInstance app, AppInfo appInfo, providers.ValueProvider<heartbeat.HeartbeatInfo> heartbeatProvider, providers.ValueProvider<globals.GlobalInfo> globalProvider, topics.TopicsStore topicsStore) {
      // The value is never used; reading the static field runs RpcClient class initialization if
      // it has not run yet.
      int revision = rpc.RpcClient.revision;
      // Called before app.context is read.
      app.ensureActive();
      Context context = app.context;
      rpc.RpcClient client = new rpc.RpcClient(context);
      this.app = app;
      this.appInfo = appInfo;
      this.installations = client;
      this.heartbeatProvider = heartbeatProvider;
      this.globalProvider = globalProvider;
      this.topicsStore = topicsStore;
   }
}
