/*
 * Hosts one child fragment inside a tab. It inflates fragment_tab_root and, once the activity
 * exists, puts the fragment class named by BUNDLE_KEY_ROOT_CLASS into R.id.fragment_container.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import jp.co.kobebussan.android.gyomuca.R;

/**
 * TabFragmentの中身を切り替えるための
 * 中間フラグメント
 */
public class RootFragment extends Fragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 表示すべきFragmentのクラス名をArgumentsから取得
        Bundle arg = getArguments();
        // Arguments holding BUNDLE_KEY_ROOT_CLASS must be set before the fragment is attached.
        String fragmentClassName = arg.getString("BUNDLE_KEY_ROOT_CLASS");

        FragmentManager fm = getChildFragmentManager();
        // A child is added only when the container is empty, so a child restored after recreation
        // is kept, not duplicated.
        if (fm.findFragmentById(R.id.fragment_container) == null) {
            // 指定されたFragmentをContainerに設定
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.fragment_container, Fragment.instantiate(getActivity(), fragmentClassName), null);
            // The commit is allowed after state is saved, at the risk that the change is lost if
            // that state is restored.
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 中間Fragmentとして使うlayoutを渡す
        return inflater.inflate(R.layout.fragment_tab_root, container, false);
    }
}
