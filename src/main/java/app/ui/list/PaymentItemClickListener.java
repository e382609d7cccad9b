package app.ui.list;

import android.text.TextUtils;
import android.view.View;

import app.ui.ShopDetailFragment;

public final class PaymentItemClickListener implements View.OnClickListener {
    public final ShopPaymentAdapter adapter;
    public final String detailUrl;

    public PaymentItemClickListener(ShopPaymentAdapter adapter, String detailUrl) {
        this.adapter = adapter;
        this.detailUrl = detailUrl;
    }

    @Override
    public final void onClick(View v) {
        ShopDetailFragment host = (ShopDetailFragment)this.adapter.host;
        // The payment method's detail URL. A null or empty URL makes the tap do nothing.
        if (!TextUtils.isEmpty(this.detailUrl)) {
            host.onPaymentSelected(this.detailUrl);
        }
    }
}
