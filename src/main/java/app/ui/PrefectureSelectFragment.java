/*
 * Lists the prefecture names from R.array.prefecture, scrolled to the name passed under
 * BUNDLE_KEY_SELECT_PREFECTURE. A tap writes the chosen name into the target
 * MemberRegisterFragment's prefecture field and then goes back. The caller sets that target
 * fragment before showing this one.
 */
package app.ui;

import android.os.BaseBundle;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.Arrays;

import jp.co.kobebussan.android.gyomuca.R;

/**
 * 都道府県の入力をFragmentに委譲するためのクラス
 */
public final class PrefectureSelectFragment extends SettingBaseFragment
        implements AdapterView.OnItemClickListener {

    @Override
    public View onCreateContentView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is always inflated, so even the recreation path returns a valid layout.
        View view = inflater.inflate(
                R.layout.fragment_setting_member_register_select_prefecture, container, false);

        // On recreation only popBackStack runs. The title, navigation and list setup are skipped.
        if (savedInstanceState != null) {
            // 再生成の場合
            getParentFragmentManager().popBackStack();
            return view;
        }

        // ActionBarの表示を更新
        setTitleText(getString(R.string.app_bar_title_prefecture_select));

        // ナビゲーションボタン表示
        setHomeAsUpEnabled(true);

        // ナビゲーションアイコンの設定
        setHomeAsUpIndicator(R.drawable.ic_ico_arrow_left);

        // 選択状態の復元
        String selected = "";
        // Without arguments, or without the key, selected keeps the default given.
        BaseBundle arguments = getArguments();
        if (arguments != null) {
            selected = arguments.getString("BUNDLE_KEY_SELECT_PREFECTURE", "");
        }

        // 都道府県リスト初期化
        ListView listView = view.findViewById(R.id.countryList);
        String[] arrayCountry = getResources().getStringArray(R.array.prefecture);
        int prefectureSize = arrayCountry.length;
        listView.setAdapter(new ArrayAdapter<>(
                getActivity(), R.layout.simple_list_item, arrayCountry));
        listView.setOnItemClickListener(this);
        // A name not found in the array gives -1 from indexOf, and that value is passed on
        // unchanged.
        listView.setSelection(Arrays.asList(arrayCountry).indexOf(selected));

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter item is the string array entry at that position, i.e. the prefecture name.
        String str = (String) parent.getAdapter().getItem(position);
        Fragment parentFragment = getTargetFragment();
        // The name is stored only when the target fragment is a MemberRegisterFragment. The screen
        // closes in every case.
        if (parentFragment instanceof MemberRegisterFragment) {
            ((MemberRegisterFragment) parentFragment).prefecture = str;
        }
        goBack();
    }
}
