/*
 * Base for fragments inside ShopActivity. They go into the container view, and three helpers
 * forward up-navigation, the navigation icon and the toolbar title to the activity. Each helper
 * does nothing under any other host.
 */
package app.ui;

import androidx.fragment.app.FragmentActivity;

import jp.co.kobebussan.android.gyomuca.R;
import jp.ralnetro.android.valuewallet.activity.ShopActivity;

public abstract class ShopBaseFragment extends BaseFragment {

    @Override
    public final int getContainerId() {
        return R.id.container;
    }

    public final void setShopNavigationEnabled(boolean isEnabled) {
        FragmentActivity activity = getActivity();
        if (activity instanceof ShopActivity) {
            ((ShopActivity) activity).setHomeUpEnabled(isEnabled);
        }
    }

    public final void setShopNavigationIcon(int iconResId) {
        FragmentActivity activity = getActivity();
        if (activity instanceof ShopActivity) {
            ((ShopActivity) activity).setHomeIndicator(iconResId);
        }
    }

    /**
     * title is a string resource id, which getString resolves before it reaches the toolbar.
     */
    public final void setShopTitle(int title) {
        FragmentActivity activity = getActivity();
        if (activity instanceof ShopActivity) {
            String s = getString(title);
            ((ShopActivity) activity).setToolbarTitle(s);
        }
    }
}
