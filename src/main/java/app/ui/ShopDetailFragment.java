/*
 * Shop detail screen built from a Place passed in the fragment arguments: name, address,
 * introduction, a favorite toggle, and four-column grids of genre and payment icons. When the
 * arguments ask for a refresh, it starts a SHOP_LIST request and shows the favorite button once
 * the result supplies the shop's favorite flag. Tapping the favorite button sends an add or delete
 * request. Its result flips isFavorite, mirrors the change into the local favorites table and the
 * arguments, and refreshes the screen. Icon download callbacks are split by type: decoded bitmaps
 * go to the host ShopActivity's maps, and matching rows are marked loaded in the adapters.
 */
package app.ui;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

import app.util.KeyboardUtils;
import app.download.DownloadCallback;
import app.http.ShopListCondition;
import app.http.HttpRequestManager;
import app.http.RequestHelper;
import app.image.ImageDownloader;
import app.log.Logger;
import app.model.Place;
import app.model.GenreRecord;
import app.model.PaymentServiceRecord;
import app.garlevik.ShopDatabaseHelper;
import app.garlevik.ShopRepository;
import app.ui.list.ShopGenreAdapter;
import app.ui.list.ShopPaymentAdapter;
import app.util.IntentUtils;
import jp.co.kobebussan.android.gyomuca.R;
import jp.ralnetro.android.valuewallet.activity.ShopActivity;

public final class ShopDetailFragment extends ShopBaseFragment
        implements View.OnClickListener, ShopGenreAdapter.ShopGenreListener,
                ShopPaymentAdapter.PaymentCallback, DownloadCallback {
  public Place shop = null;
  /**
   * Read from KEY_PARAM_NEEDS_REFRESH. When it is true, the favorite button stays hidden until the
   * shop list result arrives.
   */
  public boolean needsRefresh = false;
  public final ImageDownloader imageDownloader = new ImageDownloader();
  public ShopGenreAdapter genreAdapter = null;
  public ShopPaymentAdapter paymentAdapter = null;
  public boolean isFavorite = false;
  /**
   * Limits the connection-error dialog for icon downloads to one per fragment instance; once set,
   * it stays set.
   */
  public boolean errorShown = false;
  public final RequestHelper requestHelper = new RequestHelper();
  public final ShopListCondition requestState = new ShopListCondition();

  @Override
  public final void onAfterDownloaded() {}

  @Override
  public final View onCreateView(
          LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
    View inflate = layoutInflater.inflate(R.layout.fragment_shop, viewGroup, false);
    setShopTitle(R.string.app_bar_title_shop);
    setShopNavigationEnabled(true);
    // first screen of the stack gets a close icon, deeper screens a back arrow
    if (getParentFragmentManager().getBackStackEntryCount() == 0) {
      setShopNavigationIcon(R.drawable.ic_ico_close);
    } else {
      setShopNavigationIcon(R.drawable.ic_ico_arrow_left);
    }
    // Without arguments, only the bare layout is returned: no fields are filled and no click
    // listeners are attached.
    Bundle bundle3 = this.args;
    if (bundle3 == null) {
      Logger.error("param is null");
      return inflate;
    }
    // A missing or null shop entry leaves every field empty, but the click listeners are still
    // attached below.
    this.shop = (Place) bundle3.getSerializable("KEY_PARAM_SHOP_ENTITY");
    Place place = this.shop;
    if (place != null) {
      // isFavorite starts from the shop's flag. A toggle stores its new state in the Place too.
      this.isFavorite = place.getFavorite();
    }
    this.needsRefresh = bundle3.getBoolean("KEY_PARAM_NEEDS_REFRESH", false);
    if (this.shop == null) {
      Logger.warn("shop not found.");
    } else {
      ((TextView) inflate.findViewById(R.id.shopName)).setText(this.shop.name);
      // With a refresh pending, the favorite button waits for the shop list response. When
      // inactive it is hidden.
      if (isFragmentActive()) {
        if (!this.needsRefresh) {
          showFavoriteButton(inflate);
        }
      } else {
        inflate.findViewById(R.id.settingFavoriteShop).setVisibility(View.GONE);
      }
      ((TextView) inflate.findViewById(R.id.address))
              .setText(this.shop.formatAddress(true));
      ((TextView) inflate.findViewById(R.id.intro)).setText(this.shop.introduction);
      RecyclerView recyclerView = (RecyclerView) inflate.findViewById(R.id.genreList);
      FragmentActivity hostActivity = getHostActivity();
      // Genre icons are laid out four per row.
      recyclerView.setLayoutManager(new GridLayoutManager(hostActivity, 4));
      // Adapters are built once and kept across view recreations. A null genres or paymentServices list
      // yields an empty grid.
      if (this.genreAdapter == null) {
        ArrayList<ShopGenreAdapter.ShopGenreItem> arrayList = new ArrayList<>();
        Place place2 = this.shop;
        if (place2 != null && place2.genres != null) {
          for (GenreRecord photoRecord : this.shop.genres) {
            arrayList.add(
                    new ShopGenreAdapter.ShopGenreItem(photoRecord.iconUrl, photoRecord.detailUrl));
          }
        }
        this.genreAdapter = new ShopGenreAdapter(getHostContext(), arrayList, this);
      }
      recyclerView.setAdapter(this.genreAdapter);
      if (this.shop != null) {
        RecyclerView recyclerView2 = (RecyclerView) inflate.findViewById(R.id.paymentList);
        FragmentActivity hostActivity2 = getHostActivity();
        recyclerView2.setLayoutManager(new GridLayoutManager(hostActivity2, 4));
        if (this.paymentAdapter == null) {
          ArrayList<ShopPaymentAdapter.PaymentMethod> arrayList2 = new ArrayList<>();
          Place place3 = this.shop;
          if (place3 != null && place3.paymentServices != null) {
            for (PaymentServiceRecord reviewRecord : this.shop.paymentServices) {
              arrayList2.add(
                      new ShopPaymentAdapter.PaymentMethod(
                              reviewRecord.iconUrl, reviewRecord.detailUrl));
            }
          }
          this.paymentAdapter =
                  new ShopPaymentAdapter(getHostContext(), arrayList2, this);
        }
        recyclerView2.setAdapter(this.paymentAdapter);
      }
    }
    // Reload the shop using parameters from ShopReloadParamsFactory. Progress is shown only if the
    // request started.
    if (this.needsRefresh && isFragmentActive() && this.shop != null) {
      ArrayList<HttpRequestManager.RequestType> arrayList3 = new ArrayList<>();
      arrayList3.add(HttpRequestManager.RequestType.SHOP_LIST);
      HttpRequestManager requestManager = getRequestManager();
      // The data source is set before starting, so the SHOP_LIST request takes its parameters from
      // this fragment.
      requestManager.dataSource = new ShopReloadParamsFactory(this);
      if (requestManager.startRequests(arrayList3)) {
        showProgress();
      }
    }
    // Listeners are attached even when shop is null; onClick then ignores the map, favorite and
    // tel taps.
    setClickListener(inflate.findViewById(R.id.telButton), this);
    setClickListener(inflate.findViewById(R.id.mapButton), this);
    setClickListener(inflate.findViewById(R.id.settingFavoriteShop), this);
    return inflate;
  }

  @Override
  public final void onContentPause() {
    // Pending icon downloads are cancelled and progress is hidden each time the screen leaves the
    // foreground.
    this.imageDownloader.cancelAll();
    hideProgress();
  }

  @Override
  public final void onApiResult(int resultCode, HttpRequestManager httpRequestManager) {
    // Code -24 shows the generic error through the request manager. Code 7 takes the favorite flag
    // from the shop list. Codes 52 and 53 flip the favorite. Code 100 hides progress only once no
    // request is still pending. Any other code cancels the requests, hides progress and shows the
    // error for that code.
    if (resultCode != -24) {
      if (resultCode != 7) {
        if (resultCode != 52 && resultCode != 53) {
          if (resultCode != 100) {
            httpRequestManager.cancelRequests();
            hideProgress();
            showErrorDialog(resultCode);
            return;
          }
          if (!httpRequestManager.hasPendingRequests()) {
            httpRequestManager.cancelRequests();
            hideProgress();
            return;
          }
          return;
        }
        View view = this.rootView;
        if (view != null) {
          // XOR with true inverts the flag rather than reading it from the response, so it relies
          // on isFavorite still matching the state onClick used to choose add or delete.
          this.isFavorite ^= true;
          showFavoriteButton(view);
          long shopId = this.shop.shopId;
          ShopRepository repository = ShopRepository.getInstance(requireContext());
          boolean written = false;
          // The local store is written only when the repository is ready. written tells listeners
          // whether the write succeeded.
          if (repository.isReady()) {
            if (this.isFavorite) {
              // Adding goes through the repository as a one-element set holding the shop id.
              HashSet hashSet = new HashSet();
              hashSet.add(Long.valueOf(shopId));
              if (repository.addFavoriteShops(hashSet)) {
                written = true;
              }
            } else {
              // Removal deletes rows directly on the repository's open database, not through a
              // repository method.
              ShopDatabaseHelper shopDatabaseHelper = repository.dbHelper;
              SQLiteDatabase sQLiteDatabase = repository.database;
              Objects.requireNonNull(shopDatabaseHelper);
              if (sQLiteDatabase == null) {
                Logger.error("db is null");
              } else {
                // where clause on shop_id for a single value or a list of values
                Object value = Long.valueOf(shopId);
                StringBuilder sb = new StringBuilder();
                if (value instanceof String) {
                  sb.append("shop_id");
                  sb.append(" = '");
                  sb.append((String) value);
                  sb.append("'");
                } else if (value instanceof String[]) {
                  String[] strings = (String[]) value;
                  int length = strings.length;
                  sb.append("shop_id");
                  sb.append(" in (");
                  for (int k = 0; k < length; k++) {
                    if (k == 0) {
                      sb.append("'");
                      sb.append(strings[k]);
                      sb.append("'");
                    } else {
                      sb.append(", '");
                      sb.append(strings[k]);
                      sb.append("'");
                    }
                  }
                  sb.append(")");
                } else if (value instanceof Integer[]) {
                  Integer[] integers = (Integer[]) value;
                  int length = integers.length;
                  sb.append("shop_id");
                  sb.append(" in (");
                  for (int k = 0; k < length; k++) {
                    if (k == 0) {
                      sb.append(integers[k]);
                    } else {
                      sb.append(", ");
                      sb.append(integers[k]);
                    }
                  }
                  sb.append(")");
                } else if (value instanceof Long[]) {
                  Long[] longs = (Long[]) value;
                  int length = longs.length;
                  sb.append("shop_id");
                  sb.append(" in (");
                  for (int k = 0; k < length; k++) {
                    if (k == 0) {
                      sb.append(longs[k]);
                    } else {
                      sb.append(", ");
                      sb.append(longs[k]);
                    }
                  }
                  sb.append(")");
                } else {
                  sb.append("shop_id");
                  sb.append(" = ");
                  sb.append(value);
                }
                String whereClause = sb.toString();
                try {
                  // A throwing delete is swallowed, leaving written false for notifyFavoriteChanged.
                  sQLiteDatabase.delete("ShopFavoriteTable", whereClause, null);
                  written = true;
                } catch (Exception e) {
                  // a failed delete leaves written false
                }
              }
            }
            repository.notifyFavoriteChanged(written);
          }
          // This call runs whether or not the repository was ready, so it can diverge from the
          // local table.
          KeyboardUtils.setFavoriteShop(this.isFavorite, shopId);
          Bundle bundle = this.args;
          if (bundle != null) {
            // Writing the updated Place back into the arguments keeps the new flag if onCreateView
            // rebuilds the screen from them.
            this.shop.favorite = this.isFavorite;
            bundle.putSerializable("KEY_PARAM_SHOP_ENTITY", this.shop);
          }
          refreshScreen();
          return;
        }
        return;
      }
      // Only the first shop in the list is consulted. An empty list leaves isFavorite unchanged
      // and, with a refresh pending, leaves the button hidden.
      ArrayList<Place> arrayList = getRequestManager().shopList;
      if (arrayList.size() > 0) {
        this.isFavorite = arrayList.get(0).getFavorite();
        showFavoriteButton(this.rootView);
      }
      ShopGenreAdapter shopGenreAdapter = this.genreAdapter;
      if (shopGenreAdapter != null) {
        shopGenreAdapter.notifyDataSetChanged();
      }
      ShopPaymentAdapter shopPaymentAdapter = this.paymentAdapter;
      if (shopPaymentAdapter != null) {
        shopPaymentAdapter.notifyDataSetChanged();
        return;
      }
      return;
    }
    showErrorDialog(httpRequestManager, getResString(R.string.http_error_other), null);
  }

  @Override
  public final void onContentResume() {
    // Redraws both grids on each resume; either adapter is still null if the view was built
    // without a shop.
    ShopGenreAdapter shopGenreAdapter = this.genreAdapter;
    if (shopGenreAdapter != null) {
      shopGenreAdapter.notifyDataSetChanged();
    }
    ShopPaymentAdapter shopPaymentAdapter = this.paymentAdapter;
    if (shopPaymentAdapter != null) {
      shopPaymentAdapter.notifyDataSetChanged();
    }
  }

  @Override
  public final void onComplete(int resultCode, String url, Bundle extras) {
    // The url leaves the downloader's tracking before anything else, even when the view is gone.
    this.imageDownloader.remove(url);
    if (this.rootView == null) {
      return;
    }
    // type 1: genre images, type 2: payment images
    int imageType = extras.getInt("KEY_IMAGE_DOWNLOAD_PARAM_TYPE");
    if (imageType == 1) {
      // Code -1 cancels every download and shows at most one connection dialog, guarded by
      // errorShown. Other nonzero codes are ignored here, unlike in the leaflet list.
      if (resultCode == -1) {
        this.imageDownloader.cancelAll();
        if (!this.errorShown) {
          showErrorDialog(R.string.http_error_connect, new ShopImageErrorDismissListener(this));
          this.errorShown = true;
        }
      } else if (resultCode == 0) {
        ShopGenreAdapter shopGenreAdapter = this.genreAdapter;
        List<ShopGenreAdapter.ShopGenreItem> list = shopGenreAdapter.items;
        if (list != null && !list.isEmpty()) {
          // Every row with a matching url is marked, so an icon url shared by several rows updates
          // them all.
          for (int index = 0; index < shopGenreAdapter.items.size(); index++) {
            if (TextUtils.equals(shopGenreAdapter.items.get(index).imageUrl, url)) {
              shopGenreAdapter.markLoaded(index);
            }
          }
        }
      }
    } else if (imageType == 2) {
      if (resultCode == -1) {
        this.imageDownloader.cancelAll();
        if (!this.errorShown) {
          showErrorDialog(R.string.http_error_connect, new ShopImageErrorDismissListener(this));
          this.errorShown = true;
        }
      } else if (resultCode == 0) {
        ShopPaymentAdapter shopPaymentAdapter = this.paymentAdapter;
        List<ShopPaymentAdapter.PaymentMethod> list2 = shopPaymentAdapter.items;
        if (list2 != null && !list2.isEmpty()) {
          for (int index = 0; index < shopPaymentAdapter.items.size(); index++) {
            if (TextUtils.equals(shopPaymentAdapter.items.get(index).imageUrl, url)) {
              shopPaymentAdapter.markLoaded(index);
            }
          }
        }
      }
    }
  }

  @Override
  public final void onDownloaded(String path, String url, Bundle extras) {
    if (extras == null) {
      return;
    }
    int imageType = extras.getInt("KEY_IMAGE_DOWNLOAD_PARAM_TYPE");
    if (imageType == 1 || imageType == 2) {
      // Decoded at full size. Type 1 goes to logoBitmaps and type 2 to thumbnailBitmaps, keyed by
      // url. An empty key or a failed decode stores nothing.
      Bitmap bitmap = BitmapFactory.decodeFile(path);
      if (imageType != 1) {
        if (imageType == 2 && !TextUtils.isEmpty(url) && bitmap != null) {
          FragmentActivity hostActivity2 = getHostActivity();
          // If the host is not a ShopActivity, the decoded bitmap is dropped.
          if (hostActivity2 instanceof ShopActivity) {
            ShopActivity shopActivity2 = (ShopActivity) hostActivity2;
            synchronized (shopActivity2) {
              shopActivity2.thumbnailBitmaps.put(url, bitmap);
            }
          }
        }
      } else if (!TextUtils.isEmpty(url) && bitmap != null) {
        FragmentActivity hostActivity = getHostActivity();
        if (hostActivity instanceof ShopActivity) {
          ShopActivity shopActivity = (ShopActivity) hostActivity;
          synchronized (shopActivity) {
            shopActivity.logoBitmaps.put(url, bitmap);
          }
        }
      }
    }
  }

  /**
   * Makes the button visible and sets its icon and label to the current isFavorite.
   */
  public final void showFavoriteButton(View view) {
    if (view == null) {
      return;
    }
    view.findViewById(R.id.settingFavoriteShop).setVisibility(View.VISIBLE);
    ImageView imageView = (ImageView) view.findViewById(R.id.settingFavoriteShopIcon);
    TextView textView = (TextView) view.findViewById(R.id.settingFavoriteShopLabel);
    // When the shop is a favorite, the button offers "unset", since a tap then sends the delete
    // request.
    if (this.isFavorite) {
      imageView.setImageResource(R.drawable.ico_favorite_shop_on);
      textView.setText(getResString(R.string.shop_info_unset_favorite_shop));
      return;
    }
    imageView.setImageResource(R.drawable.ico_favorite_shop_off);
    textView.setText(getResString(R.string.shop_info_set_favorite_shop));
  }

  @Override
  public final void onCancel(String url) {
    this.imageDownloader.cancel(url);
  }

  @Override
  public final void releaseScreen() {
    // Only hides progress; icon downloads are left as they are.
    hideProgress();
  }

  @Override
  public final void onClick(View view) {
    ArrayList<HttpRequestManager.RequestType> arrayList;
    int id = view.getId();
    if (id == R.id.mapButton) {
      if (this.shop != null) {
        // The map screen receives the same Place under the same key this fragment reads from its
        // own arguments.
        Fragment shopMapFragment = new ShopMapFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("KEY_PARAM_SHOP_ENTITY", this.shop);
        shopMapFragment.setArguments(bundle);
        showFragment(shopMapFragment);
      }
    } else if (id == R.id.settingFavoriteShop) {
      Place place = this.shop;
      if (place != null) {
        // The choice between add and delete follows the local isFavorite, not a fresh server
        // state.
        long j = place.shopId;
        boolean z = this.isFavorite;
        ArrayList<HttpRequestManager.RequestType> arrayList2 = new ArrayList<>();
        if (z) {
          arrayList2.add(HttpRequestManager.RequestType.FAVORITE_SHOP_DELETE);
          arrayList = arrayList2;
        } else {
          arrayList2.add(HttpRequestManager.RequestType.FAVORITE_SHOP_ADD);
          arrayList = arrayList2;
        }
        HttpRequestManager requestManager = getRequestManager();
        // Progress is shown before starting, so a refused start hides it again right away.
        showProgress();
        // Any non-positive shop id is sent as 0.
        if (j > 0) {
          requestManager.targetShopId = j;
        } else {
          requestManager.targetShopId = 0;
        }
        if (!requestManager.startRequests(arrayList)) {
          hideProgress();
          Logger.error("HttpRequest.exec false");
        }
      }
    } else if (id == R.id.telButton
            && this.shop != null
            && IntentUtils.openExternal(getHostActivity(), 3, this.shop.tel)
                    != 1) {
      // Reached only for a tel tap with a shop whose external open returned something other than
      // 1; with a null shop nothing happens.
      showErrorDialog(R.string.start_external_app_error_dialog_message, null);
    }
  }

  /**
   * A tap on a payment icon opens its detail URL, as a tap on a genre icon does.
   */
  public final void onPaymentSelected(String url) {
    openLink(url);
  }

  /**
   * Image loading is suspended while the screen is not resumed; onContentPause has cancelled the
   * downloads then.
   */
  public final LoadState getLoadState() {
    return new LoadState(!isResumed());
  }

  /**
   * Snapshot of whether image loading is suspended, taken when getLoadState is called; it does not
   * follow later lifecycle changes.
   */
  public static final class LoadState {
    public final boolean suspended;

    public LoadState(boolean suspended) {
      this.suspended = suspended;
    }

    public final boolean isSuspended() {
      return this.suspended;
    }
  }
}
