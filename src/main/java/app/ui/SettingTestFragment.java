/*
 * A test settings screen where a date, shown as yyyy.MM.dd, is picked and stored as milliseconds
 * in shared preferences under key_pref_test_open_at. onCreateView shows the stored value, or the
 * current time if none is stored. Tapping the date field opens a picker whose onDateSet writes the
 * chosen date back into the field. The settings button parses that field text, saves it and
 * navigates back.
 */
package app.ui;

import android.app.DatePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.GregorianCalendar;

import app.util.CommonUtils;
import app.garlevik.PreferenceStore;
import jp.co.kobebussan.android.gyomuca.R;

public final class SettingTestFragment extends SettingBaseFragment implements
        DatePickerDialog.OnDateSetListener,
        View.OnClickListener {

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        // テスト用レイアウト生成
        final View view = inflater.inflate(R.layout.fragment_setting_test, container, false);

        // 表示情報をセットします。
        setHomeAsUpIndicator(R.drawable.ic_ico_arrow_left);
        setTitleText(getString(R.string.setting_test));

        // OKボタン押下イベントリスナーを設定
        setClickListener(view.findViewById(R.id.settingButton), this);

        // 日付入力欄
        final View apiDateView = view.findViewById(R.id.inputApiDate);
        setClickListener(apiDateView, this);

        // SharedPreferenceの設定値取得
        final PreferenceStore ps = PreferenceStore.getInstance(requireContext());
        final SharedPreferences pref = ps.getPrefs();
        // Falls back to now when nothing was saved, so the field always shows a date.
        final long date = pref.getLong("key_pref_test_open_at", System.currentTimeMillis());
        final String formatted = CommonUtils.formatDate(
                date, "yyyy.MM.dd", null);
        final TextView apiDate = (TextView) view.findViewById(R.id.inputApiDate);
        apiDate.setText(formatted);

        return view;
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
        case R.id.inputApiDate:
            // The picker reports the chosen date back through onDateSet on this fragment.
            showDatePickerDialog((TextView) v, this);
            return;

        case R.id.settingButton:
            final View retView = getView();
            if (retView != null) {
                // 日付をMillisecondsに変換
                final TextView apiDate = (TextView) retView.findViewById(R.id.inputApiDate);
                final String dateStr = apiDate.getText().toString();

                // An empty field stores nothing, but the screen still goes back.
                if (!TextUtils.isEmpty(dateStr)) {
                    // Parses the same yyyy.MM.dd text that onCreateView and onDateSet write into
                    // the field, so saving and loading use one format.
                    final long millis = CommonUtils.parseDate(
                            "yyyy.MM.dd", dateStr, null);

                    // テスト
                    CommonUtils.formatDate(
                            millis, "yyyy/MM/dd HH:mm:ss SSS", "UTC");
                    CommonUtils.formatDate(
                            millis, "yyyy/MM/dd HH:mm:ss SSS", "Asia/Tokyo");

                    // Preferenceにセット
                    final PreferenceStore ps = PreferenceStore.getInstance(requireContext());
                    final SharedPreferences.Editor editor = ps.editPrefs();
                    editor.putLong("key_pref_test_open_at", millis);
                    ps.commitEditor(editor);
                }
            }
            // goBack runs whether or not a date was saved.
            goBack();
            break;

        default:
            return;
        }
    }

    /**
     * 日付セット完了時リスナー
     * @param view
     *         日付ピッカーView
     * @param year
     *         年
     * @param month
     *         月(0始まり)
     * @param day
     *         日
     */
    @Override
    public void onDateSet(final DatePicker view, final int year, final int month, final int day) {

        final View retView = getView();
        if (retView == null) {
            return;
        }

        final GregorianCalendar fromCal = new GregorianCalendar();
        // set takes a 0-based month like the picker and keeps the calendar's current time of day;
        // only the date reaches the field because of the yyyy.MM.dd format.
        fromCal.set(year, month, day);

        final String dateStr = CommonUtils.formatDate(
                fromCal.getTime(), "yyyy.MM.dd", null);

        final TextView apiDate = (TextView) retView.findViewById(R.id.inputApiDate);
        apiDate.setText(dateStr);
    }
}
