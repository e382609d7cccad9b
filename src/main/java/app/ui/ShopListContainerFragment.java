/*
 * Tab root that hosts the shop-list screens in a child container. On resume it places a
 * ShopSelectCategoryFragment there if the container is empty. showChildFragment swaps in another
 * child and pushes the swap onto the child back stack, so back returns to the previous child.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.log.Logger;
import jp.co.kobebussan.android.gyomuca.R;

public final class ShopListContainerFragment extends MainBaseFragment {
  @Override
  public final View onCreateView(
          LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
    return layoutInflater.inflate(R.layout.fragment_shop_list_tab_root, viewGroup, false);
  }

  public final void showChildFragment(Fragment fragment) {
    // Any exception from building or committing the transaction is logged and swallowed, so a
    // failed navigation leaves the current child showing.
    try {
      FragmentManager childFragmentManager = getChildFragmentManager();
      FragmentTransaction transaction = childFragmentManager.beginTransaction();
      transaction.replace(R.id.fragment_shop_list_container, fragment, null);
      transaction.addToBackStack(null);
      transaction.commit();
    } catch (Exception e) {
      Logger.error("" + e);
    }
  }

  @Override
  public final void onContentResume() {
    FragmentManager childFragmentManager = getChildFragmentManager();
    // only add the first child when the container is still empty
    if (childFragmentManager.findFragmentById(R.id.fragment_shop_list_container) == null) {
      FragmentTransaction transaction = childFragmentManager.beginTransaction();
      // Checking first stops a repeated call, or a child already restored by the manager, from
      // stacking a second ShopSelectCategoryFragment.
      transaction.replace(R.id.fragment_shop_list_container, new ShopSelectCategoryFragment(), null);
      // commitAllowingStateLoss lets the first child be added even after state was saved; that add
      // is then not part of the saved state.
      transaction.commitAllowingStateLoss();
    }
  }
}
