/*
 * Runs the app's main five-tab screen. onCreate adds one TabLayout tab per MainTab and records a
 * TabItem for each in tabItems. Selecting a tab reaches showTab, which detaches the current tab's
 * RootFragment and attaches the chosen one, creating it on first use and keeping it in the TabItem
 * so later switches reuse it. Back presses go to the visible tab's child back stack before the
 * activity's own handling. Cached server responses live in public fields that a local broadcast
 * clears, and navLocked with handler blocks repeated navigation taps.
 */
package jp.ralnetro.android.valuewallet.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.tabs.TabLayout;

import app.api.response.BalanceResponse;
import app.api.response.CardResponse;
import app.util.KeyboardUtils;
import listener.ResultListener;
import app.model.GenreRecord;
import app.model.PaymentServiceRecord;
import task.NavUnlockRunnable;
import app.ui.CardFragment;
import app.ui.HomeFragment;
import app.ui.InfoListFragment;
import app.ui.LeafletFragment;
import app.ui.MainBaseFragment;
import app.ui.RootFragment;
import app.ui.ShopLocationFragment;
import app.ui.ShopSelectFragment;
import app.util.IntentUtils;
import app.util.PermissionUtils;
import widget.ClickBinder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Objects;

public class MainActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener, View.OnClickListener {

    public static final int DEFAULT_STATE = 0;

    /**
     * When true, back closes this activity and every activity below it in the task through
     * finishAffinity, instead of stepping back through the tab's fragments; nothing in this class
     * sets it.
     */
    public boolean finishAffinityOnBack = false;

    /**
     * removeCardReceiver clears this field and cardInfoEntity, each under a lock on this activity.
     */
    public BalanceResponse cacheSessionResponse = null;
    public CardResponse cardInfoEntity = null;

    public ArrayList<GenreRecord> cachedCategories = null;

    public ArrayList<PaymentServiceRecord> cachedPaymentTypes = null;

    /**
     * onActivityResult casts this to ShopLocationFragment when request code 1 arrives, so whatever
     * is stored here must be that fragment.
     */
    public ResultListener activeResultListener = null;

    /**
     * Created lazily by bindClickListener on the first bind, and then shared by every later bind.
     */
    public ClickBinder clickBinder = null;

    //画面遷移ボタン連打対策
    public boolean navLocked = false;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity;
     * onOptionsItemSelected posts its delayed task here after opening settings.
     */
    public final Handler handler = new Handler();

    /**
     * A null view or null listener is ignored; otherwise the pair is handed to the shared
     * ClickBinder, which is created if this is the first call.
     */
    public final void bindClickListener(View view, View.OnClickListener onClickListener) {
        if(view != null && onClickListener != null) {
            if(clickBinder == null) {
                clickBinder = new ClickBinder();
            }
            clickBinder.bind(view, onClickListener);
        }
    }

    /**
     * onCreate indexes tabIcons by ordinal and walks values() when it restores, so the constant
     * order must match the icon array order.
     */
    public enum MainTab {
        HOME,
        CARD,
        SHOP_SELECT,
        LEAFLET,
        INFO
    }

    /**
     * key holds the MainTab and className names the content fragment passed to RootFragment (null
     * for LEAFLET and INFO); fragment stays null until showTab first creates it.
     */
    public final class TabItem {
        public Object key;
        public String title;
        public Fragment fragment;
        public String className;

        public TabItem(Object key, String title, String className) {
            this.key = key;
            this.title = title;
            this.className = className;
        }
    }

    /**
     * Raw map from MainTab to TabItem, created by the first addTab; showTab reads it, so a tab
     * must be added before it can be shown.
     */
    public HashMap tabItems;
    public TabLayout tabLayout;
    public TabItem currentTab;

    /**
     * Registers the item, finds tab_layout if it is not yet known, and builds a custom tab view
     * with the icon and title; an iconResId of -1 leaves the icon unset, and check selects the tab
     * as it is added.
     */
    public final void addTab(TabItem tabItem, int iconResId, boolean check) {
        if(tabItems == null)
            tabItems = new HashMap();
        tabItems.put(tabItem.key, tabItem);

        if(tabLayout == null)
            tabLayout = findViewById(jp.co.kobebussan.android.gyomuca.R.id.tab_layout);

        TabLayout.Tab tab = tabLayout.newTab();
        // The string is the LAYOUT_INFLATER_SERVICE name; a null parent means the tab layout's
        // root layout params are not applied.
        View view = ((LayoutInflater)getApplicationContext().getSystemService("layout_inflater")).inflate(jp.co.kobebussan.android.gyomuca.R.layout.tab, null);
        if(iconResId != -1)
            ((ImageView)view.findViewById(jp.co.kobebussan.android.gyomuca.R.id.tabIcon)).setImageResource(iconResId);
        ((TextView)view.findViewById(jp.co.kobebussan.android.gyomuca.R.id.tabText)).setText(tabItem.title);
        tab.setCustomView(view);
        // disableTab and onTabSelected cast this key back to MainTab, so every TabItem key must be a MainTab.
        tab.setTag(tabItem.key);
        tabLayout.addTab(tab, check);
    }

    /**
     * Filled outside this class; onDestroy recycles every non-null Bitmap in both maps and then
     * clears them.
     */
    public final HashMap iconBitmaps = new HashMap();
    public final HashMap logoBitmaps = new HashMap();

    /**
     * Gives the simple class name of the tab's content fragment, for example CARD gives
     * "CardFragment"; showTab tags the RootFragment with it and onCreate uses it to find fragments
     * left from an earlier instance.
     */
    public final String getFragmentTag(MainTab tab) {
        switch(tab) {
            default:
                break;

            case HOME:
            	return HomeFragment.class.getSimpleName();

            case CARD:
            	return CardFragment.class.getSimpleName();

            case SHOP_SELECT:
            	return ShopSelectFragment.class.getSimpleName();

            case LEAFLET:
            	return LeafletFragment.class.getSimpleName();

            case INFO:
            	return InfoListFragment.class.getSimpleName();
        }
        return null;
    }

    /**
     * Registered through LocalBroadcastManager in onCreate and unregistered in onDestroy, so only
     * in-process local broadcasts reach it; the action drops both cached responses, so later reads
     * see null.
     */
    public final BroadcastReceiver removeCardReceiver = new BroadcastReceiver() {

        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(TextUtils.equals(action, "MainActivityREMOVE_CARD_INFO_ENTITY")) {
                synchronized(MainActivity.this) {
                    cardInfoEntity = null;
                }
                synchronized(MainActivity.this) {
                    cacheSessionResponse = null;
                }
            }
        }
    };

    /**
     * Clears the text title and makes the app bar's title image visible when the layout has one.
     */
    public final void showTitleImage(boolean flag) {
        setTitle("");
        ImageView titleImage = findViewById(jp.co.kobebussan.android.gyomuca.R.id.appBarTitleImage);
        if(titleImage != null) {
            titleImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Finds the tab's index by its tag, then disables the view at that index inside the
     * TabLayout's first child, which this code treats as the LinearLayout strip holding tab views
     * in tab order. A disabled view takes no taps; each missing step (no layout, no matching tab,
     * no strip, no child) just returns.
     */
    public final void disableTab(MainTab mainTab) {
        if(tabLayout == null) {
            return;
        }
        int tabCount = tabLayout.getTabCount();
        int index = -1;
        for(int i = 0; i < tabCount; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if(tab != null && (MainTab)tab.getTag() == mainTab) {
                index = i;
                break;
            }
        }
        if(index == -1)
            return;
        if(tabLayout.getChildCount() <= 0)
            return;
        ViewGroup tabStrip = (LinearLayout)tabLayout.getChildAt(0);
        if(tabStrip == null)
            return;
        View view = tabStrip.getChildAt(index);
        if(view == null)
            return;
        view.setEnabled(false);
    }

    /**
     * Does nothing when the tab is already current. Otherwise one transaction detaches the current
     * tab's fragment, which keeps its instance and state in the manager, then either reattaches
     * the chosen tab's saved fragment or creates a RootFragment carrying the class name and adds
     * it to the container under getFragmentTag. mainTab must have been added through addTab, and
     * commit applies the change asynchronously.
     */
    public final void showTab(MainTab mainTab) {
        TabItem tabItem = (TabItem)tabItems.get(mainTab);
        if(currentTab != tabItem) {
            Fragment fragment;

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            if(currentTab != null)
                fragmentTransaction.detach(currentTab.fragment);
            fragment = tabItem.fragment;
            if(fragment != null) {
                fragmentTransaction.attach(fragment);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("BUNDLE_KEY_ROOT_CLASS", tabItem.className);
                fragment = new RootFragment();
                fragment.setArguments(bundle);
                tabItem.fragment = fragment;
                fragmentTransaction.add(jp.co.kobebussan.android.gyomuca.R.id.container, fragment, getFragmentTag(mainTab));
            }
            currentTab = tabItem;
            fragmentTransaction.commit();
        }
    }

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        // The tag set by addTab carries the MainTab, so the tapped tab maps straight to showTab.
        MainTab mainTab = (MainTab)tab.getTag();
        Objects.toString(mainTab);
        showTab(mainTab);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only request code 1 is handled: if a listener is set and its fragment is visible,
        // requestLocationUpdates is tried first and moveToCurrentLocation runs only when that
        // returns false.
        if(requestCode == 1) {
            ResultListener listener = activeResultListener;
            if(listener != null) {
                ShopLocationFragment fragment = (ShopLocationFragment)listener;
                boolean visible = fragment.isVisible();
                if(visible && !fragment.requestLocationUpdates())
                    fragment.moveToCurrentLocation(fragment.googleMap, false);
            }
        }
    }

    /**
     * Steps in order: the finishAffinity flag; a veto from the visible MainBaseFragment in the
     * current tab (canGoBack false ends handling); popping the tab's child back stack; and only
     * when nothing was popped, the default back, which finishes the activity. The container holds
     * only RootFragments, as showTab adds nothing else there.
     */
    @Override
    public final void onBackPressed() {
        if(finishAffinityOnBack) {
            finishAffinity();
        } else {
            RootFragment rootfragment = (RootFragment)getSupportFragmentManager().findFragmentById(jp.co.kobebussan.android.gyomuca.R.id.container);
            if(rootfragment != null) {
                Object obj = rootfragment.getChildFragmentManager().findFragmentById(jp.co.kobebussan.android.gyomuca.R.id.fragment_container);
                if(obj instanceof MainBaseFragment && !((MainBaseFragment)obj).canGoBack())
                    return;
                if(rootfragment.getChildFragmentManager().popBackStackImmediate())
                    return;
            }
            super.onBackPressed();
        }
    }

    /**
     * Both bottom-bar buttons are ignored while navLocked is set; the info button opens
     * ShopActivity on its INFO_LIST screen with CLEAR_TOP, so an existing ShopActivity in the task
     * is brought forward with the activities above it closed.
     */
    @Override
    public final void onClick(View view) {
        switch(view.getId()) {
            default:
                break;

            case jp.co.kobebussan.android.gyomuca.R.id.bottomBarInfoListButton:
                if(!navLocked) {
                    Intent intent = new Intent(getApplicationContext(), ShopActivity.class);
                    intent.putExtra("BUNDLE_KEY_START_SCREEN_TYPE", ShopActivity.ScreenType.INFO_LIST);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                break;

            case jp.co.kobebussan.android.gyomuca.R.id.bottomBarLeafletButton:
                if(!navLocked)
                    ShopActivity.startLeafletList(this);
                break;
        }
    }


    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(jp.co.kobebussan.android.gyomuca.R.layout.activity_main);
        setSupportActionBar(findViewById(jp.co.kobebussan.android.gyomuca.R.id.toolbar));
        setTitle("");
        showTitleImage(true);
        ActionBar appBar = getSupportActionBar();
        if(appBar != null)
            appBar.setHomeAsUpIndicator(jp.co.kobebussan.android.gyomuca.R.drawable.ic_ico_arrow_left);
        // After recreation the fragment manager has restored the old RootFragments, but the new
        // TabItems have null fragments, so showTab would add a second RootFragment to the
        // container; removing the restored ones first avoids that.
        if(bundle != null) {
            for(MainTab mainTab : MainTab.values()) {
                String tag = getFragmentTag(mainTab);
                RootFragment rootfragment = (RootFragment)getSupportFragmentManager().findFragmentByTag(tag);
                if(rootfragment != null) {
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fm.beginTransaction();
                    fragmentTransaction.remove(rootfragment);
                    fragmentTransaction.commit();
                }
            }

        }
        tabLayout = findViewById(jp.co.kobebussan.android.gyomuca.R.id.tab_layout);
        // Indexed by MainTab ordinal: for example SHOP_SELECT has ordinal 2 and gets
        // tab_icon_shop_selector.
        int tabIcons[] = {
        	jp.co.kobebussan.android.gyomuca.R.drawable.tab_icon_home_selector,
            jp.co.kobebussan.android.gyomuca.R.drawable.tab_icon_card_selector,
            jp.co.kobebussan.android.gyomuca.R.drawable.tab_icon_shop_selector,
            jp.co.kobebussan.android.gyomuca.R.drawable.tab_icon_flyer_selector,
            jp.co.kobebussan.android.gyomuca.R.drawable.tab_icon_info_selector
        };
        addTab(new TabItem(MainTab.HOME, getString(jp.co.kobebussan.android.gyomuca.R.string.tab_home), HomeFragment.class.getName()), tabIcons[MainTab.HOME.ordinal()], true);
        addTab(new TabItem(MainTab.CARD, getString(jp.co.kobebussan.android.gyomuca.R.string.tab_card), CardFragment.class.getName()), tabIcons[MainTab.CARD.ordinal()], false);
        addTab(new TabItem(MainTab.SHOP_SELECT, getString(jp.co.kobebussan.android.gyomuca.R.string.tab_shop), ShopSelectFragment.class.getName()), tabIcons[MainTab.SHOP_SELECT.ordinal()], false);
        // LEAFLET and INFO have no content class and are disabled below; the bottom-bar buttons
        // bound later open ShopActivity screens for leaflets and info instead.
        addTab(new TabItem(MainTab.LEAFLET, getString(jp.co.kobebussan.android.gyomuca.R.string.tab_leaflet), null), tabIcons[MainTab.LEAFLET.ordinal()], false);
        addTab(new TabItem(MainTab.INFO, getString(jp.co.kobebussan.android.gyomuca.R.string.tab_news), null), tabIcons[MainTab.INFO.ordinal()], false);
        // The listener is added after the tabs, so HOME's selection inside addTab does not reach
        // onTabSelected, and showTab(HOME) below shows it explicitly.
        tabLayout.addOnTabSelectedListener(this);

        disableTab(MainTab.LEAFLET);
        disableTab(MainTab.INFO);

        showTab(MainTab.HOME); // 初期表示

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("MainActivityREMOVE_CARD_INFO_ENTITY");

        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(removeCardReceiver, intentFilter);
        bindClickListener(findViewById(jp.co.kobebussan.android.gyomuca.R.id.bottomBarLeafletButton), this);
        bindClickListener(findViewById(jp.co.kobebussan.android.gyomuca.R.id.bottomBarInfoListButton), this);

        // ADJUST_PAN pans the window to keep the focused field above the soft keyboard instead of
        // resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        KeyboardUtils.setAutoInitEnabled(true);
        PermissionUtils.requestNotificationPermission(this);

        Intent intent = getIntent();
        if(intent != null) {
            Bundle extras = intent.getExtras();
            if(extras != null) {
                // The support-call flag opens the support phone number through IntentUtils and is
                // then removed, so later reads of this Intent object do not see it again.
                boolean startPhoneToSupport = extras.getBoolean("BUNDLE_KEY_IS_START_PHONE_TO_SUPPORT", false);
                if(startPhoneToSupport) {
                    IntentUtils.openExternal(this, 3, getString(jp.co.kobebussan.android.gyomuca.R.string.support_phone_number));
                    intent.removeExtra("BUNDLE_KEY_IS_START_PHONE_TO_SUPPORT");
                }
            }
        }
    }

    /**
     * Recycled bitmaps can no longer be drawn, so both maps are cleared to drop the references;
     * unregistering the receiver pairs with its registration in onCreate.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        for(Bitmap bitmap : (Collection<Bitmap>)iconBitmaps.values()) {
            if(bitmap != null)
                bitmap.recycle();
        }

        for(Bitmap bitmap : (Collection<Bitmap>)logoBitmaps.values()) {
            if(bitmap != null)
                bitmap.recycle();
        }
        iconBitmaps.clear();
        logoBitmaps.clear();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(removeCardReceiver);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(jp.co.kobebussan.android.gyomuca.R.menu.menu_main, menu);
        return true;
    }

    /**
     * The home arrow and the settings item both return true. Settings is ignored while navLocked
     * is set; otherwise it starts SettingActivity with CLEAR_TOP, sets navLocked and posts a
     * NavUnlockRunnable for this activity to run 500 ms later. Any other item goes to the
     * superclass.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        boolean handled = true;
        // The toolbar's home arrow goes through the same back handling as the back key.
        if(itemId == android.R.id.home) {
            onBackPressed();
        } else if(itemId == jp.co.kobebussan.android.gyomuca.R.id.action_settings) {
            if(navLocked)
                return true;
            Intent intent = new Intent(getApplicationContext(), SettingActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            if(!navLocked) {
                navLocked = true;
                handler.postDelayed(new NavUnlockRunnable(this), 500L);
            }
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

	/**
	 * Leaving a tab needs no work here, because showTab detaches the old fragment when the new tab
	 * is selected.
	 */
	@Override
	public final void onTabUnselected(TabLayout.Tab tab) {
		Objects.toString((MainTab)tab.getTag());
	}

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }
}
