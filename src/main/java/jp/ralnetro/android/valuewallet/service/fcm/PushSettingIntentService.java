/*
 * Sends a DEVICE_UPDATE request while a logged-in user still needs push settings synced, and
 * clears that need when message 14 arrives. startPushSettingCheck is the entry point: it checks
 * login and key_pref_push_setting_required (true when unset), then starts the service with the
 * PUSH_SETTING action. onHandleIntent runs on the IntentService worker thread and hands the
 * request to HttpRequestManager, whose results come back through handleMessage. Message 100
 * cancels outstanding requests.
 */
package jp.ralnetro.android.valuewallet.service.fcm;

import app.http.HttpRequestManager;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

import app.garlevik.PreferenceStore;
import handler.DeviceUpdatePreparer;

public class PushSettingIntentService extends IntentService implements Handler.Callback {
    private static final String PUSH_SETTING = "jp.ralnetro.android.valuewallet.service.fcm.action.PUSH_SETTING";

    public final HttpRequestManager syncTask;

    public PushSettingIntentService() {
        super("PushSettingIntentService");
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
            // A null intent or any other action does nothing.
            if (PUSH_SETTING.equals(action)) {
                ArrayList types = new ArrayList();
                types.add(HttpRequestManager.RequestType.DEVICE_UPDATE);
                // Each intent gets a new DeviceUpdatePreparer before the request starts.
                syncTask.devicePreparer = new DeviceUpdatePreparer();
                syncTask.startRequests(types);
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 14:
                PreferenceStore.getInstance(getApplicationContext()).setPushSettingRequired(false);
                break;
            case 100:
                syncTask.cancelRequests();
                break;
        }
        // Returning false leaves the message unconsumed, so it can still get further handling.
        return false;
    }

    public static void startPushSettingCheck(Context context) {
        if (context == null) return;

        PreferenceStore preferenceStore = PreferenceStore.getInstance(context);
        // ログインしている
        if (preferenceStore.isLoggedIn()
                && preferenceStore.getPrefs().getBoolean("key_pref_push_setting_required", true)) {
            Intent intent = new Intent(context, PushSettingIntentService.class);
            intent.setAction(PUSH_SETTING);
            context.startService(intent);
        }
    }
}
