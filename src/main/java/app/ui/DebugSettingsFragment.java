/*
 * Debug settings screen that lists fixed developer actions and runs the one tapped. Labels come
 * from the ordered actionsByLabel map and are shown through an ArrayAdapter. A tap maps the row's
 * label back to its DebugAction, which the switch in onItemClick dispatches: logging stored
 * shop-search history ids, copying the content.db database file into app-specific external
 * storage, logging the device token, or marking user info as unregistered in preferences.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import app.model.Place;
import app.garlevik.PreferenceStore;
import app.garlevik.ShopRepository;
import app.util.KeyboardUtils;
import jp.co.kobebussan.android.gyomuca.R;
import app.log.Logger;

/**
 * 設定-デバッグ 画面
 *
 */
public final class DebugSettingsFragment extends SettingBaseFragment implements AdapterView.OnItemClickListener {

	/**
	 * デバッグメニューラベルと、メニュー選択時の処理ID
	 */
	public enum DebugAction{
		SHOP_KEYWORD_HISTORY_PUT, // 店舗キーワード検索履歴DBログ出力
		DB_COPY, // DBコピー
		DEVICE_TOKEN_PUT, // デバイストークンログ出力
		USER_INFO_UNREGISTERED // 会員情報未登録状態設定
		;
	}
	
	/**
	 * A LinkedHashMap keeps insertion order, so the list rows appear in the order of these put
	 * calls. Each label string also serves as the lookup key used in onItemClick.
	 */
	public static final LinkedHashMap<String, DebugAction> actionsByLabel = new LinkedHashMap<String, DebugAction>() {
		{
			put("店舗キーワード検索履歴DBログ出力", DebugAction.SHOP_KEYWORD_HISTORY_PUT);
			put("DBコピー", DebugAction.DB_COPY);
			put("デバイストークンログ出力", DebugAction.DEVICE_TOKEN_PUT);
			put("会員情報未登録状態設定", DebugAction.USER_INFO_UNREGISTERED);
		}
	};


	@Override
	public final View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {

		setHomeAsUpIndicator(R.drawable.ic_ico_arrow_left);

		// Title
		if (args != null) {
			setTitleText(args.getString(
					"BUNDLE_KEY_TITLE"));
		}

		View view = inflater.inflate(R.layout.fragment_setting_debug, container, false);
		final ListView listView = view.findViewById(R.id.debugList);
		final ArrayList<String> labels = new ArrayList<String>(actionsByLabel.keySet());

		final Context context = getHostContext();
		// Without a host context no adapter or click listener is set, so the list stays empty and
		// onItemClick is not called.
		if (context == null) {
			return view;
		}
		ArrayAdapter adapter = new ArrayAdapter(
				context, R.layout.simple_list_item, labels);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		return view;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final String label = (String)parent.getItemAtPosition(position);
		// Rows are built from this map's keys, so the tapped row's text resolves back to the
		// action registered under it.
		final DebugAction action = actionsByLabel.get(label);
		switch(action) {
			case SHOP_KEYWORD_HISTORY_PUT: {
				final ShopRepository shopRepo = ShopRepository.getInstance(getHostContext());
				final ArrayList<Place> fetchedList = shopRepo.getShopSearchHistory();
				if (fetchedList == null || fetchedList.isEmpty()) {
					showMessageDialog(
							"店舗キーワード検索履歴は登録されていません",
							null);
				} else {
					// Only each entry's rowId is logged, one debug line per history entry.
					for (Place fetched : fetchedList) {
						final long sId = fetched.rowId;
						Logger.debug("" + sId);
					}
				}
				break;
			}
			case DB_COPY: {
				// DBファイルを外部ストレージへコピー
				if (TextUtils.isEmpty("content.db")) {
					Logger.error("dbName is empty.");
				} else {
					final Context context = getHostContext();
					if (context == null) {
						Logger.error("context is null.");
					} else {
						// The source is the app's database path for content.db, and the target is
						// a file of the same name in the app's external files directory.
						// FileOutputStream overwrites any existing target file.
						final File externalStorage = new File(context.getExternalFilesDir(null), "content.db");
						final File internalDBStorage = context.getDatabasePath("content.db");
						externalStorage.getAbsolutePath();
						FileInputStream inputStream = null;
						FileOutputStream outputStream = null;
						try {
							inputStream = new FileInputStream(internalDBStorage);
							outputStream = new FileOutputStream(externalStorage);

							byte[] buffer = new byte[10240];
							int count;
							// Copies in 10240-byte chunks until read returns -1 at end of file.
							// Only the count actually read is written, so the last partial chunk
							// is not padded.
							while((count = inputStream.read(buffer)) != -1){
								outputStream.write(buffer, 0, count);
							}
						} catch (Exception e) {
							// A copy error is logged and the completion toast below is not shown.
							Logger.warn("" + e);
							return;
						} finally {
							// Output is flushed and closed before the input is closed, and a
							// failure while closing is only logged.
							try {
								if (outputStream != null) {
									outputStream.flush();
									outputStream.close();
								}
								if (inputStream != null) {
									inputStream.close();
								}
							} catch (Exception e) {
								Logger.warn("" + e);
							}
						}
					}
				}
				Toast.makeText(getHostContext(), "DBコピー完了", Toast.LENGTH_SHORT).show();
				break;
			}
			case DEVICE_TOKEN_PUT:
				KeyboardUtils.logDeviceToken();
				break;
			case USER_INFO_UNREGISTERED:
				PreferenceStore.getInstance(getHostContext()).setUserInfoRegistered(false);
				break;
			default:
				break;
		}
	}

	@Override
	public final void onDestroyView() {
		super.onDestroyView();
		// releaseScreen runs after the base class has torn down the view.
		releaseScreen();
	}
}
