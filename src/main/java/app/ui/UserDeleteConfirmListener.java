/*
 * Handles the user-delete confirmation dialog. The positive button shows the fragment's progress
 * and starts a USER_DELETE request through the fragment's request manager, hiding the progress
 * again if the request cannot start. Any other button does nothing.
 */
package app.ui;

import android.content.DialogInterface;

import java.util.ArrayList;

import app.http.HttpRequestManager;

/**
 * ユーザ削除同意でコールされるリスナ
 */
public final class UserDeleteConfirmListener implements DialogInterface.OnClickListener {

	/** fragment */
	public final MemberInfoFragment fragment;

	/**
	 * コンストラクタ
	 *
	 * @param fragment fragment
	 */
	public UserDeleteConfirmListener(MemberInfoFragment fragment) {

		this.fragment = fragment;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE: {

			// ユーザ削除
			fragment.showProgress();
			ArrayList<HttpRequestManager.RequestType> requestMap  = new ArrayList<HttpRequestManager.RequestType>();
			requestMap.add(HttpRequestManager.RequestType.USER_DELETE);

			HttpRequestManager httpManager = fragment.getRequestManager();
			// The fragment's own request manager carries the request.
			if (!httpManager.startRequests(requestMap)) {
				fragment.hideProgress();
			}
		}
		break;

		default:
			break;
		}
	}

}
