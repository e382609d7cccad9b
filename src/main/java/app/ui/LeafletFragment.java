/*
 * Shows the leaflet (campaign) list. On resume, while needsRefresh is set and the feature is
 * active, it requests LEAFLET_IMAGE_LIST. onApiResult takes the campaigns from the request
 * manager, rebuilds the adapter rows through populateList and switches between the list and the
 * none message through updateVisibility. Pausing sets needsRefresh again, so each resume reloads.
 * requestImage starts an image download carrying the view width; onDownloaded decodes a scaled
 * bitmap into bitmaps, and onComplete either marks matching rows loaded or cancels all downloads
 * and shows an error.
 */
package app.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.api.response.CampaignResponse;
import app.download.DownloadCallback;
import app.http.HttpRequestManager;
import app.image.ImageDownloader;
import app.model.CampaignItem;
import app.ui.list.LeafletAdapter;
import app.util.BitmapUtils;
import app.util.ImageKeys;
import jp.co.kobebussan.android.gyomuca.R;

public final class LeafletFragment extends ShopBaseFragment
        implements LeafletAdapter.LeafletListener, DownloadCallback {
  /**
   * Campaigns from the last successful response; null until one arrives, and the source for both
   * the rows and the visibility check.
   */
  public ArrayList<CampaignItem> leaflets = null;
  /**
   * Starts true so the first resume loads. It is cleared once a response is applied and set again
   * on every pause.
   */
  public boolean needsRefresh = true;
  public LeafletAdapter adapter = null;
  public final ImageDownloader imageDownloader = new ImageDownloader();
  /**
   * Raw map of decoded bitmaps keyed by the second onDownloaded argument; only successful decodes
   * are stored.
   */
  public final HashMap bitmaps = new HashMap();

  @Override
  public final void onAfterDownloaded() {}

  @Override
  public final View onCreateView(
          LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
    View inflate;
    setShopTitle(R.string.app_bar_title_leaflet);
    setShopNavigationEnabled(true);
    setShopNavigationIcon(R.drawable.ic_ico_close);
    // When the function is unavailable, a disabled-function layout is returned instead of the list
    // and populateList is not called.
    if (isFragmentActive()) {
      inflate = layoutInflater.inflate(R.layout.fragment_leaflet_list, viewGroup, false);
      // With replaceItems false this only attaches the adapter; new rows come from onApiResult,
      // which calls this again with true.
      populateList(inflate, false);
    } else {
      inflate = layoutInflater.inflate(R.layout.fragment_disabled_function, viewGroup, false);
    }
    return inflate;
  }

  /**
   * With replaceItems false the adapter is only created (first time) and attached. With
   * replaceItems true its items are replaced by the current leaflets and the list is redrawn.
   */
  public final void populateList(View view, boolean replaceItems) {
    if (view == null) {
      return;
    }
    RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.leafletList);
    FragmentActivity hostActivity = getHostActivity();
    // A new layout manager is set on each call because the RecyclerView may belong to a freshly
    // inflated view.
    recyclerView.setLayoutManager(new LinearLayoutManager(hostActivity));
    ArrayList<LeafletAdapter.LeafletItem> arrayList = new ArrayList<>();
    ArrayList<CampaignItem> arrayList2 = this.leaflets;
    if (arrayList2 != null) {
      Iterator<CampaignItem> it = arrayList2.iterator();
      while (it.hasNext()) {
        CampaignItem next = it.next();
        // period text: "start～end", or only the start when no end is set
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(next.startDate)) {
          sb.append(next.startDate);
          if (!TextUtils.isEmpty(next.endDate)) {
            // Fullwidth tilde U+FF5E between the dates. For example, start "A" and end "B" give
            // "A～B", start "A" alone gives "A", and an empty start gives "" even when an end is
            // set.
            sb.append("\uff5e");
            sb.append(next.endDate);
          }
        }
        // One row per campaign, in list order, holding the period text, title and image url.
        arrayList.add(new LeafletAdapter.LeafletItem(sb.toString(), next.title, next.imageUrl));
      }
    }
    // The adapter survives view recreation, so with replaceItems false a new view shows the items
    // the adapter already held.
    if (this.adapter == null) {
      this.adapter = new LeafletAdapter(requireContext(), arrayList, this);
    }
    recyclerView.setAdapter(this.adapter);
    // Rows are replaced in place on the adapter's own list, which is recreated if it is null. The
    // whole list is then redrawn, so row positions follow the new leaflets order.
    if (replaceItems) {
      LeafletAdapter leafletAdapter = this.adapter;
      List<LeafletAdapter.LeafletItem> list = leafletAdapter.items;
      if (list == null) {
        leafletAdapter.items = new ArrayList<>();
      } else {
        this.adapter.items.clear();
      }
      this.adapter.items.addAll(arrayList);
      this.adapter.notifyDataSetChanged();
    }
  }

  @Override
  public final void onApiResult(int i, HttpRequestManager httpRequestManager) {
    // Code 40 applies the response. Code 100 only cancels the remaining requests and hides
    // progress, with no dialog. Any other code also refreshes the list or none-message state and
    // shows the error for that code.
    if (i != 40) {
      if (i != 100) {
        httpRequestManager.cancelRequests();
        hideProgress();
        updateVisibility(this.rootView);
        showErrorDialog(i);
        return;
      }
      httpRequestManager.cancelRequests();
      hideProgress();
      return;
    }
    CampaignResponse campaignResponse = httpRequestManager.leafletImages;
    // A null response leaves needsRefresh set and the view unchanged, so a later resume asks
    // again.
    if (campaignResponse != null) {
      this.needsRefresh = false;
      this.leaflets = campaignResponse.campaigns;
      populateList(this.rootView, true);
      updateVisibility(this.rootView);
    }
  }

  public final void updateVisibility(View view) {
    if (view == null) {
      return;
    }
    RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.leafletList);
    View noneMessage = view.findViewById(R.id.leafletNoneMessage);
    ArrayList<CampaignItem> arrayList = this.leaflets;
    // A null or empty list hides the list and shows the none message.
    if (arrayList != null && !arrayList.isEmpty()) {
      setViewVisibility(recyclerView, View.VISIBLE);
      setViewVisibility(noneMessage, View.GONE);
      return;
    }
    setViewVisibility(recyclerView, View.GONE);
    setViewVisibility(noneMessage, View.VISIBLE);
  }

  @Override
  public final void onContentResume() {
    // Progress is shown only after the request has actually started; a refused start shows nothing
    // and leaves needsRefresh true.
    if (this.needsRefresh && isFragmentActive()) {
      ArrayList<HttpRequestManager.RequestType> arrayList = new ArrayList<>();
      arrayList.add(HttpRequestManager.RequestType.LEAFLET_IMAGE_LIST);
      if (getRequestManager().startRequests(arrayList)) {
        showProgress();
      }
    }
  }

  @Override
  public final void onComplete(int i, String str, Bundle bundle) {
    // The url leaves the downloader's tracking first, even when the view is already gone and
    // nothing else is done.
    this.imageDownloader.remove(str);
    if (this.rootView == null) {
      return;
    }
    // -1: connection error, 0: success, anything else: other error
    if (i == -1) {
      // Either failure cancels every pending download before the dialog, so the remaining images
      // stop loading.
      this.imageDownloader.cancelAll();
      showErrorDialog(R.string.http_error_connect, null);
    } else if (i != 0) {
      this.imageDownloader.cancelAll();
      showErrorDialog(R.string.http_error_other, null);
    } else {
      LeafletAdapter leafletAdapter = this.adapter;
      List<LeafletAdapter.LeafletItem> list = leafletAdapter.items;
      if (list != null && !list.isEmpty()) {
        // Every row whose imageUrl equals the url is marked, so rows that share an image all
        // update.
        for (int i2 = 0; i2 < leafletAdapter.items.size(); i2++) {
          if (TextUtils.equals(leafletAdapter.items.get(i2).imageUrl, str)) {
            leafletAdapter.markLoaded(i2);
          }
        }
      }
    }
  }

  @Override
  public final void onDownloaded(String str, String str2, Bundle bundle) {
    // Without a bundle the target width is unknown, so nothing is decoded or stored.
    if (bundle == null) {
      return;
    }
    // Decodes the file at str scaled to the width that requestImage put in the bundle; a missing
    // key reads as 0.
    Bitmap decodeBitmapScaled =
            BitmapUtils.decodeBitmapScaled(
                    str, bundle.getInt("KEY_IMAGE_DOWNLOAD_PARAM_VIEW_WIDTH"));
    if (decodeBitmapScaled != null) {
      this.bitmaps.put(str2, decodeBitmapScaled);
    }
  }

  @Override
  public final void onContentPause() {
    this.needsRefresh = true;
  }

  public final boolean requestImage(String str, int i) {
    Bundle bundle = new Bundle();
    // The width travels in the bundle and comes back in onDownloaded, where it sizes the decode.
    bundle.putInt("KEY_IMAGE_DOWNLOAD_PARAM_VIEW_WIDTH", i);
    return this.imageDownloader.download(
            requireContext(),
            str,
            ImageKeys.getContentsDirectory(requireContext(), 17),
            bundle,
            this);
  }

  @Override
  public final void onCancel(String str) {
    // Cancels only the download for this url; others keep running.
    this.imageDownloader.cancel(str);
  }
}
