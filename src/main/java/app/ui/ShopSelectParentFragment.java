/*
 * Runs shop selection for member registration in a child container. The container starts with
 * MemberShopCategoryFragment, further child screens are pushed with showShopFragment, and back
 * pops those screens before leaving. selectedShops is seeded from the arguments. The setting
 * button enforces a limit of five shops and hands a sorted copy to the target
 * MemberRegisterFragment before going back.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.Collections;

import app.log.Logger;
import app.util.CommonUtils;
import jp.co.kobebussan.android.gyomuca.R;

public final class ShopSelectParentFragment extends SettingBaseFragment
        implements View.OnClickListener {

    /**
     * A raw list of shop ids (Long), filled from the arguments only on first creation.
     */
    public final ArrayList selectedShops = new ArrayList();

    /**
     * Replaces the child container's content and adds the change to the child back stack, so back
     * returns to the previous child screen. An exception from the transaction is logged and the
     * screen stays unchanged.
     */
    public final void showShopFragment(Fragment fragment) {
        try {
            FragmentManager manager = getChildFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(R.id.fragment_shop_list_container, fragment, null);
            transaction.addToBackStack(null);
            transaction.commit();
        } catch (Exception e) {
            Logger.error("" + e);
        }
    }

    // base fragmentのオーバーライド
    @Override
    public final boolean onBackPressed() {
        // While the child back stack has entries, it pops one and returns false. It returns true
        // only when that stack is empty.
        boolean canGoBack = false;

        FragmentManager manager = getChildFragmentManager();
        int count = manager.getBackStackEntryCount();
        if (count > 0) {
            manager.popBackStack();
        } else {
            canGoBack = true;
        }

        return canGoBack;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_member_register_select_shop_parent, container, false);

        // When restored from saved state, it pops the top entry of the manager that holds this
        // fragment and returns the bare layout. Title, button and selection are not set up in that
        // case.
        if (savedInstanceState != null) {
            FragmentManager mgr = getFragmentManager();
            if (mgr != null) {
                mgr.popBackStack();
            }
            return view;
        }

        Bundle args = getArguments();
        if (args != null) {
            ArrayList<String> selectedShops0 = args.getStringArrayList("BUNDLE_KEY_SELECT_SHOP_LIST");
            ArrayList<Long> selectedShops1 = CommonUtils.toLongList(selectedShops0);
            // An empty converted list keeps the current contents.
            if (!selectedShops1.isEmpty()) {
                selectedShops.clear();
                selectedShops.addAll(selectedShops1);
            }
        }

        String title = getString(R.string.app_bar_title_my_shop_select);
        setTitleText(title);
        setHomeAsUpEnabled(true);
        setHomeAsUpIndicator(R.drawable.ic_ico_arrow_left);

        View button = view.findViewById(R.id.settingButton);
        setClickListener(button, this);

        return view;
    }


    @Override
    public final void onContentResume() {
        // Adds the category screen only when the container is empty, so returning keeps whatever
        // child screen is showing. commitAllowingStateLoss lets this run even after the state has
        // been saved.
        FragmentManager manager = getChildFragmentManager();
        int id = R.id.fragment_shop_list_container;
        Fragment fragment = manager.findFragmentById(id);
        if (fragment == null) {
            FragmentTransaction transaction = manager.beginTransaction();
            MemberShopCategoryFragment fragment2 = new MemberShopCategoryFragment();
            transaction.replace(id, fragment2, null);
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public final void onClick(View v) {
        int viewId = v.getId();

        switch (viewId) {

            case R.id.settingButton:
                // Six or more ids, for example six, show the over-limit message with the number 5
                // and stay on the screen. Five or fewer go on.
                if (selectedShops.size() > 5) {
                    String message = getString(R.string.member_register_shop_select_over_dialog_message, 5);
                    showMessageDialog(message, null);
                    break;
                }

                Fragment target0 = getTargetFragment();
                if (target0 instanceof MemberRegisterFragment) {

                    // Sorting in place also reorders this fragment's own list. The target gets a
                    // new ArrayList copy, so later changes here do not reach it.
                    if (selectedShops.size() > 1) {
                        Collections.sort(selectedShops);
                    }

                    MemberRegisterFragment parent = (MemberRegisterFragment) target0;
                    ArrayList selectedShops0 = selectedShops;
                    parent.selectedShops = null;
                    if (selectedShops0 != null) {
                        parent.selectedShops = new ArrayList(selectedShops0);
                    }
                }

                // Goes back whether or not the target is a MemberRegisterFragment.
                goBack();
                break;

            default:
                break;
        }
    }
}
