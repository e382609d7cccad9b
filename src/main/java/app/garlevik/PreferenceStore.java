/*
 * Reads and writes login and setup flags in the private SharedPreferences file "pref_vw" through
 * one shared instance. Getters read the file on each call. Every setter opens a fresh editor, puts
 * one value and passes it to commitEditor, which writes synchronously and returns whether the
 * write succeeded.
 */
package app.garlevik;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.log.Logger;

public final class PreferenceStore {
	public static PreferenceStore instance;

	public final Context appContext;
	public PreferenceStore(Context context) {
		this.appContext = context.getApplicationContext();
	}

	public final SharedPreferences getPrefs() {
		return appContext.getSharedPreferences("pref_vw", Context.MODE_PRIVATE);
	}

	public final SharedPreferences.Editor editPrefs() {
		return getPrefs().edit();
	}

    public static synchronized PreferenceStore getInstance(Context context) {
        // Only the first caller's context is used; later calls return the same store whatever
        // context they pass.
        if (instance == null) { instance = new PreferenceStore(context); }
        return instance;
    }

    public final boolean commitEditor(SharedPreferences.Editor editor) {
        if (editor == null) { return false; }
        boolean success = false;
        try {
            // commit blocks until the write finishes and returns false if it failed; a thrown
            // exception is logged and also yields false, as does a null editor.
            synchronized (this) { success = editor.commit(); }
        } catch (Exception e) {
            Logger.error("" + e);
        }
        return success;
    }

	public final boolean isLoggedIn() {
		String access_token = getPrefs().getString("key_pref_access_token", "");
		String member_number = getPrefs().getString("key_pref_member_number", "");
		// Missing keys read as empty strings, so a user counts as logged in only when both the
		// token and the member number are stored and non-empty.
		return !TextUtils.isEmpty(access_token) && !TextUtils.isEmpty(member_number);
	}

	public final boolean isAuthorizedUser() {
		// An unset authority defaults to 1, so only a stored value of 2 on a logged-in user
		// passes.
		boolean ret = isLoggedIn() && getPrefs().getInt("key_pref_user_authority", 1) == 2;
		return ret;
	}

	public final boolean isUserInfoRegistered() {
		return getPrefs().getBoolean("key_pref_user_info_registered", false);
	}

    public final boolean setPushSettingRequired(boolean required) {
    	SharedPreferences.Editor editor = editPrefs();
		editor.putBoolean("key_pref_push_setting_required", required);
		return commitEditor(editor);
	}

	public final boolean markFavoriteShopRecovered() {
	    SharedPreferences.Editor editor = editPrefs();
		editor.putBoolean("key_pref_topic_favorite_shop_recovered", true);
		return commitEditor(editor);
	}

	public final boolean setUserInfoRegistered(boolean registered) {
		SharedPreferences.Editor editor = editPrefs();
		editor.putBoolean("key_pref_user_info_registered", registered);
		return commitEditor(editor);
	}
}
