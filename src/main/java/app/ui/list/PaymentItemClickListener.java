package app.ui.list;

import android.text.TextUtils;
import android.view.View;

import app.ui.ShopDetailFragment;

public final class PaymentItemClickListener implements View.OnClickListener {
    public final ShopPaymentAdapter adapter;
    public final String code;

    public PaymentItemClickListener(ShopPaymentAdapter adapter, String code) {
        this.adapter = adapter;
        this.code = code;
    }

    @Override
    public final void onClick(View v) {
        ShopDetailFragment host = (ShopDetailFragment)this.adapter.host;
        // The code is the payment method's name. A null or empty code makes the tap do nothing.
        if (!TextUtils.isEmpty(this.code)) {
            host.onPaymentSelected(this.code);
        }
    }
}
