/*
 * Shows one level of shop categories and lets the user drill down. onResume requests the
 * categories under selectedCategoryId, plus the genre and payment lists when none are cached.
 * onApiResult builds a new CategoryAdapter from the response and caches the genre and payment
 * lists on MainActivity. Tapping a non-leaf category pushes another instance of this fragment for
 * its children, and a leaf pushes a ShopSelectListFragment in shop-list mode. The refine-search
 * button opens an activity for result, and the condition it returns pushes a
 * ShopSelectListFragment in refine-search mode. A push happens only under a
 * ShopListContainerFragment parent.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.http.ShopListCondition;
import app.http.HttpRequestManager;
import app.http.HttpRequestManager.RequestType;
import item.ShopCategoryItem;
import app.log.Logger;
import app.model.ShopCategoryRecord;
import app.model.GenreRecord;
import app.model.PaymentServiceRecord;
import app.api.response.GenreListResponse;
import app.api.response.ShopCategoryListResponse;
import app.api.response.PaymentResponse;

import java.util.ArrayList;
import java.util.List;

import jp.co.kobebussan.android.gyomuca.R;
import jp.ralnetro.android.valuewallet.activity.MainActivity;
import jp.ralnetro.android.valuewallet.activity.ShopActivity;

/**
 * 店舗カテゴリ選択画面の表示に関する処理を担います．
 *
 */
public final class ShopSelectCategoryFragment extends MainBaseFragment
		implements AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * 店舗カテゴリリストのアダプタです．
	 */
	public CategoryAdapter adapter = null;

	/**
	 * 店舗カテゴリリストです．
	 */
	public final ArrayList<ShopCategoryItem> categories = new ArrayList<>();

	/**
	 * 選択した項目のカテゴリ ID です．
	 */
	public long selectedCategoryId = -1;


	/**
	 * 店舗カテゴリリストの空状態を更新します．
	 * @param view 更新する空状態を取得する View
	 */
	public final void updateEmptyState(final View view) {
		// Returns with no change if the view or either child is missing. Example: with zero
		// categories the list becomes INVISIBLE, keeping its space, and the message VISIBLE.
		if (view == null) {
			return;
		}
		final View list = view.findViewById(R.id.shopCategoryList);
		if (list == null) {
			return;
		}
		final View noneMessage = view.findViewById(R.id.shopNoneMessage);
		if (noneMessage == null) {
			return;
		}

		final boolean isEmpty = (categories.size() == 0);
		list.setVisibility(isEmpty ? View.INVISIBLE : View.VISIBLE);
		noneMessage.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
	}


	/**
	 * onActivityResult() です．
	 */
	@Override
	public final void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		// Request code 2 matches the startActivityForResult call in onClick. Any other code, or a
		// result that is not OK, is ignored.
		if (requestCode != 2) {
			return;
		}
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		final ShopListCondition refineSearchParam =
				(ShopListCondition)data.getSerializableExtra(
						"KEY_REFINE_SEARCH_PARAM");
		if (refineSearchParam == null) {
			return;
		}

		final Bundle bundle = new Bundle();
		// selectedCategoryId stays -1 when this fragment got no category argument.
		bundle.putLong("BUNDLE_KEY_SHOP_CATEGORY", selectedCategoryId);
		bundle.putSerializable("KEY_REFINE_SEARCH_PARAM",
				refineSearchParam);
		bundle.putSerializable("BUNDLE_KEY_MODE",
				ShopSelectListFragment.ShopMode.REFINE_SEARCH);
		final ShopSelectListFragment next =
				new ShopSelectListFragment();
		next.setTargetFragment(this, 0);
		next.setArguments(bundle);

		// The push happens only under a ShopListContainerFragment; otherwise the result has no
		// effect.
		if (getParentFragment() instanceof ShopListContainerFragment) {
			((ShopListContainerFragment)getParentFragment()).showChildFragment(next);
		}
	}


	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		final View v = inflater.inflate(
				R.layout.fragment_shop_category_select_list,
				container, false);

		// 店舗カテゴリリストを表示します．
		final ListView shopList = (ListView)v.findViewById(
				R.id.shopCategoryList);
		shopList.setOnItemClickListener(this);

		// アクティビティのアプリケーションタイトルを更新します．
		setTitleRes(R.string.app_bar_title_shop_select);

		// 引数から店舗カテゴリ ID を取得します．
		if (getArguments() != null) {
			final ShopCategoryRecord record =
					(ShopCategoryRecord)getArguments().getSerializable(
							"KEY_PARAM_SHOP_CATEGORY_ITEM");
			if (record != null) {
				// This id is what onResume sends as targetCategoryId, so each instance lists the
				// children of its own category.
				selectedCategoryId = record.id;
			}
		}

		// Navigation is shown only when the parent's child back stack holds entries; with an empty
		// back stack it is hidden.
		setNavigationVisible(getParentFragment().getChildFragmentManager().getBackStackEntryCount() > 0);

		// 店舗カテゴリリストのアダプタがある場合, それをセットします．
		if (adapter != null) {
			shopList.setAdapter(adapter);
			updateEmptyState(v);
		}

		// 検索ボタンのクリックリスナーを登録します．
		final View button = v.findViewById(R.id.refineSearchButton);
		setClickListener(button, this);

		return v;
	}

	@Override
	public final void onApiResult(final int type, final HttpRequestManager manager) {
		// Code 100 stops quietly, 37 falls through to the category handling below, 42 and 43 store
		// the genre and payment lists on the activity, and every other code is shown as an HTTP
		// error.
		switch (type) {
		default:
			// 通信エラーの場合の処理です．
			manager.cancelRequests();
			hideProgress();
			showErrorDialog(type);
			return;
		case 100:
			manager.cancelRequests();
			hideProgress();
			return;
		case 37:
			break;
		case 42:
			{
				final GenreListResponse entity =
						manager.shopGenres;
				if (entity != null) {
					final ArrayList<GenreRecord> categories
							= entity.genres;
					final FragmentActivity a = getActivity();
					if (a instanceof MainActivity) {
						final MainActivity activity = (MainActivity)a;
						// The cached lists are written while holding the activity's monitor.
						synchronized (activity) {
							activity.cachedCategories = categories;
						}
					}
				}
			}
			return;
		case 43:
			{
				final PaymentResponse entity =
						manager.shopPayments;
				if (entity != null) {
					final ArrayList<PaymentServiceRecord> paymentTypeList
							= entity.payments;
					final FragmentActivity a = getActivity();
					if (a instanceof MainActivity) {
						final MainActivity activity = (MainActivity)a;
						synchronized (activity) {
							activity.cachedPaymentTypes = paymentTypeList;
						}
					}
				}
			}
			return;
		}

		// The response is read from getRequestManager, not from the manager argument.
		final ShopCategoryListResponse entity
				= getRequestManager().shopCategories;
		if (entity == null) {
			Logger.log("JsonGetUserInfoEntity null");
			// A missing category response is reported as an error dialog with type -99.
			showErrorDialog(-99);
			return;
		}

		ArrayList<ShopCategoryItem> newCategories = null;
		// 店舗カテゴリ情報をセットします．
		final ArrayList<ShopCategoryRecord> shopCategoryList
				= entity.categories;
		if (shopCategoryList != null) {
			final Context context = requireContext();
			newCategories = new ArrayList<>();
			for (final ShopCategoryRecord record : shopCategoryList) {
				newCategories.add(new ShopCategoryItem(context, record));
			}
			// categories accumulates every item, while newCategories holds only this response's
			// items and becomes the adapter's data. The two match because onResume requests only
			// while categories is empty.
			categories.addAll(newCategories);
		}

		if (newCategories != null) {
			final View v = getView();
			if (v != null) {
				// アダプタを新規作成し View にセットします．
				adapter = new CategoryAdapter(requireContext(), newCategories);
				final ListView categoryList =
						(ListView)v.findViewById(R.id.shopCategoryList);
				categoryList.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}

			// This runs even without a view, in which case updateEmptyState returns at once.
			updateEmptyState(v);
		}
	}


	/**
	 * onResume() です．
	 */
	@Override
	public final void onResume() {
		super.onResume();
		// Requests only while no categories are held; onDestroyView empties the list, so a
		// recreated view loads again.
		if (categories.size() == 0) {
			final ArrayList<RequestType> requestTypes =
					new ArrayList<>();
			requestTypes.add(RequestType.SHOP_CATEGORIES);

			// HttpRequestManager にカテゴリ ID をセットします．
			final HttpRequestManager m = getRequestManager();
			m.targetCategoryId = selectedCategoryId;

			// The genre and payment requests are added only when getGenreList or
			// getPaymentTypeList returns null.
			if (getGenreList() == null) {
				requestTypes.add(RequestType.SHOP_GENRE_LIST);
			}

			if (getPaymentTypeList() == null) {
				requestTypes.add(RequestType.SHOP_PAYMENT_LIST);
			}

			// プログレスパネルを表示します．
			showProgress();

			boolean ret = m.startRequests(requestTypes);
			if (!ret) {
				// HTTP リクエストの起動に失敗しました．
				hideProgress();
			}
		}
	}

	@Override
	public final void onPause() {
		super.onPause();
		final FragmentActivity a = getActivity();
		if (a instanceof MainActivity) {
			((MainActivity)a).finishAffinityOnBack = false;
		}
	}


	/**
	 * onClick() です．
	 */
	@Override
	public final void onClick(final View view) {
		switch (view.getId()) {
		case R.id.refineSearchButton:
			// Passes the current genre and payment lists, which are null if they have not been
			// loaded yet.
			final Intent intent = ShopActivity.createRefineSearchIntent(
					getContext(), getGenreList(), getPaymentTypeList());
			startActivityForResult(intent, 2);
			break;
		}
	}


	@Override
	public final void onItemClick(final AdapterView<?> parent, final View view,
			final int position, final long id) {
		switch (parent.getId()) {
		case R.id.shopCategoryList:
			final ShopCategoryRecord record =
					categories.get(position).record;
			if (record == null) {
				Logger.log("entity null");
				return;
			}

			final boolean isLeaf = record.isEnd;

			final Bundle bundle = new Bundle();

			androidx.fragment.app.Fragment fragment;
			// A non-leaf record is passed under KEY_PARAM_SHOP_CATEGORY_ITEM. The child's
			// onCreateView reads it into selectedCategoryId, so the child's onResume requests that
			// category's children.
			if (!isLeaf) {
				bundle.putSerializable("KEY_PARAM_SHOP_CATEGORY_ITEM", record);
				bundle.putSerializable("BUNDLE_KEY_MODE", ShopSelectListFragment.ShopMode.REFINE_SEARCH);
				fragment = new ShopSelectCategoryFragment();
				fragment.setTargetFragment(this, 0);
				fragment.setArguments(bundle);
			} else {
				// A leaf passes only its id, as a long, for the shop list to load.
				bundle.putLong("BUNDLE_KEY_SHOP_CATEGORY", record.id);
				bundle.putSerializable("BUNDLE_KEY_MODE", ShopSelectListFragment.ShopMode.SHOP_LIST);
				fragment = new ShopSelectListFragment();
				fragment.setTargetFragment(this, 0);
				fragment.setArguments(bundle);
			}
			if (getParentFragment() instanceof ShopListContainerFragment) {
				((ShopListContainerFragment)getParentFragment()).showChildFragment(fragment);
			}
		// The category case falls through to this default, which does nothing more.
		default:
			break;
		}
	}


	@Override
	public final void onDestroyView() {
		super.onDestroyView();
		// Emptying the list makes onResume request the categories again when the view is
		// recreated.
		categories.clear();
	}


	public final class CategoryAdapter extends ArrayAdapter<ShopCategoryItem> {
		/**
		 * インフレータです．
		 */
		public final LayoutInflater inflater;


		public CategoryAdapter(final Context context, final List<ShopCategoryItem> items) {
			super(context, R.layout.item_shop, items);

			// インフレータをキャッシュしておきます．
			inflater =(LayoutInflater)context.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public final View getView(final int position, final View v,
				final ViewGroup parent) {
			// Each call inflates a new row; the v argument is not reused.
			final View view = inflater.inflate(R.layout.item_shop, null);

			final ShopCategoryItem item = getItem(position);
			// A position with no item or record gets the unfilled row.
			if (item == null) {
				return view;
			}

			final ShopCategoryRecord record = item.record;
			if (record == null) {
				return view;
			}

			// 各項目それぞれを更新します．
			final TextView name =
					(TextView)view.findViewById(R.id.shopName);
			if (name != null) {
				name.setText(record.displayName);
			}
			final View image = view.findViewById(R.id.image);
			// Category rows show only the name, so the image view is hidden.
			setViewVisibility(image, View.GONE);
			return view;
		}
	}

}
