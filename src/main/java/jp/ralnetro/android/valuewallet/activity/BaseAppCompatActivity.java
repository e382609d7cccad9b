/*
 * Base for activities that show one fragment at a time in the container view that each subclass
 * names through getContainerId. showFragment copies the caller's bundle into new arguments and
 * replaces whatever is in the container under the given tag, without adding to the back stack.
 * newFragment builds a fragment from a class by reflection. The toolbar helpers make R.id.toolbar
 * the support action bar and set its up arrow and title. On back, the activity asks the shown
 * fragment, when it is a BaseFragment, whether back may proceed, and the home/up item takes the
 * same path.
 */
package jp.ralnetro.android.valuewallet.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import jp.co.kobebussan.android.gyomuca.R;

import app.log.Logger;

import app.ui.BaseFragment;

public abstract class BaseAppCompatActivity extends AppCompatActivity {


    /**
     * Returns null when clazz is null or cannot be instantiated by reflection. That happens when
     * there is no public no-argument constructor or the class is not a Fragment.
     */
    public final Fragment newFragment(Class clazz) {
        Fragment fragment = null;
        if (clazz != null) {
            try {
                fragment = (Fragment) Class.forName(clazz.getName()).newInstance();
            } catch (Exception e) {
                Logger.error("" + e);
            }
        }
        return fragment;
    }

    /**
     * Returns null for a null class. For an anonymous class it returns an empty string, not null.
     */
    public final String simpleNameOf(Class clazz) {
        String name = null;
        if (clazz != null) {
            try {
                name = clazz.getSimpleName();
            } catch (Exception e) {
                Logger.error("" + e);
            }
        }
        return name;
    }

    /**
     * Does nothing when the layout has no R.id.toolbar, so call it after setContentView. On its
     * own, setHomeUpEnabled or setHomeIndicator does nothing until a support action bar exists.
     */
    public final void setupToolbar(boolean homeUpEnabled, int resId) {

        // ツールバー
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            // ツールバーをActionBarにする
            setSupportActionBar(toolbar);
            // ActionBarのアクションを有効化
            setHomeUpEnabled(homeUpEnabled);
            // インジケーターを設定
            setHomeIndicator(resId);
            // タイトルには何も設定しない
            setTitle("");
        }
    }

    public final void setHomeUpEnabled(boolean homeUpEnabled) {
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(homeUpEnabled);
        }
    }

    public final void setHomeIndicator(int resId) {
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setHomeAsUpIndicator(resId);
        }
    }

    /**
     * Shows a text title and hides the title image. INVISIBLE keeps the image's layout space, so
     * the text does not move into it.
     */
    public final void setToolbarTitle(String title) {
        setTitle(title);
        ImageView imageView = findViewById(R.id.appBarTitleImage);
        if (imageView != null) {
            imageView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The id that both showFragment and onBackPressed use. Back only consults the right fragment
     * if subclasses return the view that the fragments are placed in.
     */
    public abstract int getContainerId();

    public final void showFragment(final Fragment fragment, final Bundle param, final String tag) {
        try {
            if (fragment == null) {
                Logger.log("fragment is null");
                return;
            }

            // A new bundle is used, so later puts into param do not change the fragment's
            // arguments.
            final Bundle args = new Bundle();
            if (param != null) {
                args.putAll(param);
            }

            final FragmentManager fm = getSupportFragmentManager();
            fragment.setArguments(args);

            FragmentTransaction ft = fm.beginTransaction();

            // Without addToBackStack, back from this screen does not return to the previous
            // fragment; it goes through onBackPressed's finish logic.
            ft.replace(getContainerId(), fragment, tag);

            // commit is asynchronous, so the fragment is not in the container until the manager
            // runs its pending transactions.
            ft.commit();
        } catch (Exception e) {
            // Failures are logged and not rethrown, so the caller cannot tell whether
            // the fragment was shown.
            Logger.error("" + e);
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment;
        try {
            fragment = getSupportFragmentManager().findFragmentById(getContainerId());
        } catch (Exception e) {
            e.toString();
            fragment = null;
        }
        // finish stays true when the container is empty or holds a fragment that is not a
        // BaseFragment.
        boolean finish = true;
        if (fragment instanceof BaseFragment) {
            BaseFragment baseFragment = (BaseFragment) fragment;
            finish = baseFragment.canGoBack();
        }

        if (finish) {
            // With no back stack entries, finish() is called and super.onBackPressed still runs
            // afterwards. With entries, only super runs, and it pops the top entry.
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                finish();
            }
            super.onBackPressed();
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Only the home/up item is handled. Other items return false without calling super, and
        // because the method is final, subclasses cannot handle items here.
        if (item.getItemId() != android.R.id.home) {
            return false;
        }

        onBackPressed();

        return true;
    }
}
