package jp.ralnetro.android.valuewallet.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.m;
import androidx.fragment.app.o0_2;
import androidx.fragment.app.v_2;

import jp.co.kobebussan.android.gyomuca.R;

import log.Logger;

import app.ui.BaseFragment;

/**
 * Subclasses supply the fragment container through getContainerId. Both showFragment and
 * onBackPressed rely on it.
 */
public abstract class BaseAppCompatActivity extends AppCompatActivity {


    /**
     * Returns null when clazz is null or cannot be instantiated by reflection. That happens when
     * there is no public no-argument constructor or the class is not an m.
     */
    public final m newFragment(Class clazz) {
        m fragment = null;
        if (clazz != null) {
            try {
                fragment = (m) Class.forName(clazz.getName()).newInstance();
            } catch (Exception e) {
                androidx.activity.result.a_2.h("", e);
            }
        }
        return fragment;
    }

    /**
     * Returns null for a null class and an empty string for an anonymous class.
     */
    public final String simpleNameOf(Class clazz) {
        String name = null;
        if (clazz != null) {
            try {
                name = clazz.getSimpleName();
            } catch (Exception e) {
                androidx.activity.result.a_2.h("", e);
            }
        }
        return name;
    }

    public final void setupToolbar(boolean homeUpEnabled, int resId) {

        // ツールバー
        Toolbar toolbar = findViewById(R.id.toolbar);
        // In a layout without R.id.toolbar, nothing is set up here and the title is left
        // unchanged.
        if (toolbar != null) {
            // ツールバーをActionBarにする
            A(toolbar);
            // ActionBarのアクションを有効化
            setHomeUpEnabled(homeUpEnabled);
            // インジケーターを設定
            setHomeIndicator(resId);
            // タイトルには何も設定しない
            setTitle("");
        }
    }

    public final void setHomeUpEnabled(boolean homeUpEnabled) {
        d.a_2 supportActionBar = y();
        if (supportActionBar != null) {
            supportActionBar.m(homeUpEnabled);
        }
    }

    public final void setHomeIndicator(int resId) {
        d.a_2 supportActionBar = y();
        if (supportActionBar != null) {
            supportActionBar.n(resId);
        }
    }

    public final void setToolbarTitle(String title) {
        setTitle(title);
        ImageView imageView = findViewById(R.id.appBarTitleImage);
        if (imageView != null) {
            imageView.setVisibility(View.INVISIBLE);
        }
    }

    public abstract int getContainerId();

    public final void showFragment(final m fragment, final Bundle param, final String tag) {
        try {
            if (fragment == null) {
                Logger.log("fragment is null");
                return;
            }

            // Copies param into a new Bundle, so later puts into the caller's bundle do not reach
            // the fragment.
            final Bundle args = new Bundle();
            if (param != null) {
                args.putAll(param);
            }

            final v_2 fm = s();
            fragment.J0(args);

            androidx.fragment.app.a_2 ft = new androidx.fragment.app.a_2(fm);

            ft.f(getContainerId(), fragment, tag);

            ft.i();
        } catch (Exception e) {
            // Failures are handed to o0_2.c and not rethrown, so the caller cannot tell whether
            // the fragment was shown.
            o0_2.c("", e);
        }
    }

    @Override
    public void onBackPressed() {
        m fragment;
        try {
            fragment = s().E(getContainerId());
        } catch (Exception e) {
            e.toString();
            fragment = null;
        }
        // Going back is allowed unless the current fragment is a BaseFragment whose canGoBack
        // returns false. A failed lookup or any other fragment type counts as allowed.
        boolean finish = true;
        if (fragment instanceof BaseFragment) {
            BaseFragment baseFragment = (BaseFragment) fragment;
            finish = baseFragment.canGoBack();
        }

        if (finish) {
            if (s().H() == 0) {
                finish();
            }
            super.onBackPressed();
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Only the Up button is handled. It goes through onBackPressed so that it obeys the same
        // canGoBack rule. Other items return false without calling super.
        if (item.getItemId() != android.R.id.home) {
            return false;
        }

        onBackPressed();

        return true;
    }
}
